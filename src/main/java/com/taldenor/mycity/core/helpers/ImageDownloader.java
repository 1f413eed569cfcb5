/*
 * Loads images from URLs into ImageViews in the background, with two cache levels: an in-memory
 * LRU of bitmaps and PNG files in a "pictures" subdirectory of the app cache. download resolves
 * the sized URL through Params and cancels any older task bound to the same view. It then starts a
 * BitmapDownloaderTask on the AsyncTask pool and puts a DownloadedDrawable placeholder in the
 * view. The placeholder's weak link back to the task is how later calls and the task itself tell
 * whether the view still wants that result. Tasks wait on the shared tControl, which
 * SCROLL_LISTENER pauses during flings, and initCacheDir must run for the disk cache to be used.
 */
package com.taldenor.mycity.core.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.Nullable;

public class ImageDownloader {

    private static final String SUB_DIR = "pictures";
    /**
     * Shared pause gate: tasks call waitIfPaused before loading and again before returning a
     * result, while SCROLL_LISTENER and download call pause and resume.
     */
    public static final ThreadControl tControl = new ThreadControl();

    protected static OkHttpClient client = new OkHttpClient();

    private static LruCache<String, Bitmap> mMemoryCache;

    static {
        // Heap limit in kilobytes, of which an eighth goes to the cache; for example, a 256 MB
        // heap gives 262144 KB and a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(final String key, final Bitmap bitmap) {
                // Measures entries in kilobytes so they match the capacity unit given above.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Set by initCacheDir; while it is null, every disk read and write is skipped.
     */
    private static File mSubCacheDir;

    /**
     * Requested image sizes: toString gives the token put into the URL, and each size except
     * SIZE_140 links to the next smaller one.
     */
    public enum SIZE {

        SIZE_140("140"),
        SIZE_480("480", SIZE_140),
        SIZE_640_DEFAULT("DEFAULT", SIZE_480),
        SIZE_800("800", SIZE_640_DEFAULT),
        SIZE_1080("1080", SIZE_800),
        SIZE_COVER("COVER", SIZE_1080),;

        private String mSize;
        private SIZE mSmaller;

        SIZE(String size) {
            mSize = size;
        }

        SIZE(String size, SIZE smaller) {
            mSize = size;
            mSmaller = smaller;
        }

        @Override
        public String toString() {
            return mSize;
        }

        public boolean isSmallerExist(){
            return mSmaller != null;
        }

        public SIZE smallIt(){
            return mSmaller;
        }
    }

    /**
     * Points the disk cache at cacheDir/pictures and creates the directory if needed; if mkdir
     * fails, the field is still set and later disk writes end in ignored IOExceptions.
     */
    public static void initCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            mSubCacheDir = new File(cacheDir, SUB_DIR);
            if (!mSubCacheDir.exists() && !mSubCacheDir.mkdir()) {
                Log.e("ImageDownloader", "can't init cache directory " + mSubCacheDir);
            }
        } else {
            Log.e("ImageDownloader", "ImageDownloader.mCacheDir is not init with getCacheDir()");
        }
    }

    /**
     * A null URL is ignored and leaves the view as it is.
     */
    public static void download(Params params) {

        if (params.mUrl == null) {
            return;
        }

        // False when the view already shows a placeholder for the same resolved URL, in which case
        // no new task is started.
        if (cancelPotentialDownload(params.getUrl(), params.mImageView)) {

            // Retries until the thread pool accepts the task; only RejectedExecutionException
            // leads to another attempt. A refused task resumes paused downloads first: the scroll
            // event that resumes them cannot arrive while this loop holds the UI thread.
            while (true) {
                try {
                    BitmapDownloaderTask task = new BitmapDownloaderTask(params);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    if (params.mImageView != null) {
                        // The placeholder is what later download calls and onPostExecute use to
                        // match the view with this particular task.
                        DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task, params.mWaitingColor);
                        params.mImageView.setImageDrawable(downloadedDrawable);
                    }
                    break;
                } catch (RejectedExecutionException e) {
                    tControl.resume();
                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException ignored) {
                        //don't care
                    }
                }
            }

        }
    }

    /**
     * Returns true when the view has no live task or its task targets another URL; that older task
     * is cancelled with interruption.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.mParams.getUrl();
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the task through the view's current placeholder drawable; returns null for a null
     * view, for any other drawable, or for a task already garbage collected.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * Puts the bitmap in memory only if neither memory nor disk already has the key, since the
     * lookup also reads disk. The disk copy is written only when createNewFile creates the file,
     * so an existing file is never overwritten. The file is made readable by everyone, and write
     * errors are ignored.
     */
    private static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }

        if (mSubCacheDir != null) {
            File cacheBitmapFile = new File(mSubCacheDir, key);
            try {
                if (cacheBitmapFile.createNewFile()) {
                    FileOutputStream out = new FileOutputStream(cacheBitmapFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, out);
                    out.flush();
                    out.close();
                    cacheBitmapFile.setReadable(true, false);
                }

            } catch (FileNotFoundException | NullPointerException e) {
                //ignored
            } catch (IOException e) {
                //ignored
            }
        }
    }

    /**
     * Checks memory first, then the disk file. A disk hit refreshes the file's modification time,
     * which cleanCache treats as last access, and is not copied into memory here.
     */
    private static Bitmap getBitmapFromMemCache(String key) {
        Bitmap bitmap = mMemoryCache.get(key);

        if (bitmap != null) {
            return bitmap;
        }

        if (mSubCacheDir != null) {
            try {
                File cacheBitmapFile = new File(mSubCacheDir, key);
                if (cacheBitmapFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(cacheBitmapFile.getAbsolutePath());
                    cacheBitmapFile.setLastModified(new Date().getTime());
                }
            } catch (OutOfMemoryError oome) {
                // Decoding ran out of memory, so bitmap stays null and the caller downloads
                // instead.
                System.gc();
            }
        }

        return bitmap;
    }

    /**
     * Acts only once the whole cache dir, as measured by Helpers.dirSize, exceeds 20 MB (20971520
     * bytes). It then deletes picture files not touched for 7 days (604800000 ms), so the dir may
     * still stay above the limit.
     */
    public static void cleanCache(Context context) {
        long MB20 = 20 * 1024 * 1024;//20 MB
        if (context.getCacheDir() == null)
            return;
        long size = Helpers.dirSize(context.getCacheDir());
        if (size <= MB20)
            return;
        File subCacheDir = new File(context.getCacheDir(), SUB_DIR);
        File[] files = subCacheDir.listFiles();
        if (files != null) {
            Date lastDayDate = new Date(new Date().getTime() - 7 * 24 * 3600 * 1000);
            for (File file : files) {
                Date lastFileAccessDate = new Date(file.lastModified());
                if (lastFileAccessDate.before(lastDayDate))
                    file.delete();
            }
        }
    }

    /**
     * Cache file name for a URL, the same key doInBackground uses when given the already-resolved
     * URL.
     */
    public static String getNameInCache(String url) {
        return Helpers.SHA256(url);
    }

    /**
     * Requires initCacheDir to have set the directory first.
     */
    public static String getFullNameInCache(String url) throws UnsupportedEncodingException {
        return mSubCacheDir.toString() + "/" + getNameInCache(url);
    }

    public interface OnImageDownloaded {
        void onImageDownloaded(@Nullable Bitmap bitmap);
    }

    public interface OnImageShowed {
        void OnImageShowed(@Nullable Bitmap bitmap);
    }

    /**
     * Runs one download for one Params and holds the view weakly, so a pending task does not keep
     * the view alive.
     */
    static class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private final Params mParams;

        public BitmapDownloaderTask(Params params) {
            mParams = params;
            imageViewReference = new WeakReference<>(mParams.mImageView);
        }

        /**
         * Blocks on the pause gate before handing back a result, so a fling also delays delivery
         * of already loaded images; an interrupt ends the wait early.
         */
        private Bitmap waitAndReturn(Bitmap bitmap) {
            try {
                tControl.waitIfPaused();
            } catch (InterruptedException e) {
                // don't care
            }
            return bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides an error indicator left by a previous attempt before the new work starts.
            if (mParams.mErrorLoading != null)
                mParams.mErrorLoading.setVisibility(View.GONE);


        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            try {
                tControl.waitIfPaused();
            } catch (InterruptedException e) {
                // don't care
            }

            // A cancel(true) from a newer download may have arrived while this task was paused.
            if (isCancelled()) {
                return null;
            }

            // The key hashes the size-resolved URL, so each size of one image is cached
            // separately.
            final String keyBitmap = Helpers.SHA256(mParams.getUrl());
            Bitmap bitmap = getBitmapFromMemCache(keyBitmap);

            if (bitmap != null) {
                return waitAndReturn(bitmap);
            }


            if (mParams.mLoadingView != null) {
                // doInBackground runs off the UI thread, so the view change is posted to the main
                // looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mParams.mLoadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

            Request request = new Request.Builder()
                    .url(mParams.getUrl())
                    .build();

            try {
                if (isCancelled()) {
                    return null;
                }

                Response response = client.newCall(request).execute();

                int responseCode = response.code();

                // Any status other than 200 gives null, which onPostExecute shows as an error.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.w("ImageDownloader", "Error " + responseCode + " while retrieving bitmap from " + mParams.getUrl());
                    return null;
                }

                InputStream inputStream = response.body().byteStream();

                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    // Bitmaps of 100,000,000 bytes or more are dropped without caching; at 4 bytes
                    // per pixel, that is 25 million pixels, for example 5000 by 5000.
                    if(bitmap.getByteCount() >= (100 * 100 * 10000)) {
                        return null;
                    }

                    addBitmapToMemoryCache(keyBitmap, bitmap);
                    return waitAndReturn(bitmap);

                } catch (OutOfMemoryError oome) {
                    // Out of memory while decoding: a gc is requested and the task falls through
                    // to return null.
                    System.gc();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (Exception e) {
                // Network, decoding and other exceptions are logged and also end with null.
                Log.w("ImageDownloader", "Error while retrieving bitmap from " + mParams.getUrl(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // A cancelled task leaves the view untouched, because the newer task owns it.
            if (isCancelled()) {
                return;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                // Null if the view was collected or now shows another drawable, so a reused view
                // never gets a stale image.
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

                // Change bitmap only if this process is still associated
                // with it
                if (this == bitmapDownloaderTask) {
                    if (mParams.mLoadingView != null) {
                        mParams.mLoadingView.setVisibility(View.GONE);
                    }
                    if (mParams.mListener != null) {
                        // The listener is called with null on failure too, and before the image is
                        // set.
                        mParams.mListener.onImageDownloaded(bitmap);
                    }

                    if (bitmap == null && mParams.mErrorLoading != null) {
                        mParams.mErrorLoading.setVisibility(View.VISIBLE);
                    }

                    // Fades the new image in from transparent over 300 ms; mImageShowed fires when
                    // the fade ends.
                    imageView.setAlpha(0f);
                    imageView.setImageBitmap(bitmap);

                    ValueAnimator ImageViewTransition = ObjectAnimator.ofFloat(imageView, "alpha", 1f);
                    ImageViewTransition.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mParams.mImageShowed != null) {
                                mParams.mImageShowed.OnImageShowed(bitmap);
                            }
                        }
                    });

                    ImageViewTransition.setDuration(300);
                    AnimatorSet animationSet = new AnimatorSet();
                    animationSet.play(ImageViewTransition);
                    animationSet.start();
                }
            }
        }
    }

    /**
     * Options for one download; the fields are public and may be set directly or through the
     * constructors.
     */
    public static class Params {
        public OnImageDownloaded mListener;
        public String mUrl;
        public ImageView mImageView;
        /**
         * Default for the no-argument constructor; the other constructors replace it, and a null
         * size means the URL is used unchanged.
         */
        public SIZE mSize = SIZE.SIZE_480;
        /**
         * Placeholder color; -1 as an ARGB int is opaque white.
         */
        public int mWaitingColor = -1;
        public View mLoadingView;
        public View mErrorLoading;
        public OnImageShowed mImageShowed;
        @Deprecated
        public boolean mMustBeSquare = false;

        public Params() {
        }

        public Params(String url, ImageView imageView, SIZE size) {
            this(url, imageView, null, null, false, size, null);
        }

        public Params(String url, ImageView imageView, View loadingView, View errorLoadingView, boolean mustBeSquare, SIZE size, OnImageDownloaded listener) {
            mUrl = url;
            mImageView = imageView;
            mSize = size;
            mLoadingView = loadingView;
            mErrorLoading = errorLoadingView;
            mMustBeSquare = mustBeSquare;
            mListener = listener;
        }



        /**
         * Replaces every "_DEFAULT" with the size token; for example, "img_DEFAULT.jpg" with
         * SIZE_800 becomes "img_800.jpg". "_COVER" is replaced only when "_DEFAULT" is absent, and
         * a URL with neither marker comes back unchanged.
         */
        public String getUrl() {

            if (mSize == null) {
                return mUrl;
            }

            if (mUrl.contains("_DEFAULT")) {
                return mUrl.replace("_DEFAULT", "_" + mSize);
            } else {
                return mUrl.replace("_COVER", "_" + mSize);
            }
        }

        /**
         * Returns this so the call can be chained after a constructor.
         */
        public Params setColor(int color) {
            this.mWaitingColor = color;
            return this;
        }
    }

    /**
     * Placeholder shown while loading, colored with mWaitingColor; its weak task link lets the
     * task be collected, after which getBitmapDownloaderTask returns null.
     */
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask, int color) {
            super(color);
            bitmapDownloaderTaskReference = new WeakReference<>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Attach this to a list so that flinging pauses downloads at their wait points, while idle or
     * touch scrolling resumes them.
     */
    public static final AbsListView.OnScrollListener SCROLL_LISTENER = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    tControl.pause();
                    break;
                default:
                    tControl.resume();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

}

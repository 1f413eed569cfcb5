/*
 * Loads a remote image on a background thread, caches it as a file under a pictures subfolder, and
 * shows it in an ImageView. The caller fills a Params object, sets the static mCacheDir if disk
 * caching is wanted, and runs the task. onPreExecute shows the loading view, and doInBackground
 * tries the cache and then the network, falling back to smaller sizes. onPostExecute then shows
 * the image or the error view. Cached files are named by the SHA-256 hex of the url, reads refresh
 * their timestamp, and cleanCache removes files untouched for a week.
 */
package com.taldenor.mycity.core.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

@Deprecated
public class BitmapDownloader extends AsyncTask<Void, Void, Bitmap> {

//__________________________________________________________________________________________________
// Constant definition
//__________________________________________________________________________________________________

    private static final String SUB_DIR = "pictures";

    /**
     * Sizes form a chain from largest to smallest through mSmaller, and SIZE_140 ends the chain.
     * toString gives the text inserted into the url.
     */
    public static enum SIZE {
        SIZE_140("140"),
        SIZE_480("480", SIZE_140),
        SIZE_640_DEFAULT("DEFAULT", SIZE_480),
        SIZE_800("800", SIZE_640_DEFAULT),
        SIZE_1080("1080", SIZE_800),;

        private String mSize;
        private SIZE mSmaller = null;

        SIZE(String size) {
            this.mSize = size;
        }

        SIZE(String size, SIZE smaller) {
            this.mSize = size;
            this.mSmaller = smaller;
        }

        @Override
        public String toString() {
            return mSize;
        }

        public boolean isSmallerExist() {
            return this.mSmaller != null;
        }

        public SIZE smallIt() {
            return this.mSmaller;
        }
    }

//__________________________________________________________________________________________________
// Inner class definition
//__________________________________________________________________________________________________

    public static class Params {

        public String mUrl;
        public ImageView mImageNet;
        public View mLoadingView;
        public View mErrorLoading;
        /**
         * doInBackground overwrites this with each smaller size it falls back to, so after a run
         * it holds the last size tried.
         */
        public SIZE mSize = SIZE.SIZE_480;
        /**
         * When true, the result is cropped to a centred square and cached under a separate key.
         */
        public boolean mustBeSquare = false;

        public Params(){}

        public Params(String url, ImageView imageNet, SIZE size){
            this.mUrl = url;
            this.mImageNet = imageNet;
            this.mSize = size;
        }

        public Params(String url, SIZE size){
            this.mUrl = url;
            this.mSize = size;
        }
    }

//__________________________________________________________________________________________________
// Variable definition
//__________________________________________________________________________________________________

    private static String TAG = "BitmapDownloader";

    /**
     * Must be set before execution for any disk caching to happen. While it is null, cache reads
     * and writes are skipped.
     */
    public static File mCacheDir;

    private final Params mParams;

    /**
     * This field is static and reassigned by each run. It also serves as the lock for cache file
     * access, so all instances share one folder and one lock.
     */
    private static File mSubCacheDir;

//__________________________________________________________________________________________________
// Constructor
//__________________________________________________________________________________________________

    public BitmapDownloader(Params params)
    {
        this.mParams = params;
    }

//__________________________________________________________________________________________________
// AsyncTask implementation
//__________________________________________________________________________________________________

    @Override
    protected Bitmap doInBackground(Void... arg0) {
        if (this.mParams.mUrl == null) {
            return null;
        }

        Log.i(TAG, "Loading... " + this.mParams.mUrl);

        Bitmap bm = null;

        if (mCacheDir != null) {
            // Creates the pictures subfolder on first use, so that cache writes have somewhere to
            // go.
            mSubCacheDir = new File(mCacheDir, SUB_DIR);

            if (!mSubCacheDir.exists()) {
                mSubCacheDir.mkdir();
            }
        }

        boolean retry = false;
        do {

            // Allows up to two attempts per size and repeats only when decoding runs out of
            // memory. Any other failure yields null and moves on to the size check below.
            for (int j = 0, retryInSameSize = 1; retryInSameSize != 0 && j <= 1; j++) {
                try {

                    bm = this.mParams.mustBeSquare ? getSquareBitmap() : getBitmap();
                    retryInSameSize = 0;
                } catch (OutOfMemoryError e) {
                    MyCityLog.e(TAG ,e);
                    retryInSameSize = 1;
                    // Dispatch the garbage collector before retrying
                    System.gc();
                }
            }

            retry = false;

            // A null result steps down one size and tries again. For example, SIZE_1080 tries
            // 1080, then 800, DEFAULT, 480 and 140 before giving up with null.
            if (bm == null && this.mParams.mSize.isSmallerExist() ) {
                this.mParams.mSize = this.mParams.mSize.smallIt();
                retry = true;
            }
        } while (retry);

        return bm;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the download. It hides any earlier error view and shows the
        // loading view; either view may be null.
        if (this.mParams.mErrorLoading != null) {
            this.mParams.mErrorLoading.setVisibility(View.GONE);
        }

        if (this.mParams.mLoadingView != null) {
            this.mParams.mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread with the result of doInBackground. The loading view is hidden
        // whatever the result, then either the error view or the image is shown.
        if (this.mParams.mLoadingView != null) {
            this.mParams.mLoadingView.setVisibility(View.GONE);
        }

        if(result == null){
            if (this.mParams.mErrorLoading != null) {
                this.mParams.mErrorLoading.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.mParams.mImageNet != null) {
                this.mParams.mImageNet.setImageBitmap(result);
            }
        }
    }

//__________________________________________________________________________________________________
// Business Logic
//__________________________________________________________________________________________________

    private Bitmap getSquareBitmap() {
        // The SQUARE_ prefix keeps the cropped copy apart from the full image cached under the
        // plain hashed url.
        String subKey = "SQUARE_" + getNameInCache(this.mParams.mUrl);

        Bitmap bitmap = getBitmapFromMemCache(subKey);
        if (bitmap != null) {
            Log.i(TAG, "Get from cache: " + this.mParams.mUrl);
            return bitmap;
        }

        bitmap = getBitmap();

        if (bitmap == null) {
            return null;
        }

        // Crop the centre square of the image
        if (bitmap.getHeight() != bitmap.getWidth()) {
            // Crops the centred square whose side is the shorter edge. For 800x600, the origin is
            // x = 400 - 300 = 100, y = 0, and the crop is 600x600.
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() / 2)
                            - (bitmap.getHeight() / 2), 0, bitmap.getHeight(),
                        bitmap.getHeight());
            } else {
                bitmap = Bitmap.createBitmap(bitmap, 0,
                        (bitmap.getHeight() / 2) - (bitmap.getWidth() / 2),
                        bitmap.getWidth(), bitmap.getWidth());
            }
        }

        if(bitmap != null){
            addBitmapToMemoryCache(subKey, bitmap);
        }

        return bitmap;
    }

    private Bitmap getBitmap() {

        // The cache key ignores size, so a picture cached at one size is returned for later
        // requests at any size.
        String subKey = getNameInCache(this.mParams.mUrl);

        Bitmap bitmap = getBitmapFromMemCache(subKey);
        if (bitmap != null) {
            Log.i(TAG, "Get from cache: " + this.mParams.mUrl);
            return bitmap;
        }

        bitmap = null;

        try {
            // The url is rewritten for the current size. Any IOException while connecting or
            // reading leaves bitmap null, which sends doInBackground on to the next smaller size.
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    addSize(this.mParams.mUrl, this.mParams.mSize)).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
        }

        if(bitmap != null && subKey != null){
            addBitmapToMemoryCache(subKey, bitmap);
        }

        return bitmap;
    }

    public static String getNameInCache(String url) {
        return SHA256(url);
    }

    /**
     * Builds the path a cached picture would have, and relies on mSubCacheDir having been set by
     * an earlier run.
     */
    public static String getFullNameInCache(String url) throws UnsupportedEncodingException {
        return mSubCacheDir.toString() + "/" + getNameInCache(url);
    }

    private String addSize(String url, SIZE size) {
        if (size == null) {
            return url;
        }

        // Replaces the _DEFAULT marker with the size text, so img_DEFAULT.jpg with SIZE_480
        // becomes img_480.jpg. SIZE_640_DEFAULT leaves the url unchanged.
        return url.replace("_DEFAULT", "_" + size);
    }

    /**
     * Writes the bitmap as a PNG file under the cache folder. createNewFile returns false for an
     * existing file, so an entry is never overwritten.
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (mSubCacheDir != null) {
            try {
                synchronized (mSubCacheDir) {
                    File file = new File(mSubCacheDir, key);
                    if (file.createNewFile()) {
                        // use the compression format of your
                        // choice
                        FileOutputStream os = new FileOutputStream(file);
                        bitmap.compress(
                                Bitmap.CompressFormat.PNG, 0, os);
                        os.flush();
                        os.close();
                        file.setReadable(true, false);

                        Log.d(TAG, "Add to cache:" + key);
                    }
                }
            } catch (IOException e) {
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Decodes the cached file if it exists and refreshes its modification time, which keeps
     * cleanCache from deleting pictures still in use.
     */
    private Bitmap getBitmapFromMemCache(String subKey) {
        Bitmap result = null;

        if (mSubCacheDir != null) {
            synchronized (mSubCacheDir) {
                File file = new File(mSubCacheDir, subKey);
                if (file.exists()) {
                    result = BitmapFactory.decodeFile(file.getAbsolutePath());
                    file.setLastModified(new Date().getTime());
                    Log.d(TAG, "Get from cache:" + subKey);
                }
            }
        }

        return result;
    }

//==================================================================================================
// Clean utils
//==================================================================================================

    public static void cleanCache(Context context) {
        Log.i(TAG, "Clean cache...");

        if (context.getCacheDir() == null) {
            return;
        }

        // Looks in the pictures folder of the context's cache directory, not in mCacheDir.
        File cacheDir = new File(context.getCacheDir(), SUB_DIR);
        File files[] = cacheDir.listFiles();

        if(files == null){
            return;
        }

        // Seven days in milliseconds is 604,800,000, which still fits in an int. Files last
        // modified before this cutoff are deleted.
        Date dateLimit = new Date(new Date().getTime() - 7 * 24 * 60 * 60 * 1000);

        for (File file : files) {
            Date fileDate = new Date(file.lastModified());

            if(fileDate.before(dateLimit)){
                Log.i(TAG, "File in cache is deleted: " + file.getName());
                file.delete();
            }
        }
    }

//==================================================================================================
// SHA util
//==================================================================================================

    public static String SHA256(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e1) {
            return null;
        }

        digest.update(s.getBytes());

        byte[] messageDigest = digest.digest();

        StringBuffer hexString = new StringBuffer();

        // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so every
        // byte gives two digits: 0x0a becomes 10a, then 0a. The result is 64 characters long.
        for (int i = 0; i < messageDigest.length; i++)
            hexString.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));

        return hexString.toString();
    }
}

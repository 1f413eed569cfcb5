package com.taldenor.mycity.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.taldenor.mycity.core.helpers.MyCityLog;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET always goes to the network. The cache file is only read as a fallback, and written, in
 * onPostExecute.
 */
final class CachedApiAsyncRequest extends AbstractApiAsyncRequest {

    protected static final String TAG = CachedApiAsyncRequest.class.getSimpleName();

    private static final int TIMEOUT_WITH_CACHE = 40;

    protected final File mCache;


    <T extends AbstractJsonStruct> CachedApiAsyncRequest(@NonNull URL url, MyCityApi.Handler handler, String apiKey, Class<T> type, File cache) {
        super(url, handler, apiKey, type);
        mCache = cache;
    }

    /**
     * Same as {@link AbstractApiAsyncRequest#doInBackground(Method...)}: requests are always sent to the servers.
     * The cache is only used as a fallback when the result is handled in {@link #onPostExecute(ApiRequest.Result)}.
     *
     * @param params The method of the given request.
     * @return See {@link AbstractApiAsyncRequest#doInBackground(Method...)}.
     */
    @Override
    @WorkerThread
    protected ApiRequest.Result doInBackground(Method... params) {
        switch (params[0]) {
            case GET:
                if (mCache != null)
                    mCache.exists();
                return mRequest.doGET(TIMEOUT_WITH_CACHE);
            case POST:
                return mRequest.doPOST();
            case DELETE:
                return mRequest.doDELETE();
            default:
                return null;
        }
    }

    @Override
    protected void onPostExecute(@Nullable ApiRequest.Result result) {
        // Without a handler nothing is reported, and the cache file is never written.
        if (mHandler == null)
            return;
        // A 403 or 418 is reported right away and ends the handling, so the handler gets no
        // second callback (nor the cached copy) for the same result.
        if (result.error != null) {
            switch (result.error.getStatus().getCode()) {
                case HttpURLConnection.HTTP_FORBIDDEN:
                case 418:
                    mHandler.onError(result.error);
                    return;
                default:
                    break;
            }
            Log.w(TAG, "Network error: " + result.error.getStatus() + ": " + result.error.response, result.error.error);
        }
        // Without a type, the raw body is passed on with no parsed object.
        if (mType == null) {
            if (result.error == null)
                mHandler.callback(new NetworkSuccess(new com.taldenor.mycity.core.network.Status(result), result.source, null));
            else
                mHandler.onError(result.error);
            return;
        }
        @Nullable AbstractJsonStruct object = null;
        try {
            // The direct parse is used only with no error and no cache. Otherwise, even an error
            // body is tried first, with the cache as fallback.
            if (result.error == null && mCache == null)
                object = (AbstractJsonStruct) com.taldenor.mycity.core.helpers.Helpers.GSON.fromJson(result.source, mType);
            else
                object = Helpers.fromJsonOrCacheFallback(result.source, mCache, mType);
            if (object != null) {
                // After an error the object is the cache's copy, so no raw entity is passed: the
                // success reads as served from cache (isNotFromCache is false).
                mHandler.callback(new NetworkSuccess(new com.taldenor.mycity.core.network.Status(result), result.error == null ? result.source : null, object));
            } else {
                MyCityLog.e(TAG, "Object is null:\n" + result.source + "\n" + result.code);
                // A null object, for example when Gson is given an empty source, is reported as
                // 520.
                mHandler.onError(new NetworkError(520, "Object is null", ""));
            }
        } catch (JsonSyntaxException e) {
            // Parse and file failures both map to 520 with an empty response.
            MyCityLog.e(TAG, e, "Json deserialization failed:\n" + result.source + "\n" + result.code);
            mHandler.onError(new NetworkError(520, "Json deserialization failed", ""));
        } catch (IOException e) {
            MyCityLog.e(TAG, e, "Failed to read/write file:\n" + result.source + "\n" + result.code);
            mHandler.onError(new NetworkError(520, "Failed to read/write file", ""));
        }
    }
}

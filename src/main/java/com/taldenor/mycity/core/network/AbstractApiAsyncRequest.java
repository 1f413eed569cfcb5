/*
 * Sends one API call off the UI thread. The constructor wraps the URL in an ApiRequest and stamps
 * the key and time headers, and the add methods fill in the request and can be chained. A do
 * method then hands a Method to the shared executor, so doInBackground runs the matching request
 * and returns its Result. An AsyncTask can run only once, so each instance takes exactly one do
 * call, made after all add calls.
 */
package com.taldenor.mycity.core.network;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.net.URL;

import org.joda.time.DateTime;

abstract class AbstractApiAsyncRequest extends AsyncTask<AbstractApiAsyncRequest.Method, Void, ApiRequest.Result> {

    protected static final String TAG = AbstractApiAsyncRequest.class.getSimpleName();

    /**
     * Seconds, used as the GET's connect and read timeout.
     */
    static final int TIMEOUT_WITHOUT_CACHE = 40;

    protected final ApiRequest mRequest;
    /**
     * Stored for handling the result; nothing in this class reads this or mType.
     */
    protected final MyCityApi.Handler mHandler;
    protected final Class mType;

    public enum Method {GET, POST, DELETE}

    <T extends AbstractJsonStruct> AbstractApiAsyncRequest(@NonNull URL url, MyCityApi.Handler handler, String apiKey, Class<T> type) {
        mRequest = ApiRequest.of(url);
        mHandler = handler;
        mType = type;
        addHeader("X-MyCity-Bacon", apiKey);
        long time = new DateTime().getMillis();
        // Epoch milliseconds divided by 1000, so 1,700,000,000,999 ms is sent as "1700000000".
        addHeader("X-MyCity-Fondant", time / 1000 + "");
    }

    public AbstractApiAsyncRequest addHeader(@NonNull String name, String value) {
        mRequest.addHeader(name, value);
        return this;
    }

    public AbstractApiAsyncRequest addEntity(@NonNull String name, Object value) {
        mRequest.addEntity(name, value);
        return this;
    }

    public AbstractApiAsyncRequest addSingleEntity(@NonNull String name, Object value) {
        mRequest.addSingleEntity(name, value);
        return this;
    }

    public AbstractApiAsyncRequest addParam(@NonNull String name, Object value) {
        mRequest.addParam(name, value);
        return this;
    }

    @UiThread
    public void doGET() {
        executeOnExecutor(MyCityApi.executor, Method.GET);
    }

    @UiThread
    public void doPOST() {
        executeOnExecutor(MyCityApi.executor, Method.POST);
    }

    @UiThread
    public void doDELETE() {
        executeOnExecutor(MyCityApi.executor, Method.DELETE);
    }

    @Override
    @WorkerThread
    protected ApiRequest.Result doInBackground(Method... params) {
        // Only the first argument is read; each do method passes exactly one.
        switch (params[0]) {
            case GET:
                return mRequest.doGET(TIMEOUT_WITHOUT_CACHE);
            case POST:
                return mRequest.doPOST();
            case DELETE:
                return mRequest.doDELETE();
            default:
                return null;
        }
    }
}

package com.taldenor.mycity.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.taldenor.mycity.core.helpers.MyCityLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Basic network I/O data connector class.
 * Allows to perform a synchronous request to a {@link URL}.
 */
final class ApiRequest {

    private static final String TAG = ApiRequest.class.getSimpleName();
    /**
     * Request result, an immutable tuple of a {@link Request}, a source, and an optional {@link NetworkError}.
     * Will also contain the HTTP status code on success.
     */
    public static class Result {

        /**
         * The executed request.
         */
        public final Request request;

        /**
         * Response body on success, the request URL on failure.
         */
        public final String source;

        /**
         * Gather an error, if any occurred.
         */
        public final NetworkError error;

        /**
         * HTTP status code, 0 on failure.
         */
        public final int code;

        /**
         * Failure result: code is always 0, and source is the request URL, or "" when there is no
         * request.
         */
        private Result(@Nullable Request request, @NonNull NetworkError error) {
            this.request = request;
            this.source = request != null ? request.url().toString() : "";
            this.error = error;
            this.code = 0;
        }

        /**
         * Request result's constructor.
         *
         * @param request {@link Request}, nullable.
         * @param code    status code
         * @param source  response body.
         */
        public Result(@Nullable Request request, int code, String source) {
            this.request = request;
            this.source = source;
            this.error = null;
            this.code = code;
        }
    }

    /**
     * One client is shared by every request; each request sets its own connect and read timeouts
     * on it, the GET's given timeout or smTimeout (30 seconds) for the others.
     */
    private static final OkHttpClient smClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * Success is the half-open range [200, 300): 299 succeeds, 300 does not.
     */
    private static final int SUCCESS_RANGE_START = 200;
    private static final int SUCCESS_RANGE_STOP = 300;
    private static int smTimeout = 30;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final HttpUrl mUrl;
    public static String USER_AGENT = "MyCityCore Android";
    /**
     * These maps are created lazily. Null means nothing was added, and doPOST relies on that to
     * pick which body to send.
     */
    private Map<String, String> mHeader;
    private Map<String, List<Object>> mEntity;
    private Map<String, Object> mSingleEntity;
    private Map<String, String> mParams;

    /**
     * {@link ApiRequest} constructor.
     *
     * @param url {@link URL}
     */
    private ApiRequest(@NonNull URL url) {
        mUrl = HttpUrl.get(url);
    }

    /**
     * {@link ApiRequest} instance constructor.
     *
     * @param url {@link URL}
     * @return an {@link ApiRequest} instance.
     */
    public static ApiRequest of(@NonNull URL url) {
        return new ApiRequest(url);
    }

    /**
     * A later value replaces an earlier one with the same name. Null values are stored but never
     * sent.
     */
    public ApiRequest addHeader(@NonNull String name, String value) {
        if (mHeader == null)
            mHeader = new HashMap<>();
        mHeader.put(name, value);
        return this;
    }

    public ApiRequest addSingleEntity(@NonNull String name, Object value) {
        if (mSingleEntity == null)
            mSingleEntity = new HashMap<>();
        // A later value for the same name replaces the earlier one.
        mSingleEntity.put(name, value);
        return this;
    }

    /**
     * Values accumulate per name, so each key is serialized as a JSON array. Calling
     * addEntity("id", 1) twice posts {"id":[1,1]}.
     */
    public ApiRequest addEntity(@NonNull String name, Object value) {
        if (mEntity == null)
            mEntity = new HashMap<>();
        if (!mEntity.containsKey(name))
            mEntity.put(name, new LinkedList<>());
        mEntity.get(name).add(value);
        return this;
    }

    public ApiRequest addParam(@NonNull String name, Object value) {
        if (mParams == null)
            mParams = new HashMap<>();
        // The value is stored as its toString(), so a null value throws NullPointerException here.
        mParams.put(name, value.toString());
        return this;
    }

    /*
     * GET REQUEST METHOD
     */
    public Result doGET(int timeout) {
        final Request.Builder builder = prepareRequest();
        handleQueryParameters(builder);
        return execute(builder.build(), timeout);
    }

    /*
     * POST REQUEST METHOD
     */
    public Result doPOST() {
        final Request.Builder builder = prepareRequest();
        // An empty body keeps a POST with nothing added a POST. When both maps are set, the last
        // post() call wins, so the form body replaces the JSON body, which replaces the empty one.
        builder.post(RequestBody.create(null, new byte[0]));
        if (mEntity != null) {
            handleJsonPost(builder);
        }
        if (mSingleEntity != null)
            handleFormDataJson(builder);

        return execute(builder.build(), smTimeout);
    }

    /*
     * DELETE REQUEST METHOD
     */
    public Result doDELETE() {
        final Request.Builder builder = prepareRequest();
        builder.delete();
        return execute(builder.build(), smTimeout);
    }

    private void handleFormDataJson(Request.Builder builder) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : mSingleEntity.entrySet()) {
                // A separator goes before every pair but the first. Only values are encoded, keys
                // are not. For example, {a: "x y"} becomes "a=x+y". A null value is not sent.
                if (entry.getValue() == null)
                    continue;
                if (!sb.toString().equals(""))
                    sb.append("&");
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
            builder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), sb.toString()));
        } catch (UnsupportedEncodingException e) {
            MyCityLog.e(TAG + "#handleFormDataJson", e);
        }
    }

    private void handleJsonPost(Request.Builder builder) {
        final String json = com.taldenor.mycity.core.helpers.Helpers.GSON.toJson(mEntity);
        builder.post(RequestBody.create(JSON, json));
    }

    @NonNull
    private Request.Builder prepareRequest() {
        final Request.Builder builder = new Request.Builder();
        // The resulting header is, for example, "MyCityCore Android/2.6.1".
        builder.addHeader("User-Agent", USER_AGENT + "/2.6.1");
        if (mHeader != null)
            for (final Map.Entry<String, String> values : mHeader.entrySet())
                if (values.getValue() != null)
                    builder.addHeader(values.getKey(), values.getValue());
        builder.url(mUrl);
        return builder;
    }

    private void handleQueryParameters(Request.Builder builder) {
        if (mParams == null)
            return;
        // Parameters are appended to any query already on the base URL. Values are URL-encoded
        // first and then added as already encoded, so they are not escaped twice. A space becomes
        // "+".
        final HttpUrl.Builder urlBuilder = mUrl.newBuilder();
        for (final Map.Entry<String, String> param : mParams.entrySet()) {
            try {
                urlBuilder.addEncodedQueryParameter(param.getKey(), URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                MyCityLog.e(TAG + "#handleQueryParameters", e);
            }
        }
        // Replaces the URL set in prepareRequest.
        builder.url(urlBuilder.build());
    }

    @WorkerThread
    private Result execute(@NonNull Request request, int timeout) {
        @Nullable Response response = null;
        String source = null;
        try {
            // get server response
            try {
                // Any IOException from the call or from reading the body returns a 520 error at
                // once, with the exception message carried along.
                response = smClient.newBuilder().connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS)
                        .build().newCall(request).execute();
                source = response.body().string();
            } catch (IOException e) {
                source = null;
                return new Result(request, new NetworkError(520,
                        "Web server is returning an unknown error", e.getMessage(), e));
            }
            int status = response.code();
            final String reason = response.message();
            if (status >= SUCCESS_RANGE_START && status < SUCCESS_RANGE_STOP) {
                // A 204 response has no body, so "[]" is handed to toJsonList instead.
                if (status == HttpURLConnection.HTTP_NO_CONTENT)
                    source = "[]";
                source = com.taldenor.mycity.core.helpers.Helpers.toJsonList(source);

                return new Result(request, status, source);
            }
            // errors on the feedback route are not logged
            if (!request.url().toString().contains("feedback"))
                MyCityLog.e(TAG + "#execute", "API error code " + status + " on " + request.url().toString());

            // Non-2xx responses keep their status, their reason phrase and the body text in the
            // error.
            return new Result(request, new NetworkError(status, reason, source, new IllegalStateException(reason)));

        } catch (Exception e) {
            // Network request execution was cancelled or has failed. Log the exception and return error.
            MyCityLog.e(TAG + "#execute", e, "Caught exception while handling request");
            int status = 0;
            String reason = "";
            try {
                // Status is -1 when no response was received. It stays 0 if even reading the
                // response fails.
                status = response != null ? response.code() : -1;
                reason = response != null ? response.message() : "";
            } catch (Exception ignored) {
                Log.i(TAG, "execute(): couldn't even get status code or reason phrase", ignored);
            }
            return new Result(request, new NetworkError(status, reason, source, e));
        }
    }
}

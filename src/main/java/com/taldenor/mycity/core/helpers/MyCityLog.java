/*
 * Wraps android.util.Log: d only logs locally, while every w and e call also sends a report
 * through MyCityApi.postFeedback. The report is a JSON object holding severity, tag, exception
 * text, stack, message, app version, visitor id and mobile app id. Its SHA-256 hash keeps an
 * identical report from being posted again after one has succeeded.
 */
package com.taldenor.mycity.core.helpers;

import android.content.Context;
import android.util.Log;

import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.network.MyCityApi;
import com.taldenor.mycity.core.network.NetworkError;
import com.taldenor.mycity.core.network.NetworkSuccess;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCityLog {

    private static final int RECIPIENT_TECHNIQUE = 2;
    /**
     * Hashes of reports posted successfully; entries are never removed here.
     */
    private static final List<String> alreadySent = new LinkedList<>();

    public static void d(String tag, String message) {
        d(tag, message, null);
    }

    public static void d(String tag, String message, Throwable e) {
        Log.d("MyCityCore(debug)::" + tag, message, e);
    }

    public static void w(String tag, String message) {
        w(tag, null, message);
    }

    public static void w(String tag, Throwable e) {
        // A null throwable gives an empty message.
        w(tag, e, e != null ? e.getMessage() : "");
    }

    public static void w(String tag, Throwable e, String message) {
        m("warning", tag, e, message);
        Log.w("MyCityCore::" + tag, message, e);
    }

    public static void e(String tag, String message) {
        e(tag, null, message);
    }

    public static void e(String tag, Throwable e) {
        e(tag, e, e != null ? e.getMessage() : "");
    }

    public static void e(String tag, Throwable e, String message) {
        m("error", tag, e, message);
        Log.e("MyCityCore::" + tag, message, e);
    }

    /**
     * Builds and posts the report; a JSONException while building only logs the message with the
     * not-sent tag.
     */
    private static void m(final String severity, final String tag,
                          final Throwable e, final String message) {
        JSONObject json = new JSONObject();

        try {
            final Context context = MyCityCore.getInstance().getApplicationContext();
            json.put("name", "Internal Report");
            json.put("email", "reports@sender.example");

            JSONObject infos = new JSONObject();

            infos.put("severity", severity);
            infos.put("tag", tag);
            infos.put("exception", e != null ? e.getLocalizedMessage() : "");
            // Log.getStackTraceString returns an empty string for null, so message-only reports
            // still carry this key.
            infos.put("stack", Log.getStackTraceString(e));
            infos.put("message", message);

            JSONObject app = new JSONObject();
            app.put("version", Helpers.getAppVersion(context));
            infos.put("app", app);

            json.put("recipient", RECIPIENT_TECHNIQUE);
            json.put("device_platform", Helpers.DEVICE_PLATFORM_ID);
            // org.json's tokenizer accepts '=' as a key separator, so this parses to an object
            // with an id field.
            json.put("visitor", new JSONObject("{ id = " + Helpers.getUserId(context) + " }"));
            json.put("mobileapp", new JSONObject("{ id = " + DataManager.getInstance().getMobileAppId() + " }"));
            json.put("feedback", infos.toString());

            // The stack trace is part of the hash, so the same message from a different call path
            // counts as a different report.
            final String hash = Helpers.SHA256(json.toString());

            if (!alreadySent.contains(hash)) {
                MyCityApi.postFeedback(new MyCityApi.Handler() {
                    @Override
                    public void callback(NetworkSuccess success) {
                        Log.e("MyCityCore(sent)::" + tag, message, e);
                        // Recorded only on success, so a failed post may be retried by the next
                        // identical call.
                        alreadySent.add(hash);
                    }

                    @Override
                    public void onError(NetworkError error) {
                        Log.e("MyCityCore(not-sent)::" + tag, message, e);
                        Log.e("MyCityCore(not-sent)::" + tag, error.toString(), error.error);
                    }
                }, json);

            } else {
                Log.e("MyCityCore(not-sent)::" + tag, message, e);
            }
        } catch (JSONException jsonException) {
            Log.e("MyCityCore(not-sent)::" + tag, message, e);
        }
    }

}

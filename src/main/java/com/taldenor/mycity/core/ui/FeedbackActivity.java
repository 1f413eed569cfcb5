/*
 * Collects a name, email, recipient choice and message, checks them locally, then posts them as
 * one JSON object through MyCityApi. The submit button is disabled while a post is in flight and
 * turned back on by showResult. showResult either shows a thanks dialog whose OK closes the
 * activity or shows a long error toast. The recipient is sent as the spinner's position, so the
 * order of the choices array decides the number the server receives.
 */
package com.taldenor.mycity.core.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.network.MyCityApi;
import com.taldenor.mycity.core.network.NetworkError;
import com.taldenor.mycity.core.network.NetworkSuccess;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AbstractMyCityAnalyticsActivity {

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]"
            + "+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*"
            + "(\\.[A-Za-z]{2,})$";
    private EditText mViewName;
    private EditText mViewEmail;
    private Spinner mViewSendTo;
    private EditText mViewMessage;
    private Button mSubmit;

    final protected static String TAG = "FeedbackActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.form_feedback);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this,
                R.array.form_feedback_send_to_choices,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Create the adapter and then set it on the spinner
        Spinner recipient = (Spinner) findViewById(R.id.form_feedback_send_to_spinner);
        recipient.setAdapter(adapter);

        mViewName = (EditText) findViewById(R.id.form_feedback_name);
        mViewEmail = (EditText) findViewById(R.id.form_feedback_email);
        // mViewSendTo is the same spinner as recipient above, found by the same id.
        mViewSendTo = (Spinner) findViewById(R.id.form_feedback_send_to_spinner);
        mViewMessage = (EditText) findViewById(R.id.form_feedback_message);
        mSubmit = (Button) findViewById(R.id.form_feedback_send_button);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    // Disabling the button before sending stops repeated taps from posting the
                    // same feedback twice; showResult turns it back on.
                    v.setEnabled(false);
                    sendFeedback();
                } else {
                    Toast.makeText(
                            FeedbackActivity.this,
                            getResources().getString(
                                    R.string.form_feedback_error_valid),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns false on the first rule that fails: empty name, email not matching EMAIL_PATTERN, or
     * empty message. Only exactly empty text fails, so a name made only of spaces passes.
     */
    private boolean isValid() {

        if (mViewName.getText().toString().equals("")) {
            return false;
        }

        final Pattern pattern = Pattern.compile(EMAIL_PATTERN);

        if (!pattern.matcher(mViewEmail.getText()).matches()) {
            return false;
        }
        if (mViewMessage.getText().toString().equals("")) {
            return false;
        }

        return true;
    }

    private void sendFeedback() {
        // Post the feedback to the MyCity server
        JSONObject feedbackJobj = new JSONObject();
        try {

            feedbackJobj.put("name", mViewName.getText().toString());
            feedbackJobj.put("email", mViewEmail.getText().toString());
            feedbackJobj.put("feedback", mViewMessage.getText().toString());
            // The spinner's zero-based position is sent, not its label.
            feedbackJobj.put("recipient", mViewSendTo.getSelectedItemPosition());
            feedbackJobj.put("device_platform", Helpers.DEVICE_PLATFORM_ID);

            // Builds a nested object with a single id field; org.json's lenient parser accepts =
            // as well as : between key and value.
            JSONObject visitorObj = new JSONObject("{ id = "
                    + Helpers.getUserId(this) + " }");
            JSONObject mobileAppObj = new JSONObject("{ id = "
                    + DataManager.getInstance().getMobileAppId() + " }");

            feedbackJobj.put("visitor", visitorObj);
            feedbackJobj.put("mobileapp", mobileAppObj);

            // Failure shows the error toast and logs the response and cause at warning level;
            // success shows the thanks dialog.
            MyCityApi.postFeedback(new MyCityApi.Handler() {
                @Override
                public void onError(NetworkError error) {
                    showResult(false);
                    Log.w("Feedback error", error.response, error.error);
                }

                @Override
                public void callback(NetworkSuccess result) {
                    showResult(true);
                }
            }, feedbackJobj);

        } catch (JSONException e) {
            // A JSON error is only logged at debug level: nothing is posted and no result is
            // shown.
            Log.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * Success gives a non-cancelable dialog, so the user must press OK, which finishes the
     * activity. Failure shows a long toast and leaves the form filled for another try.
     */
    private void showResult(boolean success) {
        if (success) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    R.string.form_feedback_thanksmsg_msg)
                    .setCancelable(false)
                    .setTitle(
                            R.string.form_feedback_thanksmsg_title)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    FeedbackActivity.this.finish();
                                }
                            });
            builder.create().show();
        } else {
            Toast.makeText(
                    this,
                    getResources().getString(
                            R.string.form_feedback_error_send),
                    Toast.LENGTH_LONG).show();
        }

        // Runs for both outcomes, undoing the disable done in the click handler.
        mSubmit.setEnabled(true);
    }


    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "Feedback";
    }
}

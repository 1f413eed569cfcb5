/*
 * Lets the user request removal of their visitor data through StatsManager, then shows the
 * outcome. The app version comes from the KEY_APP_VERSION extra and is sent with the removal
 * request. This activity is also the callback: visitorRemoved sets the removed flag and swaps the
 * text, while an error shows a toast. The flag is kept across recreation through the saved state,
 * and once it is set, Back finishes the activity and ends the process.
 */
package com.taldenor.mycity.core.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.StatsManager;

public class PrivacyActivity extends AbstractMyCityAnalyticsActivity implements StatsManager.RemoveVisitorCallback {

    private static final String TAG = "PrivacyActivity";
    public static final String KEY_APP_VERSION = "APP_VERSION";
    private static final String KEY_USER_REMOVED = "USER_REMOVED";

    public PrivacyActivity() {
        super();
    }

    /**
     * Stays empty when the intent has no extras or no version extra.
     */
    private String assistantVersion = "";
    private boolean hasVisitorBeenRemoved;
    private TextView tvPrivacyText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            assistantVersion = extras.getString(KEY_APP_VERSION, "");
        }

        tvPrivacyText = (TextView) findViewById(R.id.privacy_text);

        hasVisitorBeenRemoved = false;

        Button btnPrivacy = (Button) findViewById(R.id.privacy_btn);
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "version assistant " + assistantVersion);
                StatsManager.getInstance().removeVisitor(PrivacyActivity.this,
                        assistantVersion, PrivacyActivity.this);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_USER_REMOVED, hasVisitorBeenRemoved);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag and, if removal already happened, shows the deletion text again on the
        // recreated screen.
        if (savedInstanceState != null) {
            hasVisitorBeenRemoved = savedInstanceState.getBoolean(KEY_USER_REMOVED, false);
        }
        if (hasVisitorBeenRemoved) {
            showDeletionText();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "user has been removed: " + hasVisitorBeenRemoved);
        // After removal, Back terminates the process with System.exit(0) instead of returning to
        // the previous screen.
        if (hasVisitorBeenRemoved) {
            finish();
            System.exit(0);
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public void visitorRemoved() {
        Log.d(TAG, "visitor removed");
        hasVisitorBeenRemoved = true;
        showDeletionText();
    }

    @Override
    public void onVisitorRemovedError() {
        Toast.makeText(this, R.string.privacy_error_msg, Toast.LENGTH_LONG).show();
    }

    private void showDeletionText() {
        tvPrivacyText.setText(R.string.privacy_text_deleted);
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "Privacy";
    }

}

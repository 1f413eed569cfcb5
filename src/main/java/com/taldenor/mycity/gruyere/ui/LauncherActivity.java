/*
 * Gates app start-up and hands over to HomeActivity once it is ready. DataManager is loaded in two
 * stages, with the result of each coming back through a callback. Meanwhile the two-step assistant
 * runs if it is not yet completed for ASSISTANT_VERSION. loadFinish then requires fine location
 * (asking once), loaded data and a completed assistant before it starts the core system and opens
 * HomeActivity. Whichever of dataLoaded or onFinish arrives last ends the launch. The loading
 * dialog built in onCreate is shared by the wait, error and stop paths.
 */
package com.taldenor.mycity.gruyere.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.StatsManager;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.PermissionChecker;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.fragment.assistant.TwoStepsAssistantFragment;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class LauncherActivity
        extends FragmentActivity
        implements DataManager.DataManagerObserver, StatsManager.UserIdCallback, TwoStepsAssistantFragment.Callback
{
    /**
     * Passed to every assistant check and to setAssistantCompleted, so a check sees the completion
     * that onFinish stores only because all of them use this same value.
     */
    public static final String ASSISTANT_VERSION = "";
    /**
     * Becomes true only when DataManager was already loaded at creation or dataLoaded reports
     * NO_ERROR, and loadFinish will not leave without it.
     */
    private boolean mDataLoaded = false;
    /**
     * The error that ended the load, if one did: no result is pending then.
     */
    private DataManager.LOADING_ERROR mLoadError;
    /**
     * Built once by initDialogLoading in onCreate before showWaitDialog, showErrorLoading or
     * onStop can use it.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Replaces the default transition with a fade for this activity's entry.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        setContentView(R.layout.activity_launcher);

        initDialogLoading();

        // Loading starts only when DataManager holds nothing yet. Otherwise the data is already
        // there and the flow jumps straight to loadFinish, after the assistant if it is not done.
        if(DataManager.getInstance().isNotLoaded()) {
            // This activity is passed as the observer, so the outcome arrives in
            // baseInformationsLoaded.
            DataManager.getInstance().startLoadingBaseInformation(LauncherActivity.this, 4, 4, this);
            if (!MyCityCore.isAssistantCompleted(this, ASSISTANT_VERSION))
            {
                startAssistant();
            }
            else
            {
                // On recreation the fragment manager restores the placeholder itself, so it is
                // added, and the wait dialog shown, only on first creation.
                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, new PlaceholderFragment())
                            .commit();
                    showWaitDialog();
                }
            }
        }
        else {
            mDataLoaded = true;
            if (!MyCityCore.isAssistantCompleted(this, ASSISTANT_VERSION)) {
                startAssistant();
            }
            // While the assistant is pending this call can only ask for the location permission;
            // HomeActivity opens later, from onFinish.
            loadFinish();
        }
    }

    @Override
    public void baseInformationsLoaded(@NotNull DataManager.LOADING_ERROR error) {
        // The regions stage starts only after base information succeeds, and its result comes back
        // in dataLoaded.
        if (DataManager.LOADING_ERROR.NO_ERROR == error) {
            DataManager.getInstance().startLoadingDataFromAllRegions(this, this);
        } else {
            showErrorLoading(error);
        }
    }

    private void showErrorLoading(DataManager.LOADING_ERROR error) {
        // Kept so that onFinish can show the error again; the wait dialog closes before the alert,
        // whose message is the enum constant's name.
        mLoadError = error;
        mLoadingDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(error.name()).create().show();
    }

    @Override
    public void dataLoaded(@NotNull DataManager.LOADING_ERROR error) {
        if (DataManager.LOADING_ERROR.NO_ERROR == error) {
            // Set before loadFinish, which checks this flag.
            mDataLoaded = true;
            loadFinish();
        }
        else {
            showErrorLoading(error);
        }
    }

    private void loadFinish() {
        loadFinish(true);
    }

    private void loadFinish(boolean pCallForPermission){
        // When the permission is missing it is requested and loadFinish returns; the result
        // re-enters through onRequestPermissionsResult.
        if (pCallForPermission && !PermissionChecker.has(this, PermissionChecker.ECorePermission.FINE_LOCATION)) {
            PermissionChecker.request(this, PermissionChecker.ECorePermission.FINE_LOCATION);
            return;
        }

        // Both conditions must hold: for example, data done with the assistant still open does
        // nothing here, and the later onFinish call passes.
        if (mDataLoaded && MyCityCore.isAssistantCompleted(this, ASSISTANT_VERSION)) {
            // The core system is started at most once; this activity is its UserIdCallback, so
            // userIdSetted follows.
            if (!MyCityCore.getInstance().isLoaded()) {
                MyCityCore.getInstance().startMyCitySystem(this, this);
            }

            Helpers.startActivityWithFadeEffect(this, new Intent(this, HomeActivity.class));
            // Finishing removes the launcher, so going back from HomeActivity does not return to
            // it.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A request code that maps to no known permission gives null and is ignored.
        PermissionChecker.ECorePermission ePerm =  PermissionChecker.ECorePermission.from(requestCode);
        if(ePerm != null){
            switch (ePerm) {
                case FINE_LOCATION:
                    // Passing false avoids asking again, and the launch continues whether the
                    // permission was granted or denied, because grantResults is not read.
                    loadFinish(false);
                    break;
            }
        }
    }

    @Override
    public void newAppVersion() {
    }

    @Override
    public void userIdSetted(Integer userId) {
        // Fetches recommendations for the core's current region and the user id that was just set.
        StatsManager.getInstance().fetchRecommendations(MyCityCore.getInstance().getRegionId(),
                userId, this, null, null);
    }

    public void startAssistant() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // The fragment is looked up by tag so that a repeated call shows the existing assistant
        // instead of adding a second one.
        Fragment f = this.getSupportFragmentManager().findFragmentByTag(TwoStepsAssistantFragment.TAG);

        if (f == null) {
            transaction.add(R.id.container, new TwoStepsAssistantFragment(), TwoStepsAssistantFragment.TAG);
        }
        else {
            transaction.show(f);
        }

        transaction.commit();

        this.setTitle("Assistant");
    }

    @Override
    protected void onStop() {
        // The wait dialog closes whenever the activity stops; showWaitDialog checks isShowing, so
        // it can be shown again later.
        mLoadingDialog.dismiss();

        super.onStop();
    }

    @Override
    public void onFinish() {
        // Recorded first so that the assistant check in loadFinish passes.
        MyCityCore.setAssistantCompleted(this, ASSISTANT_VERSION);

        // Data still loading: keep the user waiting until dataLoaded calls loadFinish. A load that
        // failed has nothing pending, so its error shows again instead.
        if (!mDataLoaded && mLoadError != null) {
            showErrorLoading(mLoadError);
        } else if (!mDataLoaded) {
            showWaitDialog();
        }

        // Still called after a failed load; with mDataLoaded false it can only handle the
        // permission step.
        loadFinish();
    }

    private void initDialogLoading() {
        ImageView imageView = new ImageView(this);
        imageView.setPadding(10, 10, 10, 10);
        try {
            // The animated preloader is decoded from a raw resource; if decoding throws
            // IOException the dialog shows only the text.
            imageView.setImageDrawable(new GifAnimationDrawable(getResources().openRawResource(R.raw.preloader)));
        } catch (IOException e) {
        }
        TextView textView = new TextView(this);
        textView.setText("Loading...");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(imageView, param);
        layout.addView(textView, param);
        // Uses a transparent dialog style, and the dialog is not cancelable, so back does not
        // close it during a load.
        mLoadingDialog = new Dialog(this, R.style.DialogTransparent);
        mLoadingDialog.setContentView(layout);
        mLoadingDialog.setCancelable(false);
    }

    private void showWaitDialog() {
        // The isShowing guard keeps repeated calls from showing the dialog twice.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment
    {
        /**
         * An empty public constructor lets the framework recreate this fragment after the activity
         * is rebuilt.
         */
        public PlaceholderFragment()
        {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            return inflater.inflate(R.layout.fragment_launcher, container, false);
        }
    }
}

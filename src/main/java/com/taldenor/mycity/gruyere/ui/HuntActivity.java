/*
 * Runs a treasure hunt toward the point of interest of one quiz item. The activity sets a
 * cancelled result and hosts a HuntFragment built from the quiz id extra. The fragment registers
 * as a GPSManager observer, and each bearing update starts a worker thread that measures the
 * distance to the target. Within GAGNE metres it stops observing, launches GameResultActivity as a
 * win and finishes the activity. Otherwise it posts updates of the distance text, an icon padded
 * by proximity and an arrow rotation toward the target to the main thread. Observation ends in
 * onDestroyView.
 */
package com.taldenor.mycity.gruyere.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldenor.mycity.core.GPSManager;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.QuizzItem;
import com.taldenor.mycity.core.data.QuizzItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.helper.AbstractBetterFragment;
import com.taldenor.mycity.gruyere.model.LevelType;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

public class HuntActivity extends AbstractGruyereActivity {

    public static final String BUNDLE_ID_QUIZZ = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationUpTitle(R.string.generic_back);

        // RESULT_CANCELED stays the result, because nothing in this class sets another, including
        // the win path.
        setResult(Activity.RESULT_CANCELED);

        // Without extras no fragment is added and the screen stays empty.
        if(getIntent().getExtras() != null)
            addFragment(HuntFragment.newInstance(getIntent().getExtras().getInt(BUNDLE_ID_QUIZZ)));
    }

    @Override
    @NonNull
    public String getTrackingScreenName() {
        return "Hunt";
    }

    public static class HuntFragment extends AbstractBetterFragment implements GPSManager.GPSManagerObserver{

        @BindView(R.id.hunt_icon_treasure)
        protected ImageView mImageIconTreasure;

        @BindView(R.id.hunt_icon_treasure_layout)
        protected RelativeLayout mImageIconTreasureLayout;

        @BindView(R.id.hunt_back_radar)
        protected ImageView mRadar;

        @BindView(R.id.hunt_button)
        protected View mButton;

        @BindView(R.id.hunt_position_text)
        protected TextView mPosition;

        private final static String BUNDLE_ID = "id";
        /**
         * Distance in metres at or below which an update counts as the win.
         */
        private final static double GAGNE = 10;
        /**
         * Half the treasure layout's height minus 20 px, refreshed on each global layout pass; -1
         * until the first pass.
         */
        private int mDemiHauteur = -1;

        /**
         * Angle the previous update rotated to, used as the start of the next rotation.
         */
        private float mLastDegree;
        /**
         * Distance in metres beyond which the icon switches to the out-of-zone arrow; at or within
         * it the padding scales with distance.
         */
        private static final double MAX_M = 200;

        private PoiItem mPoiItem;
        private Activity mActivity;
        private QuizzItem mQquizzItem;
        /**
         * Set by the first update within GAGNE metres, so only that one reports the win.
         */
        private final AtomicBoolean mWon = new AtomicBoolean();

        public static HuntFragment newInstance(int id) {
            HuntFragment fragment = new HuntFragment();
            Bundle args = new Bundle();
            args.putInt(BUNDLE_ID, id);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            mActivity = activity;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_hunt, container, false);
            ButterKnife.bind(this, view);

            try {
                // If the raw GIF cannot be read, the exception is swallowed and the radar keeps
                // whatever its layout sets.
                mRadar.setImageDrawable(new GifAnimationDrawable(mActivity.getResources().openRawResource(R.raw.radar)));
            } catch (IOException e) {
            }

            // An unknown id leaves mQquizzItem null, so no colours are applied, no observer is
            // registered and the screen never updates.
            mQquizzItem = QuizzItemManager.getInstance().getQuizzItem(getArguments().getInt(BUNDLE_ID));
            if(mQquizzItem != null) {


                mPoiItem = mQquizzItem.getPoi();
                LevelType type = LevelType.getFromLevelIdentifier(mQquizzItem.getRaw().getLevel().getIdentifier());
                if(type != null) {
                    int color = mActivity.getResources().getColor(type.getColors().mCellBackground);
                    mButton.setBackgroundColor(color);
                    FragmentActivity activityAttachToThisFragment = getActivity();
                    if (activityAttachToThisFragment instanceof AbstractGruyereActivity) {
                        ((AbstractGruyereActivity) activityAttachToThisFragment).changeTopBarColor(color);
                    }
                }
                if (mPoiItem != null) {
                    // Registering only when a POI exists means bearingUpdate always has a non-null
                    // mPoiItem to read.
                    GPSManager.getInstance().addObserver(this);
                }
            }

            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Runs on every layout pass, so the value follows size changes.
                            // Example: a 400 px layout gives 400 / 2 - 20 = 180.
                            mDemiHauteur = mImageIconTreasureLayout.getHeight() / 2 - 20;
                        }
                    });

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Pairs with the addObserver in onCreateView, so no updates reach a fragment whose
            // views are gone.
            GPSManager.getInstance().removeObserver(this);
        }

        @Override
        public void locationReceived(Location l) {

        }

        @Override
        public void locationServiceDisabled() {

        }

        @Override
        public void bearingUpdate(final Location location, final float heading) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Nothing is shown while either the target's or the device's location is
                    // missing.
                    if (mPoiItem.getLocation() == null || location == null)
                        return;

                    // distanceTo gives metres as a float; the cast truncates, so 10.9 m becomes 10
                    // and counts as a win.
                    final int distance = (int) location.distanceTo(mPoiItem.getLocation());
                    if (distance <= GAGNE) {
                        // An update whose thread started before the win was taken stops here.
                        if (!mWon.compareAndSet(false, true))
                            return;
                        // Unregistering stops new updates; mWon covers threads already started.
                        GPSManager.getInstance().removeObserver(HuntFragment.this);
                        Intent result = new Intent(mActivity, GameResultActivity.class);
                        result.putExtra(GameResultActivity.BUNDLE_WIN, true);
                        result.putExtra(GameResultActivity.BUNDLE_TYPE, mQquizzItem.getRaw().getLevel().getIdentifier());
                        startActivity(result);
                        mActivity.finish();
                        return;
                    }
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    mPosition.setText(Html.fromHtml(mActivity.getString(R.string.game_hunt_distance, Helpers.distanceFormatter(mActivity, distance))));
                                    if (distance > MAX_M) {
                                        mImageIconTreasureLayout.setPadding(0, 0, 0, 0);
                                        mImageIconTreasure.setImageResource(R.drawable.ic_arrow_out_of_zone_icon);
                                    } else {
                                        // Padding grows from 0 at 200 m to the full mDemiHauteur
                                        // at 0 m. Example: distance 50, mDemiHauteur 180 gives
                                        // (150 / 200) * 180 = 135 px on each side.
                                        int size = (int) (((MAX_M - distance) / MAX_M) * mDemiHauteur);
                                        mImageIconTreasureLayout.setPadding(size, size, size, size);
                                        mImageIconTreasure.setImageResource(R.drawable.ic_bubble_treasure_hunt);
                                    }
                                }
                            });


                    // Turns the compass bearing to the target into an angle relative to the device
                    // heading. Example: bearing 90, heading 120 gives (90 - 120 + 360) % 360 =
                    // 330.
                    float bearing = (location.bearingTo(mPoiItem.getLocation()) - heading + 360) % 360;
                    float lastAngle = mLastDegree;

                    // Example: last 350, new 10 differ by 340, so the start becomes 0 and the
                    // arrow animates 0 to 10 instead of sweeping back through 180.
                    if (Math.abs(lastAngle - bearing) > 180) {
                        // on force le contour
                        lastAngle = (bearing < 180) ? 0 : 360;
                    }

                    final RotateAnimation rotation = new RotateAnimation(lastAngle, bearing, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotation.setDuration(200);
                    // Keeps the layout at the end angle after the 200 ms animation instead of
                    // snapping back to 0.
                    rotation.setFillAfter(true);
                    // Stored before posting, so the next update starts its rotation from this
                    // angle.
                    mLastDegree = bearing;

                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    mImageIconTreasureLayout.startAnimation(rotation);
                                    mImageIconTreasure.setVisibility(View.VISIBLE);
                                }
                            });
                }
            }).start();
        }

        @OnClick(R.id.hunt_button)
        protected void onClickQuit(View v) {
            // Finishing here leaves the RESULT_CANCELED set in onCreate as the activity's result.
            mActivity.finish();
        }

        @Override
        @NonNull
        public String getTrackingScreenName() {
            return "Fragment for Hunt";
        }
    }
}

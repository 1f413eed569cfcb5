/*
 * Shows one step of a quiz game. The activity looks up a QuizzItem by the id in its intent extras
 * and hosts a fragment that loads the same item by id. The fragment colours its views by the
 * item's level type and, depending on the item type, offers a treasure hunt, a photo to take or a
 * multiple-choice question. The bottom button starts the hunt or the camera for a result, or, for
 * a question, opens GameResultActivity with the chosen answer's outcome. A returning hunt, a taken
 * photo or an answered question finishes the hosting activity.
 */
package com.taldenor.mycity.gruyere.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldenor.mycity.core.MyCityApplication;
import com.taldenor.mycity.core.data.QuizzItem;
import com.taldenor.mycity.core.data.QuizzItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.ImageDownloader;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.helper.AbstractBetterFragment;
import com.taldenor.mycity.gruyere.model.LevelType;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class QuizzItemActivity extends AbstractGruyereActivity
{
    /**
     * Extra key holding the quiz item id, read with getInt, so a missing key is read as 0.
     */
    public static final String BUNDLE_ID_QUIZZITEM = "id_quizz";

    private QuizzItem mQuizzItem;

    @NonNull
    @Override
    public String getTrackingScreenName() {
        // Depends on mQuizzItem being set, which onCreate ensures only when the lookup found an
        // item.
        return "Quizz " + mQuizzItem.getRaw().getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setNavigationUpTitle(R.string.generic_back);

        // Get parameters
        Bundle params = getIntent().getExtras();
        if (params != null)
        {
            mQuizzItem = QuizzItemManager.getInstance().getQuizzItem(params.getInt(BUNDLE_ID_QUIZZITEM));
        }

        // And the fragment to display
        if (mQuizzItem == null)
        {
            // Without an item nothing can be shown, so the activity closes before any fragment is
            // added.
            finish();
        }
        else
        {
            // Only the id is passed, and the fragment looks the item up again in QuizzItemManager,
            // so both lookups must resolve the same id.
            addFragment(QuizzItemFragment.newInstance(mQuizzItem.getRaw().getId()));
        }
    }

    /**
     * Main fragment for this activity, displaying details about an item
     */
    public static class QuizzItemFragment extends AbstractBetterFragment {
        /**
         * Argument key for the item id, also reused as the extra key when launching HuntActivity.
         */
        private static final String BUNDLE_ID = "id";

        /**
         * Request codes differ so that onActivityResult can tell a hunt result from a photo
         * result; the camera permission request uses its own code, 0.
         */
        private static final int HUNT_REQUEST = 2;
        private static final int CAMERA_REQUEST = 1;

        @BindView(R.id.quizzitem_image)
        protected ImageView mImage;
        @BindView(R.id.quizzitem_titre)
        protected TextView mTitre;
        @BindView(R.id.quizzitem_description)
        protected TextView mDescription;

        @BindView(R.id.quizzitem_bottom_bouton_icon)
        protected ImageView mIconButton;
        @BindView(R.id.quizzitem_bottom_bouton_text)
        protected TextView mTextButton;
        @BindView(R.id.quizzitem_bottom_bouton)
        protected View mButton;

        @BindView(R.id.quizzitem_responses)
        protected LinearLayout mResponsesLayout;
        @BindView(R.id.quizzitem_player_image)
        protected ImageView mPlayerImage;

        private QuizzItem mQuizzItem;
        private Activity mActivity;
        /**
         * Level type of the item; it picks the colours and the player image, and falls back to
         * ARMAILLI when the level identifier is unknown.
         */
        private LevelType mType;

        /**
         * Currently selected answer paired with its row view. It is null while nothing is
         * selected, which the validate button treats as "no answer".
         */
        private Pair<AbstractJsonStruct.AbstractObject.QuizzResponse, View> mCurrentResponse;

        @NonNull
        @Override
        public String getTrackingScreenName() {
            return "Fragment for Quizz " + mQuizzItem.getRaw().getId();
        }

        /**
         * The id travels in the fragment arguments, which the system restores when it recreates
         * the fragment.
         */
        public static QuizzItemFragment newInstance(int id)
        {
            QuizzItemFragment fragment = new QuizzItemFragment();

            Bundle args = new Bundle();
            args.putInt(BUNDLE_ID, id);
            fragment.setArguments(args);

            return (fragment);
        }

        @Override
        public void onAttach(Activity a)
        {
            super.onAttach(a);

            // Kept for resources, dialogs and intents; onCreateView reads it, and the fragment
            // lifecycle calls onAttach before onCreateView.
            mActivity = a;

        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            // Get parameters
            Bundle args = getArguments();
            if (args != null)
            {
                // An unknown id makes the fragment return no view at all.
                mQuizzItem = QuizzItemManager.getInstance().getQuizzItem(args.getInt(BUNDLE_ID));

                if (mQuizzItem == null)
                {
                    return (null);
                }


                // The item's level identifier selects the LevelType whose colours and images drive
                // the rest of this screen.
                mType = LevelType.getFromLevelIdentifier(mQuizzItem.getRaw().getLevel().getIdentifier());
                if (mType == null) {
                    mType = LevelType.ARMAILLI;
                }

                View view = inflater.inflate(R.layout.fragment_quizzitem, container, false);
                // Binding must come before any use of the annotated view fields below.
                ButterKnife.bind(this, view);

                Locale locale = Helpers.getLocale(mActivity);

                // Display image
                ImageDownloader.download(new ImageDownloader.Params(mQuizzItem.getRaw().getImageUrl(), mImage,
                        ImageDownloader.SIZE.SIZE_800));

                // Display title
                mTitre.setText(mQuizzItem.getRaw().getTitle(Helpers.getLocale(mActivity)));
                mTitre.setTextColor(mActivity.getResources().getColor(mType.getColors().mFonts));

                view.setBackgroundColor(mActivity.getResources().getColor(mType.getColors().mBackgrounds));

                // Display description
                switch (mQuizzItem.getType()) {
                    case QUESTION:
                        mDescription.setText(mQuizzItem.getRaw().getQuestion().getTitleQuestion(Helpers.getLocale(mActivity)));
                        break;
                    default:
                        mDescription.setText(mQuizzItem.getRaw().getDescription(Helpers.getLocale(mActivity)));
                        break;
                }
                mDescription.setTextColor(mActivity.getResources().getColor(mType.getColors().mFonts));

                @ColorInt final int cellBackgroundColor = mActivity.getResources().getColor(mType.getColors().mCellBackground);
                @ColorInt final int pictoColor = mActivity.getResources().getColor(mType.getColors().mPictos);
                mButton.setBackgroundColor(cellBackgroundColor);

                FragmentActivity fragmentActivity = getActivity();
                // The top bar is recoloured only when the host is an AbstractGruyereActivity; any
                // other host keeps its own bar colour.
                if (fragmentActivity instanceof AbstractGruyereActivity) {
                    ((AbstractGruyereActivity) fragmentActivity).changeTopBarColor(cellBackgroundColor);
                }

                mPlayerImage.setImageResource(mType.getImage().mDefault);

                // And the content
                switch (mQuizzItem.getType()) {
                    case TREASURE:
                        MyCityApplication.INSTANCE.sendScreen("Quizz " + mQuizzItem.getRaw().getId() + " (treasure)");
                        // Button to go to the next activity
                        mIconButton.setImageResource(R.drawable.ic_treasure_icon_select);
                        mTextButton.setText(R.string.game_treasure);
                        break;
                    case PICTURE:
                        MyCityApplication.INSTANCE.sendScreen("Quizz " + mQuizzItem.getRaw().getId() + " (picture)");
                        mIconButton.setImageResource(R.drawable.ic_camera_icon);
                        mTextButton.setText(R.string.game_clic_clac);
                        break;
                    case QUESTION:
                        MyCityApplication.INSTANCE.sendScreen("Quizz " + mQuizzItem.getRaw().getId() + " (question)");
                        mIconButton.setImageResource(R.drawable.ic_validate);
                        mTextButton.setText(R.string.core_assistant_validate);

                        // Display the responses
                        for (AbstractJsonStruct.AbstractObject.QuizzResponse aResponse : mQuizzItem.getRaw().getQuestion().getResponses()) {
                            View viewResponse = inflater.inflate(R.layout.lr_generic, mResponsesLayout, false);
                            viewResponse.findViewById(R.id.lr_generic_info).setVisibility(View.GONE);
                            viewResponse.findViewById(R.id.lr_generic_image).setVisibility(View.GONE);
                            TextView title = (TextView) viewResponse.findViewById(R.id.lr_generic_title);
                            title.setText(aResponse.getText(locale));
                            title.setTextColor(pictoColor);
                            title.setMaxLines(2);
                            ImageView tick = (ImageView) viewResponse.findViewById(R.id.lr_generic_action_icon);
                            tick.setImageResource(R.drawable.ic_check);
                            tick.setColorFilter(pictoColor, PorterDuff.Mode.SRC_ATOP);
                            tick.setVisibility(View.INVISIBLE);
                            // The tag carries the answer itself, which tickClick reads back to
                            // know which one was tapped.
                            viewResponse.setTag(aResponse);
                            viewResponse.setOnClickListener(tickClick);

                            mResponsesLayout.addView(viewResponse);
                        }
                        break;
                }

                return view;
            }
            return null;
        }

        /**
         * Single-choice toggle. It hides the previous tick, then clears the selection if the same
         * answer was tapped again, or otherwise selects the new row and shows its tick. Example:
         * tapping A shows A's tick; tapping B hides A's and shows B's; tapping B again hides B's
         * tick and leaves nothing selected.
         */
        private final View.OnClickListener tickClick = new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                AbstractJsonStruct.AbstractObject.QuizzResponse response = (AbstractJsonStruct.AbstractObject.QuizzResponse) v.getTag();

                if (mCurrentResponse != null) {
                    mCurrentResponse.second.findViewById(R.id.lr_generic_action_icon).setVisibility(View.INVISIBLE);
                }

                // Compares by reference, since each row's tag is the very response object stored
                // in mCurrentResponse.
                if ((mCurrentResponse != null) && (mCurrentResponse.first == response)) {
                    mCurrentResponse = null;
                } else {
                    mCurrentResponse = new Pair<AbstractJsonStruct.AbstractObject.QuizzResponse, View>(response, v);
                    v.findViewById(R.id.lr_generic_action_icon).setVisibility(View.VISIBLE);
                }
            }
        };

        @OnClick(R.id.quizzitem_bottom_bouton)
        public void onClickButton(View view)
        {
            // Launch the wanted activity
            switch (mQuizzItem.getType()) {
                case TREASURE:
                    // Launch the hunt
                    Intent hunt = new Intent(mActivity, HuntActivity.class);
                    // HuntActivity receives the item id under this fragment's key "id".
                    hunt.putExtra(BUNDLE_ID, mQuizzItem.getRaw().getId());
                    startActivityForResult(hunt, HUNT_REQUEST);
                    break;

                case PICTURE:
                    // Check for permission
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without camera permission the click only asks for it. If it is granted,
                        // onRequestPermissionsResult opens the camera, so the user does not need
                        // to tap again.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                        return;
                    }
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST);

                    break;

                case QUESTION:
                    if (mCurrentResponse != null)
                    {
                        Intent goodJob = new Intent(mActivity, GameResultActivity.class);
                        // The win extra is put only for a valid answer, so a wrong answer leaves
                        // it absent.
                        if (mCurrentResponse.first.isValid()) {
                            goodJob.putExtra("win", true);
                        }
                        goodJob.putExtra("type", mType.getLevelIdentifier());
                        startActivity(goodJob);
                        // The quiz screen closes once the result screen is started, so going back
                        // skips this answered step.
                        mActivity.finish();
                    }
                    else
                    {
                        // Validating with no answer selected shows a notice and keeps the user on
                        // the question.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.game_no_selection_title)
                                .setMessage(R.string.game_no_selection_text)
                                .setNeutralButton(R.string.ok, null);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    break;
            }

        }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                                               @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // Code 0 is the camera permission request. A denial, or a cancelled request that
            // returns empty results, does nothing.
            if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case CAMERA_REQUEST: {
                    // A cancelled photo leaves the user on this screen to try again.
                    if (resultCode == Activity.RESULT_OK) {
                        Intent goodJob = new Intent(mActivity, GameResultActivity.class);
                        goodJob.putExtra("win", true);
                        goodJob.putExtra("type", mType.getLevelIdentifier());
                        startActivity(goodJob);
                        mActivity.finish();
                    }
                }
                break;

                case HUNT_REQUEST: {
                    if (resultCode == Activity.RESULT_OK) {
                        Intent goodJob = new Intent(mActivity, GameResultActivity.class);
                        goodJob.putExtra("win", true);
                        goodJob.putExtra("type", mType.getLevelIdentifier());
                        startActivity(goodJob);
                        mActivity.finish();
                    } else {
                        // A hunt that ends without RESULT_OK closes the quiz without showing a
                        // result screen.
                        mActivity.finish();
                    }
                }
                break;
            }
        }
    }
}

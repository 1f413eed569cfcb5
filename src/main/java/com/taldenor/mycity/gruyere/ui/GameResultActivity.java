/*
 * Shows the outcome of a game. onCreate reads a win flag and a level identifier from the launching
 * intent's extras and resolves the identifier to a LevelType. The points label, button, top bar
 * and image are then tinted with that type's colours and images. The win flag picks a happy or sad
 * image and the matching text. Clicking the button only finishes the activity.
 */
package com.taldenor.mycity.gruyere.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.model.LevelType;

public class GameResultActivity extends AbstractGruyereActivity {
	/**
	 * Extra keys read in onCreate; the hunt screen puts a boolean under BUNDLE_WIN and the level
	 * identifier string under BUNDLE_TYPE.
	 */
	public static final String BUNDLE_WIN = "win";
	public static final String BUNDLE_TYPE = "type";

    @BindView(R.id.quizzitem_result_image)
    protected ImageView mImageResult;
    @BindView(R.id.quizzitem_result_points)
    protected TextView mPointsResult;
    @BindView(R.id.quizzitem_result_bouton)
    protected View mButton;
    @BindView(R.id.quizzitem_result_bouton_icon)
    protected ImageView mButtonIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.game_result_activity);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; until then the annotated fields are null.
        ButterKnife.bind(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			final LevelType type = LevelType.getFromLevelIdentifier(bundle.getString(BUNDLE_TYPE));
			// With no extras or an unrecognised identifier nothing is styled, and the layout keeps
			// its own defaults and texts.
			if (type != null) {

				int color = this.getResources().getColor(type.getColors().mCellBackground);
                mPointsResult.setBackgroundColor(color);

				mButton.setBackgroundColor(color);
				changeTopBarColor(color);

				mButtonIcon.setImageResource(type.getImage().mMini);
				mButtonIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

				mImageResult.setBackgroundColor(getResources().getColor(type.getColors().mBackgrounds));
                // Bundle.getBoolean returns false for an absent key, so a missing flag shows the
                // lost state.
                if (bundle.getBoolean(BUNDLE_WIN)) {
                    mImageResult.setImageResource(type.getImage().mHappy);
                    mPointsResult.setText(getString(R.string.game_success_points));
                } else {
                    mImageResult.setImageResource(type.getImage().mSad);
					mPointsResult.setText(R.string.game_result_lost);
				}
			}
		}
	}

    @OnClick(R.id.quizzitem_result_bouton)
    protected void onClick(View v) {
        finish();
    }

	@Override
	@NonNull
	public String getTrackingScreenName() {
		return "Game Results";
	}
}

/*
 * Wraps a raw Quizz with its parsed type and, when it names a POI id, the matching PoiItem taken
 * from the PoiItemManager singleton, which must already be initialized.
 */
package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.Quizz;

import org.jetbrains.annotations.Nullable;

public class QuizzItem {
	public static enum QUIZZ_TYPE {
		UNKNOW(-1),
		PICTURE(0),
		QUESTION(1),
		TREASURE(2);

		private int mType;

		private QUIZZ_TYPE(int type) {
			this.mType = type;
		}

		public int getTypeNum() {
			return mType;
		}

		/**
		 * Maps a numeric type to its constant by linear scan; any unknown number gives UNKNOW.
		 */
		public static QUIZZ_TYPE get(int num) {
			for(final QUIZZ_TYPE type : QUIZZ_TYPE.values()) {
				if(type.mType == num) {
					return type;
				}
			}
			return UNKNOW;
		}
	};

	private Quizz mRawQuizz;

	private PoiItem mPoiItem;
	private QUIZZ_TYPE mType;

	QuizzItem(Quizz quizz) {
		this.mRawQuizz = quizz;

		final Integer poiID = this.mRawQuizz.getPoiID();
		// Null when the quiz has no POI id or the manager knows no POI with that id.
		this.mPoiItem = poiID != null? PoiItemManager.getInstance().get(poiID.intValue()) : null;
		this.mType = quizz.getType();

	}

	@Nullable
	public PoiItem getPoi() {
		return mPoiItem;
	}

	public QUIZZ_TYPE getType() {
		return mType;
	}
	public Quizz getRaw() {
		return this.mRawQuizz;
	}
}

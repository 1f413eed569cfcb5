/*
 * Indexes loaded quizzes for lookup by id, by level and, for quizzes tied to a POI, by type,
 * keeping them in a lazily created singleton. loadQuizz drops quizzes whose POI the PoiItemManager
 * does not know, attaches each remaining POI quiz to its PoiItem, and keeps POI-free quizzes in
 * separate lists. Nothing is ever cleared, so repeated loads append to the same lists.
 */
package com.taldenor.mycity.core.data;

import android.util.SparseArray;

import com.taldenor.mycity.core.data.QuizzItem.QUIZZ_TYPE;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractModule.AbstractModuleList.QuizzSet;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.Quizz;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class QuizzItemManager {

	private static QuizzItemManager smInstance;
	
	private final SparseArray<QuizzItem>   mQuizzByID = new SparseArray<QuizzItem>();
	private final HashMap<String, List<QuizzItem>> mQuizzByLevel = new HashMap<String, List<QuizzItem>>();
    private final List<QuizzItem> mQuizzWithoutPOI = new LinkedList<QuizzItem>();
    private final HashMap<String, List<QuizzItem>> mQuizzWithoutPOIByLevel = new HashMap<String, List<QuizzItem>>();
	/**
	 * Keyed by QUIZZ_TYPE number; the constructor creates one list per constant so loadQuizz can
	 * add to it without a null check.
	 */
	private final SparseArray<List<QuizzItem>> mQuizzByType = new SparseArray<List<QuizzItem>>();

	/**
	 * Pattern singleton
	 * @return an instance of the QuizzItemManager
	 */
	public static QuizzItemManager getInstance(){
		if(smInstance == null){
			smInstance = new QuizzItemManager();
		}

		return smInstance;
	}

	private QuizzItemManager(){
		for (QUIZZ_TYPE type : QUIZZ_TYPE.values()) {
			this.mQuizzByType.put(type.getTypeNum(), new LinkedList<QuizzItem>());
		}
	}

	/**
	 * Needs PoiItemManager initialized whenever a quiz carries a POI id, since getInstance throws
	 * otherwise. A quiz whose id repeats replaces the earlier one in mQuizzByID but both stay in
	 * the lists.
	 */
	public void loadQuizz(QuizzSet quizz) {
		if(quizz == null) {
			return;
		}
		for(final Quizz raw : quizz.getList()) {
			Integer poiID = raw.getPoiID();
			if(poiID != null && PoiItemManager.getInstance().get(poiID.intValue()) == null) {
				// if the quizz is anchored on a poi that is not active, just skip it
				continue;
			}
			QuizzItem item = new QuizzItem(raw);
			this.mQuizzByID.put(item.getRaw().getId(), item);
			if(item.getPoi() != null) {
				item.getPoi().addQuizzItem(item);
				this.mQuizzByType.get(item.getType().getTypeNum()).add(item);
				List<QuizzItem> levelList = this.mQuizzByLevel.get(item.getRaw().getLevel().getIdentifier());
				if(levelList == null) {
					levelList = new LinkedList<QuizzItem>();
					this.mQuizzByLevel.put(item.getRaw().getLevel().getIdentifier(), levelList);
				}
				levelList.add(item);
			} else {
				this.mQuizzWithoutPOI.add(item);
				List<QuizzItem> levelList = this.mQuizzWithoutPOIByLevel.get(item.getRaw().getLevel().getIdentifier());
				if(levelList == null) {
					levelList = new LinkedList<QuizzItem>();
					this.mQuizzWithoutPOIByLevel.put(item.getRaw().getLevel().getIdentifier(), levelList);
				}
				levelList.add(item);
			}
		}
	}

    /**
     * Returns the live list, not a copy.
     */
    public List<QuizzItem> getQuizzWithoutPOI(){
        return mQuizzWithoutPOI;
    }

	public List<QuizzItem> getQuizzWithoutPOIByLevel(String level) {
		final List<QuizzItem> quizz = this.mQuizzWithoutPOIByLevel.get(level);
		// An unknown level yields a new empty list, never null.
		return  quizz == null? new LinkedList<QuizzItem>() :quizz;
	}
	@Nullable
	public QuizzItem getQuizzItem(int id) {
		return this.mQuizzByID.get(id);
	}

}

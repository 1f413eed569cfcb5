/*
 * Watches the input and, for each new trimmed text, starts two server searches, one for POIs and
 * one for visits, each answer replacing its own list. Found ids are resolved through the local POI
 * and visit managers, so only items already loaded and accepted by the Filter are listed. mTerm
 * and mPending tie the answers to the current request and drive the progress view; getView draws
 * the rows from both lists, POIs first, and a tap goes to the Callback.
 */
package com.taldenor.mycity.core.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.SearchItem;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.data.VisitItemManager;
import com.taldenor.mycity.core.helpers.ImageDownloader;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractModule.AbstractModuleList;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject;
import com.taldenor.mycity.core.network.MyCityApi;
import com.taldenor.mycity.core.network.NetworkError;
import com.taldenor.mycity.core.network.NetworkSuccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches POIs and visits on the server for the text of the input as it is typed, and lists the
 * found items that the filter accepts: POIs first, then visits. Answers for an older text are
 * dropped; an empty text clears the list.
 */
public class SearchAdapter extends BaseAdapter implements TextWatcher {

    public interface Callback {
        void onClick(PoiItem item);

        void onClick(SearchItem item);
    }

    public interface Filter {
        boolean showPoiInResult(PoiItem item);

        boolean showVisitInResult(VisitItem item);
    }

    private final Context mContext;
    private final Callback mCallback;
    private final Filter mFilter;
    private final View mProgress;

    /**
     * Each list is replaced as a whole by its own answer, never merged, so a late POI answer
     * cannot mix into the visit list.
     */
    private List<SearchItem> mPois = new ArrayList<>();
    private List<SearchItem> mVisits = new ArrayList<>();

    /**
     * The text of the latest request, and how many of its two answers are still awaited.
     */
    private String mTerm = "";
    /**
     * Reaching zero or below hides the progress view; an empty text sets it straight to 0.
     */
    private int mPending = 0;

    public SearchAdapter(EditText input, Context context, Callback callback, Filter filter, View progress) {
        mContext = context;
        mCallback = callback;
        mFilter = filter;
        mProgress = progress;
        // Hidden until a search starts.
        mProgress.setVisibility(View.GONE);
        // The adapter registers itself on the input; of the three watcher methods only
        // afterTextChanged does any work.
        input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so "cafe " and "cafe" count as the same text and do not start a second search.
        final String term = s.toString().trim();
        // No new request for an unchanged text, such as an edit that only adds or removes spaces
        // at the ends.
        if (term.equals(mTerm)) {
            return;
        }
        mTerm = term;
        // Both lists are emptied at once; answers still on the way are then dropped, because their
        // text no longer equals mTerm.
        if (term.isEmpty()) {
            mPending = 0;
            mProgress.setVisibility(View.GONE);
            mPois = new ArrayList<>();
            mVisits = new ArrayList<>();
            notifyDataSetChanged();
            return;
        }
        // One for each of the two searches started below; the progress view stays until both have
        // counted down.
        mPending = 2;
        mProgress.setVisibility(View.VISIBLE);
        // Read once, so both requests are sent with the same application id.
        final int applicationId = DataManager.getInstance().getApplicationId();

        MyCityApi.getSearchResult(new MyCityApi.Handler() {
            @Override
            public void callback(NetworkSuccess result) {
                // term is the text this request was made for; an answer that arrives after the
                // user typed on is ignored and leaves mPending alone.
                if (!term.equals(mTerm)) {
                    return;
                }
                List<SearchItem> items = new ArrayList<>();
                // The answer is cast to the POI search list; each found entry only supplies its
                // id.
                for (AbstractObject.Poi found : ((AbstractModuleList.SearchResult) result.getJsonObject()).getList()) {
                    // An id with no POI in the local manager is left out, as is a POI the filter
                    // rejects.
                    PoiItem poi = PoiItemManager.getInstance().get(found.getId());
                    if (poi != null && mFilter.showPoiInResult(poi)) {
                        items.add(new SearchItem(poi));
                    }
                }
                mPois = items;
                onAnswer();
            }

            @Override
            public void onError(NetworkError result) {
                // A failed search for the current text shows no POIs but still counts as an
                // answer, so the progress view can still go away.
                if (term.equals(mTerm)) {
                    mPois = new ArrayList<>();
                    onAnswer();
                }
            }
        }, applicationId, term, mContext);

        MyCityApi.getVisitSearchResult(new MyCityApi.Handler() {
            @Override
            public void callback(NetworkSuccess result) {
                if (!term.equals(mTerm)) {
                    return;
                }
                List<SearchItem> items = new ArrayList<>();
                // The same steps as the POI answer, with the visit manager and showVisitInResult.
                for (AbstractObject.Visit found : ((AbstractModuleList.VisitSearchResult) result.getJsonObject()).getList()) {
                    VisitItem visit = VisitItemManager.getInstance().get(found.getId());
                    if (visit != null && mFilter.showVisitInResult(visit)) {
                        items.add(new SearchItem(visit));
                    }
                }
                mVisits = items;
                onAnswer();
            }

            @Override
            public void onError(NetworkError result) {
                if (term.equals(mTerm)) {
                    mVisits = new ArrayList<>();
                    onAnswer();
                }
            }
        }, applicationId, term, mContext);
    }

    /**
     * Shows what has arrived for the current text; the progress view goes once both answers are in.
     */
    private void onAnswer() {
        // Pre-decrement: with 2 pending, the first answer leaves 1 and shows its part, and the
        // second reaches 0 and hides the progress view.
        if (--mPending <= 0) {
            mProgress.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPois.size() + mVisits.size();
    }

    @Override
    public SearchItem getItem(int position) {
        // Positions cover the POIs first: with 3 POIs and 2 visits, position 2 is the third POI
        // and position 4 is the second visit.
        return position < mPois.size() ? mPois.get(position) : mVisits.get(position - mPois.size());
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is given; its ViewHolder is kept in the tag
        // for later binds.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lr_generic, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final SearchItem item = getItem(position);

        holder.mTitle.setText(item.getTitle(mContext));
        // Cleared first, so a recycled row does not show the previous item's image while the new
        // one downloads.
        holder.mImage.setImageDrawable(null);
        // The cover is read from the POI or from the visit, following the item's type.
        String cover = item.getType() == SearchItem.TypeSearchItem.POI
                ? item.getPoi().getRawObject().getCover()
                : item.getVisit().getRawObject().getCover();
        ImageDownloader.download(new ImageDownloader.Params(cover, holder.mImage, ImageDownloader.SIZE.SIZE_140));

        // A POI goes to the POI overload, a visit through its SearchItem.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getType() == SearchItem.TypeSearchItem.POI) {
                    mCallback.onClick(item.getPoi());
                } else {
                    mCallback.onClick(item);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the image and title views of one row, so getView looks them up only once per inflated
     * row.
     */
    private static class ViewHolder {

        final ImageView mImage;
        final TextView mTitle;

        ViewHolder(View v) {
            mImage = (ImageView) v.findViewById(R.id.lr_generic_image);
            mTitle = (TextView) v.findViewById(R.id.lr_generic_title);
        }
    }
}

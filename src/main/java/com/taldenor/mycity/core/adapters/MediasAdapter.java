package com.taldenor.mycity.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.data.MediaItem;
import com.taldenor.mycity.core.helpers.EMimeType;
import com.taldenor.mycity.core.helpers.ImageDownloader;

import java.util.List;

/**
 * {@link BaseAdapter} used to display medias in a {@link android.widget.GridView}.
 */
public class MediasAdapter extends BaseAdapter {

    private Context mContext;

    private List<MediaItem> mValues;

    public MediasAdapter(Context context, List<MediaItem> medias) {
        mContext = context;
        mValues = medias;
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the raw object rather than the position, so it stays stable when the
        // list changes.
        return mValues.get(position).getRawObject().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only new cells are inflated. Recycled cells reuse the holder stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_media, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaItem item = getItem(position);

        // Only image medias are loaded, as square thumbnails at the 480 size. Other mime types get
        // no download and an empty cell.
        if (item.getRawObject().getMime().getType() == EMimeType.IMAGE) {
            ImageDownloader.Params imageParams = new ImageDownloader.Params();
            imageParams.mImageView = holder.mImage;
            imageParams.mUrl = item.getRawObject().getSource();
            imageParams.mSize = ImageDownloader.SIZE.SIZE_480;
            imageParams.mMustBeSquare = true;
            ImageDownloader.download(imageParams);
        } else {
            // A recycled cell keeps no picture of the media it showed before.
            holder.mImage.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * ViewHolder class to save memory of the multiple calls to {@link android.view.View#findViewById(int)}
     */
    public static class ViewHolder {

        public ImageView mImage;

        public ViewHolder(View v) {
            // The layout must contain an ImageView with id grid_media_image.
            mImage = (ImageView) v.findViewById(R.id.grid_media_image);
        }

    }

}

/*
 * Binds a list of VideoItem objects to rows of a list widget. getView inflates video_list_item
 * only when no recycled row is passed in, and keeps that row's three child views in a ViewHolder
 * stored as the row's tag. Each call then fills in the title, the formatted duration and a
 * thumbnail. The thumbnail is the item's own thumbnail file when one is set, otherwise a cached
 * file named by an md5 of the video path, otherwise a placeholder icon. The adapter keeps the
 * caller's list reference, so getCount and getItem always read that list's current contents.
 */
package com.dranofen.mp3converter.collector;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranofen.app.App;
import com.dranofen.app.Utils;
import com.dranofen.mp3converter.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private Context mContext;
    private List<VideoItem> video_items;
    private LayoutInflater inflater;


    public VideoListAdapter(Context context, List<VideoItem> video_items) {
        super();
        mContext = context;
        this.video_items = video_items;
        // The inflater is fetched once from the context's system service and reused for every new
        // row in getView.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds the row's child views so a recycled row needs no repeated findViewById lookups.
     */
    class ViewHolder {
        TextView title_text_view;
        TextView duration_text_view;
        ImageView thumbnail_image_view;
    }

    @Override
    public int getCount() {
        return video_items.size();
    }

    @Override
    public VideoItem getItem(int position) {
        return video_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means the list has no row to recycle, so a new one is inflated;
        // attachToRoot is false because the list adds the row itself.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.video_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title_text_view = (TextView) convertView.findViewById(R.id.video_title_text_view);
            viewHolder.duration_text_view = (TextView) convertView.findViewById(R.id.duration_text_view);
            viewHolder.thumbnail_image_view = (ImageView) convertView.findViewById(R.id.thumnail_img);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row was inflated by the branch above, so its tag is the holder stored
            // there.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        VideoItem videoItem = getItem(position);
        viewHolder.title_text_view.setText(videoItem.getTitle());
        viewHolder.duration_text_view.setText(Utils.convertToTimeString(videoItem.getDuration()));
        // The item's own thumbnail path wins; Picasso loads that file asynchronously into the
        // row's image view.
        if(videoItem.getThumbNail() != null){
            Log.i("su", videoItem.getThumbNail());
            Picasso.with(mContext)
                    .load(new File(videoItem.getThumbNail()))
                    .into(viewHolder.thumbnail_image_view);
        } else {
            // The cache name depends only on the video path, so the same video always maps to the
            // same cache file.
            String thumbName = VideoUtils.md5(videoItem.getPath());
            // If VideoUtils reports that name as cached, the file is resolved through the app's
            // cache and loaded.
            if(VideoUtils.isCache(thumbName)){
                File file = App.APP.getCacheFile(thumbName);
                Picasso.with(mContext)
                        .load(file)
                        .into(viewHolder.thumbnail_image_view);
            } else {
                // A load still pending for the recycled row would replace the placeholder.
                Picasso.with(mContext).cancelRequest(viewHolder.thumbnail_image_view);
                // A video with no thumbnail path and no cache entry gets the inactive camera icon.
                viewHolder.thumbnail_image_view.setImageResource(R.drawable.ic_videocam_inactive_48dp);
            }
        }

        return convertView;
    }

}

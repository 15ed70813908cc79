/*
 * A RecyclerView adapter over VideoItem rows. onCreateViewHolder inflates video_list_item, and the
 * ViewHolder looks up its three child views once. onBindViewHolder fills those views for position
 * i and attaches a click handler that opens an action dialog. In that dialog, entry 0 posts a
 * VideoEvent with the item's title and path on the default EventBus, and entry 1 opens the file
 * through Utils.openVideoFile. Unlike VideoListAdapter, this adapter takes thumbnails only from
 * the item's own thumbnail path, and shows the camera icon when that path is missing or fails to
 * load.
 */
package com.dranofen.mp3converter.collector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranofen.app.Utils;
import com.dranofen.mp3converter.R;
import com.dranofen.mp3converter.event.VideoEvent;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.ViewHolder> {
    private Context mContext;
    private List<VideoItem> videoItems;
    private LayoutInflater inflater;

    public VideoListAdapter2(Context context, List<VideoItem> videoItems) {
        super();
        mContext = context;
        this.videoItems = videoItems;
    }

    /**
     * Returns the adapter's live list rather than a copy, so a caller that changes it must also
     * notify the adapter before the RecyclerView shows the change.
     */
    public List<VideoItem> getVideoItems() {
        return videoItems;
    }

    @Override
    public VideoListAdapter2.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The inflater comes from the parent's context; attachToRoot is false because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_list_item, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        VideoItem videoItem = videoItems.get(i);

        // The listener reads the item back from the tag when the row is clicked, so a recycled
        // holder always reports the item it is currently bound to.
        viewHolder.itemView.setTag(videoItem);
        // Each bind sets a fresh listener, which replaces the one left on the recycled view.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoItem videoItem = (VideoItem) v.getTag();
                showChooser(videoItem);
            }
        });
        viewHolder.title_text_view.setText(videoItem.getTitle());

        viewHolder.duration_text_view.setText(Utils.convertToTimeString(videoItem.getDuration()));
        // With a thumbnail path, Picasso loads the file; if the file cannot be read or decoded,
        // the error drawable is shown instead.
        if (videoItem.getThumbNail() != null) {
            Log.i("su", videoItem.getThumbNail());

            Picasso.with(mContext)
                    .load(new File(videoItem.getThumbNail()))
                    .error(R.drawable.ic_videocam_inactive_48dp)
                    .into(viewHolder.thumbnail_image_view);
        } else {
            // A load still pending for the recycled holder would replace the placeholder.
            Picasso.with(mContext).cancelRequest(viewHolder.thumbnail_image_view);
            viewHolder.thumbnail_image_view.setImageResource(R.drawable.ic_videocam_inactive_48dp);
        }


        Log.i("su", "Item: " + videoItem.getThumbNail());

    }

    /**
     * Shows a dialog built from the entries of R.array.video_action. The chosen entry's index
     * decides the action, and Cancel only closes the dialog.
     */
    private void showChooser(final VideoItem videoItem) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);

// Set the dialog title
        builder.setTitle(R.string.choose_action)


// Specify the list array and the listener through which to receive callbacks when an item is selected
                .setItems(R.array.video_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped entry in video_action: 0 posts the
                        // event, 1 opens the video, and any other index does nothing.
                        switch (which) {
                            case 0:
                                // The event carries only the title and path, so subscribers
                                // identify the video by its path.
                                VideoEvent videoEvent = new VideoEvent();
                                videoEvent.title = videoItem.getTitle();
                                videoEvent.path = videoItem.getPath();
                                EventBus.getDefault().post(videoEvent);
                                break;
                            case 1:
                                Utils.openVideoFile(videoItem.getPath(), mContext);
                                break;
                        }
                    }
                })// Set the action buttons
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

        // The dialog is created on mContext, so the adapter needs an Activity context for show()
        // to have a window to attach to.
        builder.create().show();
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    /**
     * Looks up the row's title, duration and thumbnail views once per created holder, and every
     * later bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_text_view;
        TextView duration_text_view;
        ImageView thumbnail_image_view;

        public ViewHolder(View itemView) {
            super(itemView);
            title_text_view = (TextView) itemView.findViewById(R.id.video_title_text_view);
            duration_text_view = (TextView) itemView.findViewById(R.id.duration_text_view);
            thumbnail_image_view = (ImageView) itemView.findViewById(R.id.thumnail_img);
        }
    }
}

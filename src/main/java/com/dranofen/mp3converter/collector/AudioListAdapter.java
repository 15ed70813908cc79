/*
 * Shows converted MP3 files in a RecyclerView, one row per AudioItem with its title and formatted
 * duration. Tapping a row opens an action chooser. Play and share post a MessageEvent for the
 * hosting activity to handle, open hands the file to an external player, and rename and delete
 * change the file itself. Rename and delete edit the shared audioItems list in place and call
 * notifyDataSetChanged, so the list passed to the constructor is the adapter's only data and must
 * allow removal.
 */
package com.dranofen.mp3converter.collector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dranofen.app.Log;
import com.dranofen.app.MessageEvent;
import com.dranofen.app.Utils;
import com.dranofen.mp3converter.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Held by reference, not copied, so deleting a row also removes it from the caller's list.
     */
    private List<AudioItem> audioItems;




    public AudioListAdapter(Context context, List<AudioItem> audioItems) {

        this.mContext = context;
        this.audioItems = audioItems;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the list, so the root's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        final AudioItem audioItem = audioItems.get(i);
        // The tag is refreshed on every bind, so a recycled row's click handler reads the item
        // that row currently shows.
        holder.itemView.setTag(audioItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioItem item = (AudioItem) view.getTag();
                showChooser(item);
            }
        });
        holder.title_text_view.setText(audioItem.getTitle());
        // Shows the stored duration after formatting by Utils.convertToTimeString.
        holder.duration_text_view.setText(Utils.convertToTimeString(audioItem.getDuration()));
    }

    /**
     * The branch indices follow the order of the R.array.mp3_action resource: 0 play, 1 open
     * externally, 2 rename, 3 delete, 4 share. Reordering that array changes which branch runs for
     * each label.
     */
    private void showChooser(final AudioItem audioItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder
                .setTitle(R.string.choose_action)
                .setItems(R.array.mp3_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {// Play
                                // Play goes through the event bus, so MainActivity switches to the
                                // player page with this path.
                                MessageEvent event = new MessageEvent(MessageEvent.GO_PLAY);
                                event.extra = audioItem.getPath();
                                EventBus.getDefault().post(event);

                            }
                            break;

                            case 1: // Open in music player
                                Utils.openAudioFile(audioItem.getPath(), mContext);
                                break;

                            case 2: // Rename
                            {
                                showRenameDialog(audioItem);

                            }
                            break;

                            case 3: { // Delete

                                File file = new File(audioItem.getPath());
                                // The entry stays while the file could not be removed.
                                if (file.delete() || !file.exists()) {
                                    // A file that is already missing counts as deleted, so a row
                                    // whose file is gone can still be cleared.
                                    audioItems.remove(audioItem);
                                    notifyDataSetChanged();
                                }
                            }

                            break;
                            case 4:// Share
                            {
                                // Sharing needs an activity to start the chooser, so the path is
                                // posted for MainActivity.showShareDialog.
                                MessageEvent msgevent = new MessageEvent(MessageEvent.ON_SHARE);
                                msgevent.extra = audioItem.getPath();

                                EventBus.getDefault().post(msgevent);

                            }
                            break;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
        ;
        builder.create().show();
    }

    private void showRenameDialog(final AudioItem audioItem) {

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        alert.setTitle(R.string.rename);

        LayoutInflater layoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because AlertDialog.setView attaches the view.
        View view = layoutInflater.inflate(R.layout.rename_dialog, null);

        final EditText name_edit_text = (EditText) view.findViewById(R.id.name_edit_text);

        // Every ".mp3" occurrence is removed, not just a trailing one, to form the editable base
        // name; for example, "song.mp3" is shown as "song".
        final String oldName = audioItem.getTitle().replace(".mp3", "");

        name_edit_text.setText(oldName);

        alert.setView(view);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String newName = name_edit_text.getText().toString();

                // The comparison ignores case, so a change of letter case alone (for example
                // "Song" to "song") counts as no change and nothing is renamed.
                if (newName.equalsIgnoreCase(oldName)) {
                    Log.i("Old name and new name is same");
                } else {
                    Log.i("Rename %s to %s", oldName, newName);
                    // The extension is added back here, and the item takes the path returned by
                    // Utils.renameFile, so its title and path follow the renamed file.
                    String newFilePath = Utils.renameFile(audioItem.getPath(), newName + ".mp3");
                    audioItem.setTitle(newName + ".mp3");
                    audioItem.setPath(newFilePath);
                    notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();

    }

    @Override
    public int getItemCount() {
        return audioItems.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title_text_view;
        TextView duration_text_view;

        public ViewHolder(View itemView) {
            super(itemView);
            title_text_view = (TextView) itemView.findViewById(R.id.audio_title_text_view);
            duration_text_view = (TextView) itemView.findViewById(R.id.audio_duration_text_view);

        }
    }
}

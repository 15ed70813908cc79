/*
 * Lists the .mp3 files in App's audio folder in a RecyclerView. loadMusicList scans the folder on
 * a new background thread, reading each file's duration through a short-lived MediaPlayer. It
 * hands the list to MediaService.INSTANCE, then posts setAudioItems to the UI thread, which
 * installs a new AudioListAdapter. The fragment is registered on EventBus from onCreateView to
 * onDestroyView and reloads the list when a MessageEvent with code SUCCEED arrives. onAttach
 * requires an IFragmentInteraction host.
 */
package com.dranofen.mp3converter.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranofen.app.App;
import com.dranofen.app.Log;
import com.dranofen.app.MediaService;
import com.dranofen.app.MessageEvent;
import com.dranofen.app.SimpleDevider;
import com.dranofen.mp3converter.R;
import com.dranofen.mp3converter.collector.AudioItem;
import com.dranofen.mp3converter.collector.AudioListAdapter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends IconicFragment implements View.OnClickListener {

    /**
     * Before the view exists, only the list is stored. Otherwise each call installs a fresh
     * AudioListAdapter rather than updating the old one, and it must run on the UI thread because
     * it touches the view.
     */
    public void setAudioItems(List<AudioItem> audioItems) {
        this.audioItems = audioItems;
        if (audioRecyclerView != null )
            audioRecyclerView.setAdapter(new AudioListAdapter(getContext(), audioItems));
    }
    private RecyclerView audioRecyclerView;
    private List<AudioItem> audioItems;
    @Override
    public void onClick(View v) {
        // Only a row has a position: a tap on the list outside the rows does nothing.
        if (v.getParent() != audioRecyclerView) return;
        // The row's position in the adapter indexes audioItems, which is the same list the adapter
        // was built from.
        int itemPosition = audioRecyclerView.getChildPosition(v);
        AudioItem item = audioItems.get(itemPosition);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_audio, container, false);
        audioRecyclerView = (RecyclerView) view.findViewById(R.id.audio_recyler_view);

        audioRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        audioRecyclerView.addItemDecoration(new SimpleDevider(getContext()));
        // The first scan starts as soon as the view is built, so the list fills in asynchronously
        // after onCreateView returns.
        loadMusicList();
        audioRecyclerView.setOnClickListener(this);
        // Registration here is paired with unregistering in onDestroyView, so reload events reach
        // the fragment only while it has a view.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    private IFragmentInteraction mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * By greenrobot EventBus's naming convention, onEventMainThread runs on the main thread; the
     * actual scanning still happens on loadMusicList's own thread.
     */
    public void onEventMainThread(MessageEvent event) {
        // Event code 5 asks for the music list to be reloaded
        if (event.eventCode == MessageEvent.SUCCEED) {
            Log.i("Reload music list");
            loadMusicList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IFragmentInteraction");
        }
    }

    public void loadMusicList() {

        // Listing the folder and opening every file through MediaPlayer block, so the scan runs on
        // a separate thread started on each call.
        new Thread(new Runnable() {
            public void run() {
                final List<AudioItem> audioItems = getAudioItemsFromFolder(App.APP.getAudioFolder());
                // MediaService receives the new list even when the view is gone and the UI update
                // is skipped.
                MediaService.INSTANCE.setAudioItemList(audioItems);
                if (audioRecyclerView != null)
                    runOnUIIfVisible(new Runnable() {
                        public void run() {
                            setAudioItems(audioItems);
                        }
                    });
            }
        }).start();

    }

    private void runOnUIIfVisible(Runnable action) {
        // getActivity() is null once the fragment is detached, so in that case the UI update is
        // dropped.
        if (getActivity() != null)
            getActivity().runOnUiThread(action);
    }


    /**
     * listFiles returns null when the folder is missing, unreadable or not a directory, and the
     * result is then an empty list. Only names ending exactly in ".mp3" are kept, so "song.MP3" is
     * skipped, and files stay in whatever order listFiles returns them.
     */
    public List<AudioItem> getAudioItemsFromFolder(File folder) {
        Log.i("List file in folder: " + folder.getAbsolutePath());
        List<AudioItem> audioItems = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) {
            return audioItems;
        }
        for (final File fileEntry : files) {
            String path = fileEntry.getAbsolutePath();
            String name = fileEntry.getName();
            if (name.endsWith(".mp3")) {
                // The app's context: the fragment's is gone once the user has left the tab.
                MediaPlayer mp = MediaPlayer.create(App.APP, Uri.parse(fileEntry.getAbsolutePath()));
                AudioItem audioItem = new AudioItem();
                audioItem.setTitle(name);
                audioItem.setPath(path);
                // MediaPlayer.create returns null when the file cannot be opened, and the item is
                // still listed with duration 0.
                if (mp == null) {
                    audioItem.setDuration(0);
                } else {
                    int duration = mp.getDuration();
                    // Each player is released right after its duration is read, so no native
                    // player outlives the loop step.
                    mp.release();
                    audioItem.setDuration(duration);
                }
                audioItems.add(audioItem);
            }
        }
        return audioItems;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}

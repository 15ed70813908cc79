/*
 * Shows the video list page. onCreateView sets up a vertical RecyclerView with row separators and
 * starts loadVideoList, which runs the VideoCollector query on a new thread. When the query's
 * callback fires, the collected list is passed to the UI thread and wrapped in a new adapter;
 * until then the list shows nothing.
 */
package com.dranofen.mp3converter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranofen.app.FutureCallback;
import com.dranofen.app.SimpleDevider;
import com.dranofen.mp3converter.R;
import com.dranofen.mp3converter.collector.VideoCollector;
import com.dranofen.mp3converter.collector.VideoItem;
import com.dranofen.mp3converter.collector.VideoListAdapter2;

import java.util.List;

/**
 * Lists the device's videos, newest first; the query runs on a worker thread, the way
 * AudioFragment loads audio.
 */
public class VideoFragment extends IconicFragment {
    private RecyclerView videoRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        videoRecyclerView = (RecyclerView) view.findViewById(R.id.video_recycler_view);
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        videoRecyclerView.addItemDecoration(new SimpleDevider(getContext()));
        loadVideoList();
        return view;
    }

    public void loadVideoList() {
        // The collector is built here, on the calling thread, while getContext is still valid; the
        // worker thread uses only the collector.
        final VideoCollector collector = new VideoCollector(getContext());
        new Thread(new Runnable() {
            public void run() {
                collector.query(new FutureCallback<Boolean>() {
                    @Override
                    public void onCompleted(Exception e, Boolean result) {
                        final List<VideoItem> videoItems = collector.getVideoItemList();
                        // Read inside the callback, so if the fragment was detached while the
                        // query ran this is null and the update is skipped.
                        final Activity activity = getActivity();
                        // No list when the media database gave no cursor; no activity after detach.
                        if (videoItems != null && activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Each loadVideoList run sets a fresh adapter rather than
                                    // updating the old one.
                                    videoRecyclerView.setAdapter(new VideoListAdapter2(activity, videoItems));
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }
}

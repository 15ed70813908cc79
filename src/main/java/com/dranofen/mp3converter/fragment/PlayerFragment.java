/*
 * Shows the music player page. Its buttons drive the shared MediaService player, a seek bar sets
 * the volume, and a text view shows the current title. A play request handed over in the static
 * fields is used once by playRequestedFile, which runs both from onCreateView and from
 * setUserVisibleHint, because the page can be shown before or after its view exists. Title changes
 * arrive from MediaService as EventBus events, received only while the view exists.
 */
package com.dranofen.mp3converter.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranofen.app.Log;
import com.dranofen.app.MediaService;
import com.dranofen.mp3converter.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * The music player page. MainActivity puts a play request in the static fields before it shows
 * this page; the request is taken when the view is made or when the page becomes visible.
 */
public class PlayerFragment extends IconicFragment implements View.OnClickListener {

    /**
     * The caller sets this together with currentURL. playRequestedFile clears it, so each request
     * plays only once even though two entry points call it.
     */
    public static boolean _isFromMusicFragment = false;
    public static String currentURL;

    private TextView titleTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        titleTextView = (TextView) view.findViewById(R.id.player_title);
        view.findViewById(R.id.play_pause_button).setOnClickListener(this);
        view.findViewById(R.id.stop_button).setOnClickListener(this);
        view.findViewById(R.id.next_button).setOnClickListener(this);
        view.findViewById(R.id.previous_button).setOnClickListener(this);

        SeekBar volumeSeekBar = (SeekBar) view.findViewById(R.id.volume_seek_bar);
        // The range and the start position come from the service's volume levels, so the bar's
        // positions match the values setVolumeLevel takes.
        volumeSeekBar.setMax(MediaService.INSTANCE.getMaxVolumeLevel());
        volumeSeekBar.setProgress(MediaService.INSTANCE.getCurrentVolumeLevel());
        // The listener is attached after the setProgress call above, so showing the current level
        // does not write the volume back.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so a change made in code also sets the volume:
                // setProgress(3) leaves the service at level 3.
                MediaService.INSTANCE.setVolumeLevel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // This must run after titleTextView is assigned, because playRequestedFile returns early
        // while the view is null.
        playRequestedFile();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Cleared so playRequestedFile and onEventMainThread do nothing while there is no view. A
        // request arriving then stays pending until the next onCreateView.
        titleTextView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            playRequestedFile();
        }
    }

    private void playRequestedFile() {
        // A pending request with no view yet keeps its flag set, so the later onCreateView call
        // still plays it.
        if (!_isFromMusicFragment || titleTextView == null) {
            return;
        }
        // Cleared before playing, so a file that fails is not retried when the page becomes
        // visible again.
        _isFromMusicFragment = false;
        try {
            MediaService.INSTANCE.startPlay(currentURL);
            // Read after startPlay so it names the file that has just started.
            titleTextView.setText(MediaService.INSTANCE.getCurrentTitle());
        } catch (IOException e) {
            Log.i("Cannot play file: %s", currentURL);
            Toast.makeText(getContext(), "Cannot play file: " + currentURL, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * MediaService posts PLAYER_STATUS_CHANGED when next, previous or a finished file starts
     * another file.
     */
    public void onEventMainThread(MediaService.MediaEvent event) {
        if (event.event_code == MediaService.MediaEvent.PLAYER_STATUS_CHANGED && titleTextView != null) {
            titleTextView.setText(MediaService.INSTANCE.getCurrentTitle());
        }
    }

    @Override
    public void onClick(View v) {
        // Play and pause act on the MediaPlayer directly. Stop, next and previous go through the
        // service.
        MediaPlayer player = MediaService.INSTANCE.getPlayer();
        if (v.getId() == R.id.play_pause_button) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else if (v.getId() == R.id.stop_button) {
            MediaService.INSTANCE.stopPlay();
        } else if (v.getId() == R.id.next_button) {
            MediaService.INSTANCE.nextAudio();
        } else if (v.getId() == R.id.previous_button) {
            MediaService.INSTANCE.previousAudio();
        }
    }
}

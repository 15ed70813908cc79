/*
 * Holds one shared MediaPlayer on the music stream and a playlist of audio items, and steps
 * through that list. Playing an item resets, loads, prepares and starts the player synchronously,
 * then posts a status-changed event on the default EventBus. When a track ends, the completion
 * callback moves to the next item, so playback runs on through the list and wraps from the last
 * item to the first. startPlay plays any URI directly. Volume calls go straight to the system
 * AudioManager. init must run before INSTANCE is used, and the constructor needs App.APP to be
 * non-null.
 */
package com.dranofen.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import com.dranofen.mp3converter.collector.AudioItem;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaService implements MediaPlayer.OnCompletionListener {

    private AudioManager mAudioManager;
    /**
     * Shared instance; null until init has been called.
     */
    public static MediaService INSTANCE;
    public static void init() {
        // Builds the instance only once, so later calls keep the existing player and playlist.
        if (INSTANCE == null) {
            INSTANCE = new MediaService();
        }
    }

    private MediaPlayer player;
    /**
     * Index into audioItemList of the item last started by playIndex or matched by startPlay;
     * replacing the list does not reset it.
     */
    private List<AudioItem> audioItemList = new ArrayList<>();
    private int currentAudioIndex = 0;

    /**
     * URI last started or set through setCurrentURI; null before then, and getCurrentTitle reads
     * it.
     */
    private String currentURI;

    public List<AudioItem> getAudioItemList() {
        return audioItemList;
    }

    public void setAudioItemList(List<AudioItem> audioItemList) {
        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // here.
        this.audioItemList = audioItemList;
    }

    private MediaService() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mAudioManager = (AudioManager) App.APP.getSystemService(Context.AUDIO_SERVICE);
        player.setOnCompletionListener(this);
    }

    /**
     * The modulo wraps only forward: with 3 items, index 3 becomes 0, but -1 % 3 stays -1 and is
     * only logged, so stepping back from the first item does nothing.
     */
    private void playIndex(int index) {
        // an empty list has no valid index
        index = audioItemList.isEmpty() ? -1 : index % audioItemList.size();
        if (index < 0 || index >= audioItemList.size()) {
            Log.i("Audio index out of bound");
        } else {
            // The position moves only when the file really started, so a failed item leaves it
            // unchanged.
            if (playFile(audioItemList.get(index).getPath())) {
                currentAudioIndex = index;
            }
        }
    }

    /**
     * Reset lets the player take a new source whatever state it was in, and prepare blocks until
     * the file is ready. Only IOException is caught: it shows a toast and returns false, while
     * other exceptions reach the caller.
     */
    private boolean playFile(String uri) {
        try {
            player.reset();
            player.setDataSource(App.APP.getApplicationContext(), Uri.parse(uri));
            player.prepare();
            player.start();
            currentURI = uri;
            // Posted only after start succeeds, so listeners already see the new currentURI.
            MediaEvent mediaEvent  = new MediaService.MediaEvent(MediaEvent.PLAYER_STATUS_CHANGED);
            EventBus.getDefault().post(mediaEvent);
            return true;
        } catch (IOException e) {
            Toast.makeText(App.APP.getApplicationContext(), "Cannot play file: " + uri, Toast.LENGTH_SHORT).show();
            Log.i("Cannot play file: %s", uri);
            e.printStackTrace();
            return false;
        }
    }

    private int findIndexByFilePath(String path) {
        // Case-insensitive linear search that returns the first matching path, or -1 when none
        // matches.
        for (int i = 0; i < audioItemList.size(); i ++) {
            if (audioItemList.get(i).getPath().equalsIgnoreCase(path)) {
                Log.i("Find index of file path: %d", i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike playFile, failures are thrown to the caller and no status event is posted. A URI
     * outside the playlist still plays but leaves the index alone, so next and previous step from
     * the old position.
     */
    public void startPlay(String uri) throws IOException {
        int index = findIndexByFilePath(uri);
        player.reset();
        player.setDataSource(App.APP.getApplicationContext(), Uri.parse(uri));
        player.prepare();
        player.start();
        currentURI = uri;
        if (index >= 0) {
            currentAudioIndex = index;
        }
    }

    public String getCurrentTitle() {
        // Keeps the text after the last slash and removes every case-sensitive ".mp3":
        // "/music/song.mp3" gives "song". With no slash, lastIndexOf returns -1 and the whole
        // string is kept.
        return currentURI.substring(currentURI.lastIndexOf("/") + 1).replace(".mp3", "");
    }

    public void stopPlay() {
        // Stops only while playing; a paused player is left in its paused state.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public int getMaxVolumeLevel() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurrentVolumeLevel() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolumeLevel(int volumeLevel) {
        Log.i("Set volume level to: " + volumeLevel);
        // Flags 0 set the level without showing the system volume UI or playing a sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
    }

    public void nextAudio() {
        playIndex(currentAudioIndex + 1);
    }

    public void previousAudio() {
        playIndex(currentAudioIndex - 1);
    }

    public void setCurrentURI(String currentURI) {
        this.currentURI = currentURI;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        nextAudio();
    }

    /**
     * Payload posted on the EventBus; the one-argument constructor sets extra to -1 to mean no
     * extra value.
     */
    public static class MediaEvent {
        public final int event_code;
        public final int extra;

        /**
         * Of these codes, this class posts only PLAYER_STATUS_CHANGED.
         */
        public static final int PLAY = 1;
        public static final int PAUSE = 2;
        public static final int STOP = 3;
        public static final int NEXT = 4;
        public static final int BACK = 5;

        public static final int PLAYER_STATUS_CHANGED = 6;

        public MediaEvent(int event_code) {
            this.event_code = event_code;
            extra = -1;
        }

        public MediaEvent(int event_code, int extra) {
            this.event_code = event_code;
            this.extra = extra;
        }
    }
}

package com.dranofen.mp3converter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dranofen.app.MediaService;
import com.dranofen.mp3converter.activity.MainActivity;
import com.dranofen.mp3converter.fragment.PlayerFragment;
import com.dranofen.mp3converter.service.AudioConverterService;

import de.greenrobot.event.EventBus;

import it.neokree.materialtabs.MaterialTabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the app as a device would and plays the device's parts that Robolectric lacks. */
public class TestSupport {

    /** Statics outlive a test in one run: each test starts with a fresh bus, player and flags. */
    public static void reset() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        MediaService.INSTANCE = null;
        MediaService.init();
        AudioConverterService.backgroundClicked = false;
        AudioConverterService.shouldCancel = false;
        PlayerFragment._isFromMusicFragment = false;
    }

    public static ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs what is due on the main thread, frames included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main thread until the condition holds; worker threads and ffmpeg run meanwhile. */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void selectTab(MainActivity activity, int position) {
        ((MaterialTabHost) activity.findViewById(R.id.tabHost)).getChildAt(position).performClick();
        idle();
    }

    /** Taps a row of the list, then the given item of the chooser that the tap opens. */
    public static void chooseAction(RecyclerView list, int row, int item) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(item);
        idle();
    }

    /** The device's media player knows the file and its length. */
    public static void addMedia(File file, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }
}

/*
 * Drives the app under Robolectric on two files in the Movies folder: a one-second clip made by
 * the host's ffmpeg, and a text file with a video name, both registered in MediaDatabase. Each
 * test starts after TestSupport.reset and with a started MainActivity whose video list already
 * shows both rows. Conversion requests are taken from the activity's started services and run by
 * runService, so the service runs only when a test calls it. Its ffmpeg reports arrive only while
 * the main looper is idled.
 */
package com.dranofen.mp3converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranofen.app.App;
import com.dranofen.mp3converter.activity.MainActivity;
import com.dranofen.mp3converter.collector.VideoCollector;
import com.dranofen.mp3converter.collector.VideoItem;
import com.dranofen.mp3converter.collector.VideoListAdapter2;
import com.dranofen.mp3converter.collector.VideoUtils;
import com.dranofen.mp3converter.service.AudioConverterService;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    private MediaDatabase media;
    /**
     * A real, playable video with a matching frame and metadata; the conversion tests expect it to
     * succeed.
     */
    private File clip;
    /**
     * Holds plain text, so ffmpeg fails on it and no frame can be taken from it.
     */
    private File notAVideo;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Runs first, so that an earlier test's bus, player or cancel flag can't affect this one.
        TestSupport.reset();
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        clip = new File(movies, "clip.mp4");
        // Needs ffmpeg on the host PATH, since run fails the test on a nonzero exit. It makes a
        // one-second 64x48 test pattern at 5 frames a second with a 440 Hz AAC tone; -shortest
        // ends the file with the shorter input.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=5",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=1", "-c:v", "mpeg4", "-c:a", "aac",
                "-shortest", clip.getAbsolutePath());
        notAVideo = new File(movies, "notes.mp4");
        FileOutputStream out = new FileOutputStream(notAVideo);
        out.write("not a video".getBytes());
        out.close();

        // The device's media framework can take a frame of the clip only.
        String path = clip.getAbsolutePath();
        // Only the clip gets metadata and a frame, so only its thumbnail can be made, as asserted
        // later.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The frame time is in microseconds: 500000 is the middle of the 1000 ms clip.
        ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        media = MediaDatabase.register();
        media.addVideo(clip.getAbsolutePath(), "clip", 1000, clip.length(), 100);
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s, shown as 01:02:05. Its last argument is larger
        // than the clip's, and the list shows this file first.
        media.addVideo(notAVideo.getAbsolutePath(), "notes", 3725000, notAVideo.length(), 200);
        activity = TestSupport.startApp().get();
        list = (RecyclerView) activity.findViewById(R.id.video_recycler_view);
        // The list fills in asynchronously, so the test waits for both rows before it touches
        // them.
        TestSupport.idleUntil("the video list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    private static String run(String... command) throws IOException, InterruptedException {
        // Merging stderr into stdout puts ffmpeg's errors into the output. Reading it all before
        // waitFor keeps a full pipe from blocking the process, and the output becomes the failure
        // message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    private TextView text(int row, int id) {
        // The row must be bound and laid out, or the holder lookup gives null.
        return (TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /** Taps Convert on the row; returns the request that MainActivity sent to the service. */
    private Intent requestConversion(int row) {
        // Item 0 of the chooser is Convert. The started service is only recorded by the shadow, so
        // nothing runs until runService.
        TestSupport.chooseAction(list, row, 0);
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(AudioConverterService.ACTION_CONVERTER, intent.getAction());
        return intent;
    }

    /** Runs the service on the request, as the system would. */
    private static void runService(Intent intent) {
        // handleIntent runs the service's work on the test thread and returns when it does.
        Robolectric.buildIntentService(AudioConverterService.class, intent).create().handleIntent();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) App.APP.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted, so at least one must exist.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void listsTheVideosNewestFirstWithDurationAndThumbnail() throws Exception {
        assertEquals("notes", text(0, R.id.video_title_text_view).getText().toString());
        assertEquals("01:02:05", text(0, R.id.duration_text_view).getText().toString());
        assertEquals("clip", text(1, R.id.video_title_text_view).getText().toString());
        assertEquals("00:00:01", text(1, R.id.duration_text_view).getText().toString());
        // Each row stretches to the full width of the list.
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
        // No thumbnail is cached yet: the placeholder shows, and the clip's is made for next time.
        ImageView thumbnail = (ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumnail_img);
        assertEquals(R.drawable.ic_videocam_inactive_48dp, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        for (VideoItem item : ((VideoListAdapter2) list.getAdapter()).getVideoItems()) {
            assertNull(item.getThumbNail());
        }

        // The cache file is named by the md5 of the video's path.
        final File cached = App.APP.getCacheFile(VideoUtils.md5(clip.getAbsolutePath()));
        TestSupport.idleUntil("the clip's thumbnail", cached::exists);
        assertFalse(App.APP.getCacheFile(VideoUtils.md5(notAVideo.getAbsolutePath())).exists());
        // A fresh start reads the cached file back, so the clip's item now carries its path.
        activity = TestSupport.startApp().get();
        list = (RecyclerView) activity.findViewById(R.id.video_recycler_view);
        TestSupport.idleUntil("the video list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(cached.getAbsolutePath(), ((VideoListAdapter2) list.getAdapter()).getVideoItems().get(1).getThumbNail());

        // A row still loading the clip's thumbnail is rebound to a video without one.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        // Removing the entry from Picasso's memory cache makes the next bind load asynchronously,
        // so the row is still loading when rebound.
        Picasso.with(activity).invalidate(cached);
        list.getAdapter().bindViewHolder(holder, 1);
        list.getAdapter().bindViewHolder(holder, 0);
        // About 40 rounds of 20 ms give the clip's late load time to finish; it must not land on
        // the row that now shows the other file.
        for (int i = 0; i < 40; i++) {
            TestSupport.idle();
            Thread.sleep(20);
        }
        thumbnail = (ImageView) holder.itemView.findViewById(R.id.thumnail_img);
        assertEquals(R.drawable.ic_videocam_inactive_48dp, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anObserverHearsOfChangesToTheVideosAfterTheQuery() {
        // An array, so the anonymous observer can set it.
        final boolean[] changed = {false};
        VideoCollector collector = new VideoCollector(App.APP);
        collector.registerDataObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // The callback is empty: the test only needs the query to have run before the change is
        // sent.
        collector.query((e, result) -> { });
        App.APP.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        // No looper is idled, so the test relies on the change arriving at once.
        assertTrue(changed[0]);
    }

    @Test
    public void convertsAVideoToAnMp3InTheAudioFolder() throws Exception {
        runService(requestConversion(1));
        // runService returns before the main looper runs, so these checks see the state before any
        // ffmpeg report.
        assertEquals("Converting video", ShadowToast.getTextOfLatestToast());
        // The copy for ffmpeg moved the progress bar of the ongoing notification.
        assertTrue(notification().extras.getInt(Notification.EXTRA_PROGRESS) > 50);
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        final File mp3 = new File(App.APP.getAudioFolder(), "clip.mp3");
        // The Done toast comes from ffmpeg's success report, which only idling the main thread
        // delivers.
        TestSupport.idleUntil("the converted file", () -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        // ffprobe prints one codec type per stream, so "audio\n" alone means the mp3 holds exactly
        // one stream, an audio one.
        assertEquals("audio\n", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                mp3.getAbsolutePath()));
        // The temporary copies made for ffmpeg are removed after the conversion.
        assertArrayEquals(new String[0], activity.getExternalFilesDir("temp").list());
        assertEquals("Converted clip.mp3", notification().extras.getString(Notification.EXTRA_TEXT));
        // With the ongoing flag cleared, the user can dismiss the notification.
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);

        RecyclerView audioList = (RecyclerView) activity.findViewById(R.id.audio_recyler_view);
        TestSupport.idleUntil("the audio list", () -> audioList.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aFileThatIsNotAVideoFailsAndLandsNothing() throws Exception {
        // The user cancels this conversion, which then fails.
        AudioConverterService.shouldCancel = true;
        // Row 0 is the text file, which ffmpeg can't convert.
        runService(requestConversion(0));
        TestSupport.idleUntil("the failure", () -> "Failed to convert the video".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Converting failed", notification().extras.getString(Notification.EXTRA_TEXT));
        // Nothing is left in the audio folder after the failure.
        assertArrayEquals(new String[0], App.APP.getAudioFolder().list());

        // The cancel ended with that conversion: the next one lands.
        runService(requestConversion(1));
        TestSupport.idleUntil("the next conversion", () -> new File(App.APP.getAudioFolder(), "clip.mp3").exists());
    }

    @Test
    public void aConversionSentWhileFfmpegRunsIsRefused() throws Exception {
        // Both requests are taken before either runs. The second service is only created, so it
        // can be handled at a chosen moment.
        Intent first = requestConversion(1);
        IntentServiceController<AudioConverterService> second =
                Robolectric.buildIntentService(AudioConverterService.class, requestConversion(1)).create();
        // ffmpeg reports on the main thread, which does not run again before the second request
        // is handled; by then the first run's ffmpeg has begun its output.
        runService(first);
        File temp = activity.getExternalFilesDir("temp");
        // Polls for up to 500 x 10 ms, or 5 s, until temp holds two entries, the copy and ffmpeg's
        // output. It never idles the main thread, so the first run's finish report, which clears
        // FFmpeg's running flag, hasn't been delivered yet.
        for (int i = 0; i < 500 && temp.list().length < 2; i++) {
            Thread.sleep(10);
        }
        second.handleIntent();
        // showedToast looks at every toast shown, so later toasts don't hide this one.
        assertTrue(ShadowToast.showedToast("Another conversion is still running"));
        final File mp3 = new File(App.APP.getAudioFolder(), "clip.mp3");
        // Idling now delivers the first run's reports, so it finishes and lands its file.
        TestSupport.idleUntil("the first conversion", () -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mp3.exists());
    }

    @Test
    public void opensTheVideoInAnotherApp() {
        // Item 1 of the chooser opens the video elsewhere.
        TestSupport.chooseAction(list, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A file URI of the clip's path, typed only as some video.
        assertEquals(Uri.fromFile(clip), intent.getData());
        assertEquals("video/*", intent.getType());
    }
}

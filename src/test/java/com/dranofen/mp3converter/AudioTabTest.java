/*
 * Robolectric tests for the audio tab. Each test writes files into the app's audio folder and
 * registers the playable ones with TestSupport along with a duration. It then starts MainActivity,
 * switches to tab 1 and waits until the list holds the expected number of rows. Rows are driven
 * through TestSupport.chooseAction with an action index: 0 plays, 1 opens, 2 renames, 3 deletes
 * and 4 shares. Results are checked on the files, the rows, the started intents, the shadow media
 * player and MediaService's item list.
 */
package com.dranofen.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranofen.app.App;
import com.dranofen.app.MediaService;
import com.dranofen.app.MessageEvent;
import com.dranofen.mp3converter.activity.MainActivity;
import com.dranofen.mp3converter.collector.AudioItem;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTabTest {
    private File folder;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Taken after reset. getAudioFolder creates the folder if it is missing, so files can be
        // written to it at once.
        folder = App.APP.getAudioFolder();
    }

    /**
     * Writes the file's own name as its content, so a renamed file can be checked by reading it
     * back. A positive durationMs also registers the file as media of that length; 0 leaves it
     * unregistered.
     */
    private File audioFile(String name, int durationMs) throws IOException {
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes());
        out.close();
        if (durationMs > 0) {
            TestSupport.addMedia(file, durationMs);
        }
        return file;
    }

    private void startOnAudioTab(final int rows) throws Exception {
        activity = TestSupport.startApp().get();
        TestSupport.selectTab(activity, 1);
        list = (RecyclerView) activity.findViewById(R.id.audio_recyler_view);
        // The list fills asynchronously, so this polls until the adapter exists and holds exactly
        // rows items.
        TestSupport.idleUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
    }

    private TextView row(int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // works only for rows on screen; these tests use at most three.
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Finds a row by its shown title instead of assuming an order. A title that is not found fails
     * the test.
     */
    private int rowOf(String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(i, R.id.audio_title_text_view).getText().toString().equals(title)) {
                return i;
            }
        }
        throw new AssertionError("No row " + title);
    }

    @Test
    public void listsMp3FilesWithTheirDurationsAndReloadsWhenAConversionIsDone() throws Exception {
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s and shows as 01:02:05.
        audioFile("song.mp3", 3725000);
        audioFile("broken.mp3", 0);
        audioFile("notes.txt", 0);
        audioFile("upper.MP3", 1000);
        // Two rows are expected: broken.mp3 is listed even without a media entry, while notes.txt
        // and upper.MP3 are left out, so the .mp3 match is case-sensitive.
        startOnAudioTab(2);

        assertEquals("01:02:05", row(rowOf("song.mp3"), R.id.audio_duration_text_view).getText().toString());
        assertEquals("Unsupported format", row(rowOf("broken.mp3"), R.id.audio_duration_text_view).getText().toString());
        // The service holds the same items as the rows, so the player steps through what the list
        // shows.
        assertEquals(2, MediaService.INSTANCE.getAudioItemList().size());
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
        // A tap on the list itself, outside the rows, does nothing.
        list.performClick();

        audioFile("new.mp3", 1000);
        // A SUCCEED MessageEvent makes the tab reload from disk; the new file brings the count
        // from 2 to 3.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.SUCCEED));
        TestSupport.idleUntil("the reload", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, MediaService.INSTANCE.getAudioItemList().size());
    }

    @Test
    public void playsTheChosenFileAndMovesThroughTheList() throws Exception {
        audioFile("a.mp3", 1000);
        audioFile("b.mp3", 1000);
        audioFile("c.mp3", 1000);
        startOnAudioTab(3);
        List<AudioItem> items = MediaService.INSTANCE.getAudioItemList();

        // Action 0 on a row plays its item and moves the pager to the player page, index 2. The
        // row is found by the item's title, so the list order and the service order need not
        // match.
        TestSupport.chooseAction(list, rowOf(items.get(1).getTitle()), 0);
        TestSupport.idle();
        assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        TextView title = (TextView) activity.findViewById(R.id.player_title);
        ShadowMediaPlayer player = shadowOf(MediaService.INSTANCE.getPlayer());
        assertPlaying(player, items.get(1), title);

        activity.findViewById(R.id.next_button).performClick();
        assertPlaying(player, items.get(2), title);
        // The end of a file starts the next one; after the last comes the first.
        player.invokeCompletionListener();
        TestSupport.idle();
        assertPlaying(player, items.get(0), title);
        // Before the first there is nothing: the first keeps playing.
        activity.findViewById(R.id.previous_button).performClick();
        assertPlaying(player, items.get(0), title);

        // Play/pause toggles between PAUSED and STARTED, and stop leaves the player STOPPED.
        activity.findViewById(R.id.play_pause_button).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        activity.findViewById(R.id.play_pause_button).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        activity.findViewById(R.id.stop_button).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());

        SeekBar volume = (SeekBar) activity.findViewById(R.id.volume_seek_bar);
        AudioManager audioManager = (AudioManager) App.APP.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        // Moving the bar writes straight through to the music stream's volume.
        volume.setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static void assertPlaying(ShadowMediaPlayer player, AudioItem item, TextView title) {
        assertEquals(DataSource.toDataSource(item.getPath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The player title leaves out ".mp3", while list rows show the full file name.
        assertEquals(item.getTitle().replace(".mp3", ""), title.getText().toString());
    }

    @Test
    public void aFileThatCannotBePlayedShowsAToast() throws Exception {
        File file = audioFile("bad.mp3", 1000);
        // Makes the shadow player throw an IOException when this path is set as its data source,
        // which drives PlayerFragment into its toast branch.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("bad"));
        startOnAudioTab(1);

        TestSupport.chooseAction(list, 0, 0);
        assertEquals("Cannot play file: " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensTheFileInAnotherApp() throws Exception {
        File file = audioFile("song.mp3", 1000);
        startOnAudioTab(1);

        TestSupport.chooseAction(list, 0, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(file), intent.getData());
        assertEquals("audio/*", intent.getType());
    }

    @Test
    public void renamesTheFileUnlessTheNameIsTheSame() throws Exception {
        File file = audioFile("song.mp3", 1000);
        startOnAudioTab(1);

        // "SONG" differs from the current name only in case, so the file is expected to stay and
        // the row to keep "song.mp3".
        rename("SONG");
        assertTrue(file.exists());
        assertEquals("song.mp3", row(0, R.id.audio_title_text_view).getText().toString());

        // A real rename: the content moves to tune.mp3, ".mp3" is added to the typed name, and the
        // old file is gone.
        rename("tune");
        assertFalse(file.exists());
        assertEquals("song.mp3", new String(java.nio.file.Files.readAllBytes(new File(folder, "tune.mp3").toPath())));
        assertEquals("tune.mp3", row(0, R.id.audio_title_text_view).getText().toString());

        // "tune.mp3.mp3" shows as "tune"; "tune.mp3" names the same file, which stays as it is.
        rename("tune.mp3");
        rename("tune.mp3");
        // After the two renames the content is still that of the first file.
        assertEquals("song.mp3", new String(java.nio.file.Files.readAllBytes(new File(folder, "tune.mp3.mp3").toPath())));
    }

    /**
     * Action 2 opens a dialog whose field starts as the row title without ".mp3". The positive
     * button applies newName, and idle lets the list refresh.
     */
    private void rename(String newName) {
        TestSupport.chooseAction(list, 0, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.name_edit_text);
        assertEquals(row(0, R.id.audio_title_text_view).getText().toString().replace(".mp3", ""), name.getText().toString());
        name.setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void deletesTheFile() throws Exception {
        File file = audioFile("song.mp3", 1000);
        audioFile("other.mp3", 1000);
        startOnAudioTab(2);

        // Action 3 deletes the file and drops its row at once; the test waits for no reload.
        TestSupport.chooseAction(list, rowOf("song.mp3"), 3);
        assertFalse(file.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("other.mp3", row(0, R.id.audio_title_text_view).getText().toString());
    }

    @Test
    public void sharesTheFile() throws Exception {
        File file = audioFile("song.mp3", 1000);
        startOnAudioTab(1);

        // Action 4 puts an ACTION_SEND of type audio/mpeg, with the file URI as EXTRA_STREAM,
        // inside a chooser.
        TestSupport.chooseAction(list, 0, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/mpeg", share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

/*
 * Robolectric tests for the settings page, tab 3: the folder setting and the rate, share and
 * more-apps entries. setUp resets TestSupport, starts the app and selects the tab, so every test
 * begins on that page. The folder tests run the real directory chooser with the request
 * MainActivity started, click one of its buttons, and feed its result back to MainActivity. The
 * other tests click an entry and inspect the intent it started.
 */
package com.dranofen.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranofen.app.App;
import com.dranofen.app.MessageEvent;
import com.dranofen.mp3converter.activity.MainActivity;

import de.greenrobot.event.EventBus;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    /**
     * The web page for this package in the store. Share sends it as text, and rate falls back to
     * it.
     */
    private static final String STORE_LINK = "http://play.google.com/store/apps/details?id=com.dranofen.mp3converter";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = TestSupport.startApp().get();
        TestSupport.selectTab(activity, 3);
    }

    private TextView folderDescription() {
        return (TextView) activity.findViewById(R.id.folder_setting).findViewById(R.id.setting_description);
    }

    /** Taps the folder setting and answers in the chooser with the given button. */
    private void chooseFolder(int button) {
        activity.findViewById(R.id.folder_setting).performClick();
        // The request is kept so that receiveResult below can send the answer back to the same
        // request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DirectoryChooserActivity.class.getName(), request.getComponent().getClassName());
        // setup() takes the chooser through create, start and resume, so its buttons exist before
        // one is clicked.
        Activity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, request).setup().get();
        chooser.findViewById(button).performClick();
        ShadowActivity shadowChooser = shadowOf(chooser);
        // Passes the chooser's result code and intent to MainActivity the way onActivityResult
        // would.
        shadowOf(activity).receiveResult(request, shadowChooser.getResultCode(), shadowChooser.getResultIntent());
        TestSupport.idle();
    }

    @Test
    public void aChosenFolderIsStoredShownAndUsedForAudio() throws Exception {
        // Before any choice the default is shown: MP3Converter under the external storage path.
        assertEquals("/mnt/sdcard/MP3Converter", folderDescription().getText().toString());

        chooseFolder(net.rdrei.android.dirchooser.R.id.btnConfirm);
        final File chosen = App.APP.getAudioFolder();
        // A confirmed choice is stored under saved_folder, and getAudioFolder then returns it.
        assertEquals(chosen.getAbsolutePath(), App.APP.getString("saved_folder", null));
        assertEquals(chosen.getAbsolutePath(), folderDescription().getText().toString());

        // A file in the chosen folder, followed by a SUCCEED event, must reach the audio list,
        // which shows that the audio tab reads the new folder.
        new File(chosen, "song.mp3").createNewFile();
        EventBus.getDefault().post(new MessageEvent(MessageEvent.SUCCEED));
        RecyclerView audioList = (RecyclerView) activity.findViewById(R.id.audio_recyler_view);
        TestSupport.idleUntil("the chosen folder's audio", () -> audioList.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aCancelledChooserChangesNothing() {
        chooseFolder(net.rdrei.android.dirchooser.R.id.btnCancel);
        // Cancel stores nothing: saved_folder stays unset and the default is still shown.
        assertNull(App.APP.getString("saved_folder", null));
        assertEquals("/mnt/sdcard/MP3Converter", folderDescription().getText().toString());
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStoreWebPage() {
        View rate = activity.findViewById(R.id.rate_setting);
        assertEquals("Rate us", ((TextView) rate.findViewById(R.id.setting_name)).getText().toString());
        assertEquals("Rate this app in the store",
                ((TextView) rate.findViewById(R.id.setting_description)).getText().toString());
        assertNotNull(((ImageView) rate.findViewById(R.id.setting_icon)).getDrawable());

        // Activity checks are off at this point, so the market link is started as it is.
        activity.findViewById(R.id.rate_setting).performClick();
        assertEquals(Uri.parse("market://details?id=com.dranofen.mp3converter"),
                shadowOf(activity).getNextStartedActivity().getData());

        // With no store app only a browser can take the link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checks on, an intent that no activity handles fails, as on a device without the
        // store app. Only the web link has a handler, so rate must fall back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rate_setting).performClick();
        assertEquals(Uri.parse(STORE_LINK), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareSendsTheStoreLink() {
        // Share puts an ACTION_SEND of type text/plain, carrying the store link, inside a chooser.
        activity.findViewById(R.id.share_setting).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        // More apps starts ACTION_VIEW on the developer's store page.
        activity.findViewById(R.id.more_app_setting).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example.Developer"), intent.getData());
    }
}

/*
 * Hosts a four-page tabbed screen (videos, audio, player, about/settings) and starts video-to-MP3
 * conversions from the UI. The ViewPager and the MaterialTabHost are kept in step by each other's
 * listeners. Conversion requests arrive either from fragments through onFragmentInteraction or as
 * VideoEvent posts, and both start AudioConverterService with the same action and extras.
 * Progress, results, share and play requests come back as MessageEvent posts handled on the main
 * thread, so the activity must be registered with EventBus; onStart registers it and onStop
 * unregisters it. Banner and interstitial ads are loaded in onCreate, and interstitials are shown
 * after success, on request, and on every second opening of the audio tab.
 */
package com.dranofen.mp3converter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dranofen.app.Log;
import com.dranofen.app.MessageEvent;
import com.dranofen.app.Notify;
import com.dranofen.mp3converter.R;
import com.dranofen.mp3converter.event.VideoEvent;
import com.dranofen.mp3converter.fragment.AboutFragment;
import com.dranofen.mp3converter.fragment.AudioFragment;
import com.dranofen.mp3converter.fragment.IFragmentInteraction;
import com.dranofen.mp3converter.fragment.PlayerFragment;
import com.dranofen.mp3converter.fragment.VideoFragment;
import com.dranofen.mp3converter.service.AudioConverterService;

import de.greenrobot.event.EventBus;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.io.File;

public class MainActivity extends ActionBarActivity implements IFragmentInteraction, MaterialTabListener {

    /**
     * Supplies the four pages; its getCount also bounds the tab-building loop in onCreate.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    private MaterialTabHost tabHost;
    private ViewPager mViewPager;

    private Toolbar toolbar;
    private InterstitialAd mInterstitialAd;

    /**
     * Progress dialog for a running conversion; every use first checks that it is non-null and
     * showing, so while it is null those steps are simply skipped.
     */
    private AlertDialog convertingDialog;
    /**
     * Static, so the count of audio-tab openings outlives a recreated activity in the same
     * process; onTabSelected uses it to decide when the AppLovin interstitial is tried.
     */
    private static int numberOfTimeAudioTabOpen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The starting title matches page 0, the videos page.
        toolbar.setTitle(getString(R.string.videos));

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        // A swipe moves the tab highlight and the title here, while a tab tap moves the pager in
        // onTabSelected, so the two stay in step either way. Title mapping: 0 videos, 1 audio, 2
        // player, any other position settings.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
                switch (position) {
                    case 0:
                        toolbar.setTitle(R.string.videos);
                        break;
                    case 1:
                        toolbar.setTitle(R.string.audio);
                        break;
                    case 2:
                        toolbar.setTitle(R.string.music_player);
                        break;
                    default:
                        toolbar.setTitle(R.string.settings);
                        break;

                }

            }
        });

        // Adds one tab per adapter page in page order, so tab i and pager item i refer to the same
        // fragment; getIcon uses the same position mapping.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            tabHost.addTab(tabHost.newTab()
                    .setIcon(getIcon(i))
                    .setTabListener(this));
        }

        setupAds();
        // mInterstitialAd is created here, before onStart registers for events, so the SUCCEED and
        // SHOW_FULL_ADS branches can call isLoaded on it without a null check.
        setupFullScreenAds();

    }

    private void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);


        // Devices listed with addTestDevice receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("63F567A3CC03FC54A979FE4DD87A278E")
                .addTestDevice("00CB0F60D7B034D91660D7C0C69E1995")
                .build();
        mAdView.loadAd(adRequest);
    }

    private void setupFullScreenAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fullscreen_ad_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading again on close means a new ad can be ready for the next show() call.
                requestNewInterstitial();
            }
        });

        // The first load; later loads happen only after an ad has been closed.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("63F567A3CC03FC54A979FE4DD87A278E")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the videos title each time the activity becomes visible.
        toolbar.setTitle(R.string.videos);

        // Asks the FFmpeg library to load its binary on every start. All four callbacks are empty,
        // so neither success nor failure is acted on here; only an unsupported device is logged.
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            Log.i("Your device is not supported.");
        }

        // Registered only while the activity is started, and onStop unregisters it, so the
        // MessageEvent and VideoEvent handlers do not run while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Log.i("MainActivity stopped");

        // If the conversion dialog is still open when the user leaves, the service's static flag
        // marks the conversion as running in the background, a Notify is sent with no extra, and
        // the dialog is dismissed.
        if (convertingDialog != null && convertingDialog.isShowing()) {

            AudioConverterService.backgroundClicked = true;

            new Notify(null).notifyUser();

            convertingDialog.dismiss();
        }

    }


    /**
     * Dispatches on eventCode and runs on the main thread, so every branch may touch views and
     * show toasts. START sets background mode and notifies with the event's extra. Progress and
     * FINISH act only on a visible convertingDialog. SUCCEED and SHOW_FULL_ADS show the
     * interstitial only if one has finished loading.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.eventCode == MessageEvent.START) {
            AudioConverterService.backgroundClicked = true;

            new Notify(event.extra).notifyUser();

            Toast.makeText(MainActivity.this, "Converting video", Toast.LENGTH_SHORT).show();
        } else if (event.eventCode == MessageEvent.CONVERTING_PROGRESS_UPDATE) {
            if (convertingDialog != null && convertingDialog.isShowing()) {
                ProgressBar prg = (ProgressBar) convertingDialog.findViewById(R.id.progressBar);
                if (prg != null) {
                    prg.setProgress(event.extraInteger);
                } else {
                    Log.i("Progress bar is null");
                }
            }
        } else if (event.eventCode == MessageEvent.FINISH) {
            if (convertingDialog != null && convertingDialog.isShowing()) {
                convertingDialog.dismiss();
            }

        } else if (event.eventCode == MessageEvent.SUCCEED) {
            Toast.makeText(MainActivity.this, R.string.done, Toast.LENGTH_SHORT).show();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } else if (event.eventCode == MessageEvent.ALREADY_RUNNING) {
            Toast.makeText(MainActivity.this, R.string.failed_already_run, Toast.LENGTH_SHORT).show();
        } else if (event.eventCode == MessageEvent.FAILURE) {
            Toast.makeText(MainActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
        } else if (event.eventCode == MessageEvent.ON_SHARE) {
            showShareDialog(event.extra);
        } else if (event.eventCode == MessageEvent.GO_PLAY) {
            // The static fields are set before the page switch, so they already hold the path by
            // the time page 2 is selected.
            PlayerFragment._isFromMusicFragment = true;
            PlayerFragment.currentURL = event.extra;
            Log.i("Send request to play mp3 file: " + PlayerFragment.currentURL);
            // Index 2 is the player page in both the tab order and the adapter.
            tabHost.setSelectedNavigationItem(2);
            mViewPager.setCurrentItem(2);
        } else if (event.eventCode == MessageEvent.SHOW_FULL_ADS) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

    }

    public void showShareDialog(String filePath) {
        File file = new File(filePath);

        Uri uri = Uri.fromFile(file);
        //create a new intent
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("audio/mpeg");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.shared_by)));


    }

    @Override
    public void onFragmentInteraction(String name, String filePath) {
        // Builds the same converter intent as onEventMainThread(VideoEvent): name goes in
        // EXTRA_NAME and the source path in EXTRA_FILE_PATH.
        Intent intent = new Intent(MainActivity.this, AudioConverterService.class);
        intent.setAction(AudioConverterService.ACTION_CONVERTER);
        intent.putExtra(AudioConverterService.EXTRA_NAME, name);
        intent.putExtra(AudioConverterService.EXTRA_FILE_PATH, filePath);
        startService(intent);
    }


    /**
     * Returns the tab icon for each position in the same order as the adapter; any position other
     * than 0 to 3 falls back to the video icon.
     */
    private Drawable getIcon(int position) {
        Drawable drawable;
        switch (position) {
            case 0:
                drawable = getResources().getDrawable(R.drawable.ic_videocam_inactive_48dp);
                break;
            case 1:
                drawable = getResources().getDrawable(R.drawable.ic_queue_music_white_48dp);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.ic_play_circle_outline_white_48dp);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.ic_settings_white_48dp);
                break;


            default:
                drawable = getResources().getDrawable(R.drawable.ic_videocam_inactive_48dp);
                break;
        }
        return drawable;
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // A tab tap moves the pager to the same index.
        mViewPager.setCurrentItem(tab.getPosition());

        if (tab.getPosition() == 1) {
            Log.i("Music tab selected");

            // The count goes up on each selection of the audio tab at position 1.
            numberOfTimeAudioTabOpen++;

            // The ad is tried only on even counts. For example, the 2nd, 4th and 6th openings try
            // it, and the 1st and 3rd do not. When no ad is ready, only a log line is written.
            if (numberOfTimeAudioTabOpen % 2 == 0) {
                if (AppLovinInterstitialAd.isAdReadyToDisplay(MainActivity.this)) {
                    AppLovinInterstitialAd.show(MainActivity.this);
                } else {
                    Log.i("No ad is available now.");
                }
            }



        }

        // Uses the same title mapping as onPageSelected.
        switch (tab.getPosition()) {
            case 0:
                toolbar.setTitle(R.string.videos);
                break;
            case 1:
                toolbar.setTitle(R.string.audio);
                break;
            case 2:
                toolbar.setTitle(R.string.music_player);
                break;
            default:
                toolbar.setTitle(R.string.settings);
                break;

        }
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }

    /**
     * getItem builds a new fragment on each call. As a FragmentStatePagerAdapter it may destroy
     * off-screen fragments and keep only their saved state, so any data a page needs must survive
     * that re-creation.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Positions 0 to 2 map to the video, audio and player fragments; every other position
            // gets the about fragment.
            switch (position) {
                case 0:
                    fragment = new VideoFragment();
                    break;
                case 1:
                    fragment = new AudioFragment();
                    break;
                case 2:
                    fragment = new PlayerFragment();
                    break;
                default:
                    fragment = new AboutFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the four positions handled by getItem, getIcon and both title switches.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Hello";
        }
    }

    /**
     * Starts the converter service for a video posted on the bus, putting its title in EXTRA_NAME
     * and its path in EXTRA_FILE_PATH.
     */
    public void onEventMainThread(VideoEvent videoEvent) {
        Intent intent = new Intent(this, AudioConverterService.class);
        intent.setAction(AudioConverterService.ACTION_CONVERTER);
        intent.putExtra(AudioConverterService.EXTRA_NAME, videoEvent.title);
        intent.putExtra(AudioConverterService.EXTRA_FILE_PATH, videoEvent.path);
        startService(intent);
    }
}

package com.dranofen.app;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The application: App.APP is set in onCreate, before the player is made. Settings live in the
 * default SharedPreferences.
 */
public class App extends Application {

    public static App APP;

    @Override
    public void onCreate() {
        super.onCreate();
        APP = this;
        MediaService.init();
    }

    public String getString(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultValue);
    }

    public void set(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).apply();
    }

    /**
     * The folder chosen in the settings ("saved_folder"), by default MP3Converter on the external
     * storage; made when missing.
     */
    public File getAudioFolder() {
        File defaultFolder = new File(Environment.getExternalStorageDirectory(), "MP3Converter");
        File folder = new File(getString("saved_folder", defaultFolder.getAbsolutePath()));
        folder.mkdirs();
        return folder;
    }

    public File getCacheFile(String name) {
        return new File(getCacheDir(), name);
    }
}

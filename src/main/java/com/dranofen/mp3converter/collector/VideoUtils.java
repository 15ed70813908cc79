package com.dranofen.mp3converter.collector;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.dranofen.app.App;
import com.dranofen.app.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Video thumbnails, cached in the app's cache folder under the MD5 of the video's path.
 */
public class VideoUtils {

    /**
     * Lowercase hex, 32 characters.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isCache(String name) {
        return App.APP.getCacheFile(name).exists();
    }

    /**
     * Makes the video's thumbnail off the calling thread and writes it to the cache, so the next
     * query or bind finds it. No thumbnail, no file.
     */
    public static void generateThumbnailAsync(final String path) {
        new Thread(new Runnable() {
            public void run() {
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                if (thumbnail == null) {
                    Log.i("No thumbnail for " + path);
                    return;
                }
                try {
                    OutputStream out = new FileOutputStream(App.APP.getCacheFile(md5(path)));
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    Log.e("Cannot cache the thumbnail of " + path);
                }
            }
        }).start();
    }
}

/*
 * Shows one progress notification for a conversion and keeps it updated from MessageEvents on the
 * default EventBus. The constructor registers the object, and notifyUser must then build and post
 * the notification before any event arrives, because onEvent uses the builder it creates. Progress
 * events move the bar. A finish event swaps the bar for the result text, adds a sound and
 * auto-cancel, and unregisters the object. Failure and already-running events show a failure text.
 * Each update reposts under the same fixed id, so the notification is replaced in place.
 */
package com.dranofen.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.dranofen.mp3converter.R;
import com.dranofen.mp3converter.activity.MainActivity;

import de.greenrobot.event.EventBus;

public class Notify {

    /**
     * One fixed id for every post, so each update replaces the earlier notification instead of
     * adding another.
     */
    private int mId = 12123;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private String title;

    private Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    public Notify(String title) {
        EventBus.getDefault().register(this);
        this.title = title;
        mNotificationManager = (NotificationManager) App.APP.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Other codes just repost the notification unchanged. Failure keeps the object registered, so
     * later events still update it.
     */
    public void onEvent(MessageEvent e) {
        Log.i("Event received ==> event code %d, extra = %s", e.eventCode, e.extra);
        if (e.eventCode == MessageEvent.CONVERTING_PROGRESS_UPDATE) {
            // The bar is out of 100, and extraInteger carries the percent that Utils.copyFile
            // posts.
            mBuilder.setProgress(100,e.extraInteger,false);
        } else if (e.eventCode == MessageEvent.FINISH) {
            mBuilder.setContentText(e.extra).setProgress(0,0,false).setOngoing(false);
            mBuilder.setSound(soundUri).setAutoCancel(true);
            EventBus.getDefault().unregister(this);
        } else if (e.eventCode == MessageEvent.FAILURE || e.eventCode == MessageEvent.ALREADY_RUNNING) {
            mBuilder.setContentText(App.APP.getString(R.string.converted_failed))
                    .setProgress(0, 0, false).setOngoing(false);
        }

        mNotificationManager.notify(mId, mBuilder.build());
    }

    public void notifyUser() {
        mBuilder = new NotificationCompat.Builder(App.APP.getApplicationContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setOngoing(true)
                .setProgress(100, 0, false)
                .setContentTitle("MP3 Converter")
                .setContentText(App.APP.getString(R.string.converting));
        // A tap opens MainActivity with its declared parent stack beneath it, so Back goes to the
        // parent screen.
        Intent resultIntent = new Intent(App.APP.getApplicationContext(), MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(App.APP.getApplicationContext());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager.notify(mId, mBuilder.build());
    }

}

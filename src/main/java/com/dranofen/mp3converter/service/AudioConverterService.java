/*
 * Extracts the audio track of a given file into the app's audio folder with FFmpeg, reporting each
 * stage as a MessageEvent on the default EventBus. onHandleIntent accepts only the converter
 * action, posts START and passes the path and name extras to handleActionConverter, which builds
 * the target path and calls convert. convert copies the input to a temp file, runs FFmpeg on the
 * copy and lets the response handler move the result into place or post FAILURE. The public static
 * flags can be set from outside the service: shouldCancel makes a success discard its output, and
 * backgroundClicked asks for an extra FINISH event.
 */
package com.dranofen.mp3converter.service;

import android.app.IntentService;
import android.content.Intent;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.dranofen.app.App;
import com.dranofen.app.Log;
import com.dranofen.app.MessageEvent;
import com.dranofen.app.Utils;
import com.dranofen.mp3converter.R;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioConverterService extends IntentService {

    public static final String ACTION_CONVERTER = "com.dranofen.mp3converter.action.converter";
    /**
     * Absolute path of the source file to read.
     */
    public static final String EXTRA_FILE_PATH = "com.dranofen.mp3converter.extra.URL";
    /**
     * Base name of the result; ".mp3" is appended in handleActionConverter.
     */
    public static final String EXTRA_NAME = "com.dranofen.mp3converter.extra.NAME";

    /**
     * Checked in onSuccess and reset there and in onFinish, so one cancel request covers only the
     * run that is current when it is read.
     */
    public static volatile boolean shouldCancel = false;
    /**
     * Consumed by one successful run, which posts FINISH and clears the flag; failures leave it
     * set.
     */
    public static volatile boolean backgroundClicked = false;

    public AudioConverterService() {
        super("AudioConverterService");
    }

    /**
     * A null intent or any other action does nothing; START is posted before the extras are read
     * or the conversion begins.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CONVERTER.equals(action)) {
                Log.i("Handle action converter");
                EventBus.getDefault().post(new MessageEvent(MessageEvent.START));
                final String filepath = intent.getStringExtra(EXTRA_FILE_PATH);
                final String name = intent.getStringExtra(EXTRA_NAME);
                handleActionConverter(filepath, name);
            }
        }
    }

    private void handleActionConverter(String filePath, String name) {
        // For example, name "song" gives song.mp3 in App.APP.getAudioFolder(); a null name
        // concatenates to "null.mp3".
        File outputFile = new File(App.APP.getAudioFolder(), name + ".mp3");
        convert(filePath, outputFile.getAbsolutePath());
    }

    private void convert(String inputFilePath, final String outputFilePath) {
        Log.i("Start convert %s to %s", inputFilePath, outputFilePath);
        File tempFolder = getExternalFilesDir("temp");
        // The temp name is "temp_" plus the current milliseconds, so FFmpeg reads a private copy
        // and the source file is never changed or deleted.
        final File videoTempFile = new File(tempFolder, "temp_" + System.currentTimeMillis());
        Utils.copyFile(inputFilePath, videoTempFile.getAbsolutePath());

        final File audiotempFile = new File(tempFolder, videoTempFile.getName() + "_audio.mp4");
        // The output is named after this run's input copy, so no other run's output is touched;
        // any leftover file is removed first, as the command has no -y flag to overwrite it.
        audiotempFile.delete();

        // -vn drops the video stream and -acodec copy writes the audio stream without re-encoding.
        String cmd = String.format("-i %s -vn -acodec copy %s", videoTempFile.getAbsoluteFile(),
                audiotempFile.getAbsoluteFile());
        Log.i("Mp3 convert command: %s", cmd);
        FFmpeg ffmpeg = FFmpeg.getInstance(AudioConverterService.this);

        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.i("Convert on start");
                }

                @Override
                public void onProgress(String message) {
                    Log.i("Convert progress: %s", message);
                }

                @Override
                public void onFailure(String message) {
                    Log.i("Convert failed: %s", message);
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.FAILURE));

                }

                @Override
                public void onSuccess(String message) {
                    Log.i("Convert succeeded: %s", message);
                    // A cancel that arrives before success leaves the output in the temp folder,
                    // where onFinish deletes it.
                    if (!shouldCancel) {
                        Utils.moveFile(audiotempFile.getAbsolutePath(), outputFilePath);
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.SUCCEED));
                        if (backgroundClicked) {
                            Log.i("Post percent event by event bus");
                            MessageEvent event = new MessageEvent(MessageEvent.FINISH);
                            // The converted_file string resource is filled with the output file's
                            // name for the FINISH message.
                            event.extra = String.format(getString(R.string.converted_file), Utils.getFileName(outputFilePath));
                            EventBus.getDefault().post(event);
                            backgroundClicked = false;
                        }
                    } else {
                        Log.i("Cancel has been set, do not need to copy");
                        shouldCancel = false;
                    }
                }

                @Override
                public void onFinish() {
                    Log.i("Convert finish, post finish event");
                    // Runs after either success or failure, so the input copy, any output left in
                    // the temp folder and the cancel flag are cleared in both cases.
                    videoTempFile.delete();
                    audiotempFile.delete();
                    shouldCancel = false;
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            videoTempFile.delete();
            EventBus.getDefault().post(new MessageEvent(MessageEvent.ALREADY_RUNNING));
            Log.i("FFmpeg already running");
        }
    }
}

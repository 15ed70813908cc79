// Stand-in for the libffmpeg wrapper (com.writingminds:FFmpegAndroid), whose ffmpeg binaries are
// built for Android devices and can't run on this host: it hands each command to the machine's
// own ffmpeg (Debian's package) in a process. One command runs at a time; execute returns at once
// and reports on the main thread: onStart, onProgress for each line ffmpeg prints, then onSuccess
// or onFailure by its exit status with all it printed, then onFinish.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;

    private volatile boolean running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * In this stub the handler hears onStart, onSuccess and onFinish before loadBinary returns,
     * and nothing is copied. The library instead loads its device binary in a background task and
     * reports later, on the main thread.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (findBinary() == null) {
            throw new FFmpegNotSupportedException("No " + BINARY + " on the PATH");
        }
        handler.onStart();
        handler.onSuccess();
        handler.onFinish();
    }

    public void execute(String cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("An FFmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add(BINARY);
        command.addAll(Arrays.asList(cmd.split(" ")));
        final Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            public void run() {
                final StringBuilder output = new StringBuilder();
                boolean succeeded;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainThread.post(new Runnable() {
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    succeeded = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                    succeeded = false;
                }
                final boolean success = succeeded;
                mainThread.post(new Runnable() {
                    public void run() {
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                        running = false;
                    }
                });
            }
        }).start();
    }

    private static File findBinary() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            File file = new File(dir, BINARY);
            if (file.canExecute()) {
                return file;
            }
        }
        return null;
    }
}

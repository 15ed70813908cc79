/*
 * Static helpers for formatting durations, opening files in other apps, and copying, moving and
 * renaming files on local storage. copyFile copies in fixed-size buffers and posts
 * CONVERTING_PROGRESS_UPDATE events on the default EventBus at each whole-percent step, which
 * Notify turns into a progress bar. moveFile copies and then deletes the source, and renameFile is
 * built on moveFile. The copy and move helpers log errors and swallow them instead of throwing, so
 * callers learn of a failure only by checking the file system.
 */
package com.dranofen.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Zero is treated as unknown and gives "Unsupported format" instead of 00:00:00. For example,
     * 3725000 ms is 3725 s: 5 seconds, 62 minutes and 1 hour, and 62 - 60 leaves 2 minutes, so
     * "01:02:05".
     */
    public static String convertToTimeString(long time_value_in_ms) {
        String format;
        if (time_value_in_ms == 0) {
            format = "Unsupported format";
        } else {
            long time_value_in_seconds = time_value_in_ms / 1000;
            int seconds = (int) time_value_in_seconds % 60;
            int minutes = (int) time_value_in_seconds / 60;
            int hours = (int) (time_value_in_seconds / 3600);
            minutes = minutes - hours * 60;
            format = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return format;
    }

    public static void openVideoFile(String filePath, Context ctx) {
        openFile(filePath, "video/*", ctx);
    }

    public static void openAudioFile(String filePath, Context ctx) {
        openFile(filePath, "audio/*", ctx);
    }

    /**
     * Asks the system to show the file with the given MIME type; startActivity throws when no app
     * can handle it.
     */
    public static void openFile(String filePath, String mimeType, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
        context.startActivity(intent);
    }

    public static String renameFile(String inputFilePath, String newName) {
        // Keeps the directory: "/a/b/x.mp3" and "y.mp3" give "/a/b/y.mp3"; with no slash the
        // result is just newName. The old path is returned when the file is still there, as
        // after a move that logged an error.
        String newFilePath = inputFilePath.substring(0, inputFilePath.lastIndexOf('/') + 1) + newName;
        moveFile(inputFilePath, newFilePath);
        return new File(inputFilePath).exists() ? inputFilePath : newFilePath;
    }


    /**
     * Copies, then deletes the source only after the output is closed; errors are logged, never
     * thrown. A file moved onto its own path stays as it is.
     */
    public static void moveFile(String inputFilePath, String outputFilePath) {
        // Without this check, opening the output stream would truncate the very file being read.
        if (inputFilePath.equals(outputFilePath)) {
            return;
        }

        try (InputStream in = new FileInputStream(inputFilePath);
             OutputStream out = new FileOutputStream(outputFilePath)) {

            // read returns -1 only at the end of the stream, and write copies only the bytes this
            // read returned.
            byte[] buffer = new byte[8096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Closed explicitly before the delete; try-with-resources closes both streams again,
            // and a second close does no harm.
            in.close();

            // write the output file
            out.flush();
            out.close();

            // delete the original file
            new File(inputFilePath).delete();

            Log.i("Move file %s to %s done.", inputFilePath, outputFilePath);

        } catch (FileNotFoundException fnfe1) {
            // A missing source or an output that cannot be opened lands here, so nothing is
            // deleted.
            Log.e("File not found exception: ");
            fnfe1.printStackTrace();
        } catch (Exception e) {
            Log.e("Exception ex");
            e.printStackTrace();
        }

    }

    public static void copyFile(String inputFilePath, String outputFilePath) {

        try (InputStream in = new FileInputStream(inputFilePath);
             OutputStream out = new FileOutputStream(outputFilePath)) {
            long start = System.currentTimeMillis();

            long bytesCopied = 0;
            int percentCompleted = 0;
            // Inflated by 2% so the percentage stays below 100 while copying: a 1000-byte file
            // gives a divisor of 1020 and ends at 98. An empty source never enters the loop, so a
            // zero divisor is never used.
            long totalSize = (long) (new File(inputFilePath).length() * 1.02);
            byte[] buffer = new byte[8096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                int temp = percentCompleted;
                bytesCopied += read;
                percentCompleted = (int) ((bytesCopied * 100.0f) / totalSize);
                // Posts only when the whole percent has risen since the previous chunk, so one
                // large jump posts a single event.
                if (percentCompleted - temp >= 1) {
                    Log.i("Percent increase 1, updating...");
                    MessageEvent event = new MessageEvent(MessageEvent.CONVERTING_PROGRESS_UPDATE);
                    event.extraInteger = percentCompleted;
                    EventBus.getDefault().post(event);
                }
            }
            in.close();

            // write the output file
            out.flush();
            out.close();

            long totalTime = System.currentTimeMillis() - start;
            // Elapsed time is cut to whole seconds, so copies under a second log 0.
            Log.i(String.format("Copy file %s to %s done, total in seconds: %d.", inputFilePath, outputFilePath, (totalTime) / 1000));

        }  catch (FileNotFoundException fnfe1) {
            Log.e("Copy file: file not found");
            fnfe1.printStackTrace();
        } catch (Exception e) {
            Log.e("Copy file: exception");
            e.printStackTrace();
        }

    }

    public static String getFileName(String filepath) {
        // Returns the part after the last separator, or the whole string when there is none.
        File f = new File(filepath);
        return f.getName();
    }
}

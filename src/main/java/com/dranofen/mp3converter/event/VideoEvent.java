/*
 * A plain message with a video's title and file path, posted on EventBus by VideoListAdapter2.
 */
package com.dranofen.mp3converter.event;

public class VideoEvent {
    public String title;
    public String path;
}

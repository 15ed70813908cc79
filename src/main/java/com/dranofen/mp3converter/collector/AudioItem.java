/*
 * An audio list entry that reuses all of VideoItem's fields and accessors.
 */
package com.dranofen.mp3converter.collector;

public class AudioItem extends VideoItem {
}

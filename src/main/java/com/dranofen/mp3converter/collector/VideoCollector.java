/*
 * Loads the device's external video library from MediaStore into a list of VideoItem, sorted
 * newest-modified first, and keeps the list current through single-file add and remove calls.
 * query replaces the whole list, while addVideoFile and removeVideoFile edit it in place. All
 * three write under the write lock, and getTotalSize and getVideoItemList read under the read
 * lock. An observer set before query is attached to the new cursor, which then stays open until
 * cleanup or the next query. Building items also looks up a cached thumbnail or starts generating
 * one.
 */
package com.dranofen.mp3converter.collector;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dranofen.app.App;
import com.dranofen.app.FutureCallback;
import com.dranofen.app.Log;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VideoCollector {

    private static final Uri mUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri mThumbUri = android.provider.MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    /**
     * createFromCursor reads these columns by array position, mColumns[0] through mColumns[5], so
     * inserting or reordering entries changes which setter receives which column.
     */
    private static final String[] mColumns = {
            MediaStore.Video.Media._ID,             //00
            MediaStore.Video.Media.DATA,            //01
            MediaStore.Video.Media.TITLE,       //02
            MediaStore.Video.Media.DURATION,        //03
            MediaStore.Video.Media.SIZE,            //04
            MediaStore.Video.Media.DATE_MODIFIED,   //05
    };
    private static final String[] mThumbColumns = {
            MediaStore.Video.Thumbnails._ID,        //00
            MediaStore.Video.Thumbnails.DATA,       //01
    };
    private static final String mThumbSelection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";

    /**
     * The lock guards mVideoItemList only; mCursor and isQueryFinished are changed outside it.
     */
    protected ReentrantReadWriteLock mRwl = new ReentrantReadWriteLock();
    protected ReentrantReadWriteLock.ReadLock mRl = mRwl.readLock();
    protected ReentrantReadWriteLock.WriteLock mWl = mRwl.writeLock();

    private Context mContext;
    private Cursor mCursor;
    private List<VideoItem> mVideoItemList;
    private boolean isQueryFinished;
    protected ContentObserver mDataObserver;
    private Collator mCollator = Collator.getInstance(Locale.getDefault());

    public VideoCollector(Context mContext) {
        this.mContext = mContext;
        mCursor = null;
        mVideoItemList = null;
        isQueryFinished = false;
        mDataObserver = null;
    }

    // Newest modification date first
    private Comparator<VideoItem> mVideoComparator = new Comparator<VideoItem>() {

        @Override
        public int compare(VideoItem lhs, VideoItem rhs) {

            int ret;
            // Explicit comparisons are used here rather than subtracting the long dates into an
            // int. For example, comparing dates 200 and 100 gives -1, which places 200 first.
            if (lhs.getDateModified() < rhs.getDateModified()) {
                ret = 1;
            } else if (lhs.getDateModified() > rhs.getDateModified()) {
                ret = -1;
            } else {
                ret = 0;
            }
            return ret;
        }
    };

    /**
     * Runs the whole query on the calling thread. The callback is invoked before isQueryFinished
     * is set back to true, so a callback that checks isQueryFinished still sees false.
     */
    public void query(FutureCallback<Boolean> callback) {
        isQueryFinished = false;

        String selection = null;
        String[] selectionArgs = null;
        // The provider sorts newest first, the same order that mVideoComparator keeps for later
        // additions.
        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
        // Queries all videos. The cursor is held in mCursor until cleanup() or the next query.
        cleanup();
        mCursor = mContext.getContentResolver().query(mUri, mColumns, selection, selectionArgs, sortOrder);

        // Registering on this cursor means the observer hears of changes to this result set only
        // while the cursor stays open.
        if (mDataObserver != null) {
            mCursor.registerContentObserver(mDataObserver);
        }

        mWl.lock();
        try {
            // The old list is replaced as a whole, not merged, and the write lock keeps readers
            // from getting the reference during the swap.
            mVideoItemList = createFromCursor(mCursor);
            // With no observer, closes the cursor as soon as the items are copied, so getCursor()
            // afterwards returns a closed cursor; an observer keeps it open to hear of changes.
            if (mDataObserver == null) {
                cleanup();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }

        callback.onCompleted(null, true);//Default query will always success.

        isQueryFinished = true;
    }

    /**
     * Looks up one video by its exact file path, appends the first match and re-sorts; with no
     * match the list is unchanged. A path already in the list is added again, since existing
     * entries are not checked. The cursor is closed before the lock is taken, so the lock is held
     * only for the list edit.
     */
    public void addVideoFile(String path) {
        isQueryFinished = false;

        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = {path};
        String sortOrder = null;
        Cursor cursor = mContext.getContentResolver().query(mUri, mColumns, selection, selectionArgs, sortOrder);

        List<VideoItem> newItemList = createFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }

        mWl.lock();
        try {
            if (newItemList != null && newItemList.size() > 0) {
                mVideoItemList.add(newItemList.get(0));
                try {
                    Collections.sort(mVideoItemList, mVideoComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }
        isQueryFinished = true;
    }

    public void removeVideoFile(String path) {
        isQueryFinished = false;
        mWl.lock();
        try {
            if (mVideoItemList != null && mVideoItemList.size() > 0) {
                for (int i = 0; i < mVideoItemList.size(); i++) {
                    VideoItem videoItem = mVideoItemList.get(i);

                    if (videoItem.getPath().equals(path)) {
                        Log.i("Removed video item: " + videoItem.getPath());
                        mVideoItemList.remove(i);
                        // Stops after the first match, so at most one entry with this exact path
                        // is removed, and the loop never steps past the element shifted into index
                        // i.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWl.unlock();
        }

        isQueryFinished = true;

    }

    public boolean isQueryFinished() {
        return isQueryFinished;
    }

    /**
     * Sums the SIZE column values (bytes) under the read lock; a collector that has not yet
     * queried has a null list and returns 0.
     */
    public long getTotalSize() {
        long totalSize = 0;
        mRl.lock();
        try {
            if (mVideoItemList != null) {
                for (int i = 0; i < mVideoItemList.size(); i++) {
                    totalSize += mVideoItemList.get(i).getSize();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRl.unlock();
        }
        return totalSize;
    }

    /**
     * Closes the cursor but keeps the reference, so getCursor still returns it afterwards, in the
     * closed state.
     */
    public void cleanup() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Only stores the observer; it takes effect on the next query, which registers it on the new
     * cursor.
     */
    public void registerDataObserver(ContentObserver mObserver) {
        Log.i("VideoCollector, registerContentObserver");
        this.mDataObserver = mObserver;
    }

    /**
     * Clearing the field does not detach the observer from a cursor that is already open. It only
     * stops the next query from registering it, and that query then closes its cursor once the
     * items are read.
     */
    public void unregisterDataObserver() {
        Log.i("VideoCollector, unregisterContentObserver");
        this.mDataObserver = null;
    }

    /**
     * Returns the list object the collector itself edits, not a copy; the read lock is held only
     * while the reference is read.
     */
    public List<VideoItem> getVideoItemList() {
        List<VideoItem> items = null;
        mRl.lock();
        try {
            items = mVideoItemList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRl.unlock();
        }
        return items;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Returns null for a null cursor and an empty list for a cursor with no rows; addVideoFile
     * tells these apart by checking for null and size. Rows are read from the cursor's current
     * position onward, so a fresh cursor is read from its first row.
     */
    public List<VideoItem> createFromCursor(Cursor cursor) {
        List<VideoItem> list = null;
        if (cursor == null) {
            Log.e("cursor is null");
        } else if (cursor.getCount() == 0) {
            Log.e("cursor is empty");
            list = new ArrayList<VideoItem>();
        } else {
            VideoItem item;
            list = new ArrayList<VideoItem>();
            while (cursor.moveToNext()) {
                item = new VideoItem();
                item.setId(cursor.getInt(cursor.getColumnIndex(mColumns[0])));
                item.setPath(cursor.getString(cursor.getColumnIndex(mColumns[1])));
                item.setTitle(cursor.getString(cursor.getColumnIndex(mColumns[2])));
                item.setDuration(cursor.getLong(cursor.getColumnIndex(mColumns[3])));
                item.setSize(cursor.getLong(cursor.getColumnIndex(mColumns[4])));
                item.setDateModified(cursor.getLong(cursor.getColumnIndex(mColumns[5])));
                // Times only the thumbnail lookup or dispatch, for the log line below.
                long start = System.currentTimeMillis();
                // The thumbnail cache is keyed by the MD5 of the path. A cached file is used at
                // once; otherwise generation starts asynchronously and the item is left without a
                // thumbnail for now.
                if (VideoUtils.isCache(VideoUtils.md5(item.getPath()))) {
                    item.setThumbNail((App.APP.getCacheFile(VideoUtils.md5(item.getPath())).getAbsolutePath()));
                } else {
                    VideoUtils.generateThumbnailAsync(item.getPath());
                }

                Log.i("Call generated cost: " + (System.currentTimeMillis() - start));
                list.add(item);
            }
        }

        return list;
    }
}

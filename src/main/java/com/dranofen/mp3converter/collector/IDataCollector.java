/*
 * Declares the query, size, cleanup and content-observer lifecycle for a media collector.
 */
package com.dranofen.mp3converter.collector;

import android.database.ContentObserver;

public interface IDataCollector {
	
	public void query();
	public boolean isQueryFinished();
	public long getTotalSize();
	public void cleanup();
	
	public void registerDataObserver(ContentObserver mObserver);
	public void unregisterDataObserver();
	
}

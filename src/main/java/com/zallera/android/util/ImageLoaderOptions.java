package com.zallera.android.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderOptions {

	private static DisplayImageOptions defatulOptions;
	private static DisplayImageOptions storeDefatulOptions;
	private static DisplayImageOptions productDefatulOptions;
	private static DisplayImageOptions brandDefatulOptions;
	
	/**
	 * Shared default options: memory and disk cache, EXIF-aware, created once.
	 * @return DisplayImageOptions
	 */
	public static DisplayImageOptions getDefaultOptions() {
		if(defatulOptions != null)
			return defatulOptions;
		
		// Zero delay, and resetting the view before each load, keep a reused view from showing its
		// previous image while the next one loads.
		defatulOptions = new DisplayImageOptions.Builder()
		.delayBeforeLoading(0)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true) 
		.cacheOnDisk(true)
		.considerExifParams(true) 
		.build();
		
		return defatulOptions;
	}
	
	/**
	 * Options that show the given drawable for an empty URI or a failed load.
	 * @param resId drawable resource id
	 * @return DisplayImageOptions
	 */
	private static DisplayImageOptions noImageOptions;
	/**
	 * A new options object is built on every call. The static field only keeps the most recent
	 * one, so different resIds never share an instance.
	 */
	public static DisplayImageOptions getOptions(int resId) {
		
		noImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(resId)
		.showImageOnFail(resId)
		.delayBeforeLoading(0)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		return noImageOptions;
	}
	
	
}

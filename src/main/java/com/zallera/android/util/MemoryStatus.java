/*
 * Reports free and total bytes of the data partition and of external storage by multiplying StatFs
 * block counts by block size, and scales byte counts down for display. External figures are read
 * only while storage is mounted; otherwise ERROR (-1) is returned.
 */
package com.zallera.android.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryStatus {
	static final int ERROR = -1;
	
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	
	@SuppressWarnings("deprecation")
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	@SuppressWarnings("deprecation")
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	@SuppressWarnings("deprecation")
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return ERROR;
		}
	}

	@SuppressWarnings("deprecation")
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return ERROR;
		}
	}
	
	/**
	 * Divides by 1024 at most twice and does not report the unit: 5,000,000 becomes 4882 and then
	 * 4, while 500 stays 500.
	 */
	public static Long getSize(long size) {
		Long isize = 0l;
		Long unit = 1024l;
		
		isize = size;

		if(isize >= unit) 
			isize = isize/unit;

		if(isize >= unit) 
			isize = isize/unit;

		return isize;
	}
	
	/**
	 * Scales like getSize, then inserts a comma every three digits from the right: 3,000,000,000
	 * bytes scale to 2861, printed as "2,861".
	 */
	public static String getFormatSize(long size)
	{
		Long isize = 0l;
		Long unit = 1024l;
		
		isize = size;

		if(isize >= unit) 
			isize = isize/unit;

		if(isize >= unit) 
			isize = isize/unit;

		StringBuilder fmtStr = new StringBuilder(Long.toString(isize));
		// idx starts three digits from the end; for "2861" it is 1, which gives "2,861", then it
		// drops to -2 and the loop stops.
		int idx = fmtStr.length() - 3;
		while (idx > 0)
		{
			fmtStr.insert(idx, ',');
			idx -= 3;
		}
		
		return fmtStr.toString();
	}
}

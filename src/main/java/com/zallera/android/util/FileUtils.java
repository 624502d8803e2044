/*
 * Builds timestamped paths in the cache directory, in a "temp" folder under the files directory
 * and in a folder on external storage. It copies files into those folders and deletes files one at
 * a time, shallowly or recursively. Folder helpers create their directory when it is missing.
 * Picture copies are then passed to MediaScannerConnection through MyMediaConnectorClient so the
 * new file gets indexed.
 */
package com.zallera.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * File helper utilities.
 */
public class FileUtils {
	public final static String PICTURE_DIRECTORY = "com.zallera.android";
	/**
	 * Returns true when the path named an existing file; the boolean from delete() is not
	 * consulted, and any exception yields false.
	 */
	public static final boolean deleteFile(String fileName) {
		File file;
		try {
			file = new File(fileName);
			if (file.exists()) {
				file.delete();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Builds "tmp_", then the year minus 1900 and the month plus 1 (Calendar months start at 0),
	 * then two-digit day, hour, minute and second, then unpadded milliseconds.
	 */
	public static String createTempFileName() {
		GregorianCalendar today = new GregorianCalendar();
		return String.format(Locale.KOREAN, "%s%d%02d%02d%02d%02d%02d%d", "tmp_", today.get(Calendar.YEAR) - 1900, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH),
				today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE), today.get(Calendar.SECOND), today.get(Calendar.MILLISECOND));
	}

	public static final String getTmpFileName(Context context) {
		File applicationDirectory;
		applicationDirectory = context.getCacheDir();
		String fileName = "/" + createTempFileName();
		return applicationDirectory.getAbsolutePath() + fileName;
	}

	public static final String getTempFolderFileName(Context context){
		return createTempFolder(context) + "/" + createTempFileName();
	}

	/**
	 * Creates only the last directory level when it is missing, and returns its absolute path.
	 */
	public static final String createTempFolder(Context context){
		String path = context.getFilesDir().getAbsolutePath() + "/temp";
		File temp = new File(path);
		if (!temp.exists())
			temp.mkdir();
		
		return temp.getAbsolutePath();
	}
	
	/**
	 * Removes only plain files directly inside the temp folder; subdirectories remain, and any
	 * failure, including a null listing, is caught and printed.
	 */
	public static final void clearTempFolder(Context context){
		String path = createTempFolder(context);
		try {
			File folder = new File(path); 
			  
			File[] files = folder.listFiles(); 
			
			for(File tempFile : files) { 
				if(tempFile.isFile()) { 
					tempFile.delete(); 
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Copies the source in 1 KB chunks to a new temp-folder name and returns that path, or null
	 * when the source is missing or the copy throws.
	 */
	public static final String saveFileToTempFolder(Context context, String orignFileName){
		String tempFileName = createTempFolder(context) + "/" + createTempFileName();
		
		File uploadFile = new File(orignFileName);
		if (!uploadFile.exists())
			return null;
		
		
		File newFile = new File(tempFileName);
		
		byte[] buffer = new byte[1024];
		int readBytes;
		
		try (FileInputStream fis = new FileInputStream(uploadFile);
			 FileOutputStream fos = new FileOutputStream(newFile)) {
			for( ;; ) {
				readBytes = fis.read(buffer);
				
				if (readBytes == -1)
					break;
				fos.write(buffer, 0, readBytes);
			}
			fis.close();
			fos.close();	
			
			return tempFileName;	
		} catch (Exception e) {
			return null;
		}
	}
	
	public static final boolean saveDataToFile(byte[] data, String filename) {
		File file = new File(filename);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			return true;
		} catch (Exception e) {
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * Same copy as saveFileToTempFolder, but the target is a timestamped .jpg in the external
	 * picture folder; the path returns without waiting for the media scan.
	 */
	public static final String saveFileToPictureFolder(Context context, String orignFileName){
		String destFileName = createPictureFolder() + "/" + createPictureFileName();
		
		File uploadFile = new File(orignFileName);
		if (!uploadFile.exists())
			return null;
		
		
		File newFile = new File(destFileName);
		
		byte[] buffer = new byte[1024];
		int readBytes;
		
		try (FileInputStream fis = new FileInputStream(uploadFile);
			 FileOutputStream fos = new FileOutputStream(newFile)) {
			for( ;; ) {
				readBytes = fis.read(buffer);
				
				if (readBytes == -1)
					break;
				fos.write(buffer, 0, readBytes);
			}
			fis.close();
			fos.close();	
			
			// scan file
			MyMediaConnectorClient client = new MyMediaConnectorClient(destFileName);
			// The scanner must be set before connect(), because onMediaScannerConnected calls
			// scanFile on that stored reference.
			MediaScannerConnection scanner = new MediaScannerConnection(context, client);
			client.setScanner(scanner);
			scanner.connect();
			

			return destFileName;	
		} catch (Exception e) {
			return null;
		}
	}
	
	private static final String createPictureFolder(){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FileUtils.PICTURE_DIRECTORY;
		
		File temp = new File(path);
		if (!temp.exists())
			temp.mkdir();
		
		return temp.getAbsolutePath();
	}
	
	private static String createPictureFileName() {
		GregorianCalendar today = new GregorianCalendar();
		return String.format("%d%02d%02d%02d%02d%02d.jpg", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH),
				today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE), today.get(Calendar.SECOND));
	}
	
	/**
	 * Requests a scan of the stored path once connected, then disconnects and drops the connection
	 * when the scan reports completion.
	 */
	private static class MyMediaConnectorClient implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection mScanner;
		private String mFile;
		public MyMediaConnectorClient(String file) {
			mFile = file;
		}
		
		public void setScanner(MediaScannerConnection scanner) {
			mScanner = scanner;
		}
		
		@Override
		public void onMediaScannerConnected() {
			mScanner.scanFile(mFile, null);
		}
		
		@Override
		public void onScanCompleted(String path, Uri uri) {
			mScanner.disconnect();
			mScanner = null;
		}
	}
	

	/**
	 * Children are deleted before their parent, since a directory can only be deleted once it is
	 * empty.
	 */
	public static void deleteAllFile( File path ){
		if( path.isDirectory() ){
			File[] files = path.listFiles();
			for( File file : files ){
				deleteAllFile( file );
			}
		}
		path.delete();
	}
	
	/**
	 * Cuts the cache path after the last occurrence of the package name, so
	 * /data/data/<package>/cache becomes /data/data/<package>.
	 */
	public static String getAppDirPath(Context context) {
		String path = context.getCacheDir().getAbsolutePath();
		return path.substring(0, path.lastIndexOf(context.getPackageName())+context.getPackageName().length());
	}
	
	/**
	 * Formats the last-modified time as yyyy-MM-dd HH:mm:ss in the Asia/Seoul zone, whatever the
	 * device zone, or returns an empty string for a missing file.
	 */
	public static String getFileModifyDateString(String filePath){
		WeakReference<File> values = new WeakReference<File>(new File(filePath));
		File file = values.get();
		String formatDate = "";
		if(file.exists()){
			Date lastModDate = new Date(file.lastModified());
			String format = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
			formatDate = dateFormat.format(lastModDate);
		}
		
		return formatDate;
	}

}

/*
 * Decodes image files into Bitmaps scaled to a requested size and rotated by the EXIF orientation
 * tag, and frees the bitmap shown by an ImageView. getInstance creates one instance lazily.
 * readFile and readFileInSize pass square bounds to the two-size decodingImage, and
 * readOriginalFile decodes at full size. Both decodingImage variants return null for a missing or
 * undecodable file or when memory runs out.
 */
package com.zallera.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class PImageManager {
	private static PImageManager sInstance;
	private static final String TAG = "PImageManager";
	
	public String _filepath = "";

	public static PImageManager getInstance() {
		if (sInstance == null) {
			sInstance = new PImageManager();
		}
		return sInstance;
	}

	/*
	 * Release Bitmap image and Call Garbage collection immediately
	 */
	public void releaseBitmapImage(View vw) {
		// Expects an ImageView holding a BitmapDrawable; after recycling, the view is cleared so
		// it no longer draws the recycled bitmap.
		if (vw != null) {
			ImageView imageView = (ImageView) vw;
			BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
			if (bd == null || bd.getBitmap() == null)
				return;

			Bitmap bmp = bd.getBitmap();
			if (!bmp.isRecycled()) {
				bmp.recycle();

				imageView.setImageBitmap(null);
				bmp = null;
				System.gc();
			}
		}
	}

	// default decode하....create bitmap
	public Bitmap readFile(String filename) {
		return this.decodingImage(filename, 1024, 1024);
	}

	// 설정된 사이즈로  decode하....create bitmap
	public Bitmap readFileInSize(String filename, int size) {
		return this.decodingImage(filename, size, size);
	}
	
	// 원본그림으로  decode하....create bitmap
	public Bitmap readOriginalFile(String filename) {
		return BitmapFactory.decodeFile(filename);
	}

	/*
	 * 가로 기준으로 비율을 유지해 줄이고, 90도/-90도 회전 이미지는 width를 세로 길이로 사용
	 */
	public Bitmap decodingImage(String imagePath, int width) {
		int rotate = 0;

		File imgFile = new File(imagePath);
		if (imgFile.exists() == false) {
			return null;
		}
		
		
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// ROTATE_90, ROTATE_180 and ROTATE_270 map to 90, 180 and -90 degrees; any other
			// value, or an unreadable tag, leaves rotate at 0 and decoding continues.
			switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = -90;
				break;
			}
		} catch (OutOfMemoryError oome) {
			Log.e(TAG, "Exception: "+oome);
			// Unable to get orientation
			System.gc();
		} catch (Exception e) {
			Log.e(TAG, "Exception: "+e);
			System.gc();

		} catch (Throwable th) {
			throw th;
		}

		try {
			Bitmap originalBitmap = null;
			originalBitmap = BitmapFactory.decodeFile(imagePath);

			if (originalBitmap == null)
				return null;

			int originWidth = originalBitmap.getWidth();
			int originHeight = originalBitmap.getHeight();

			if (originWidth == 0) {

				return null;
			}

			// For a 90 or -90 rotation the stored height becomes the displayed width. With width
			// 600, a 4000×3000 file is resized to 800×600 and then rotated to 600×800; unrotated,
			// it becomes 600×450.
			int resizeWidth = width;
			int resizeHeight;

			// exif정보에서 90도, -90도면 회전해서 보여야 할 이미지
			if (rotate != 0 && rotate != 180) {
				resizeWidth = (originWidth * width) / originHeight;
				resizeHeight = width;
			} else {
				resizeHeight = (originHeight * width) / originWidth;
			}

			Bitmap resizeBitmap = BitmapUtil.resizeBitmap(originalBitmap,
					resizeWidth, resizeHeight);
			// The full-size original is recycled once the resized copy exists, freeing its pixels
			// before rotation allocates another bitmap.
			originalBitmap.recycle();

			// 회전정보가있으면 이미지 회전
			if (rotate != 0) {
				Bitmap rotateBitmap = BitmapUtil.rotateBitmap(resizeBitmap,
						rotate);
				resizeBitmap.recycle();

				return rotateBitmap;
			}

			return resizeBitmap;

		} catch (OutOfMemoryError oome) {
			System.gc();

			return null;
		} catch (Exception e) {
			System.gc();

		}

		return null;
	}

	// 파일에서 그림을 build하는 함수
	public Bitmap decodingImage(String imagePath, int width, int height) {
		int rotate = 0;
		File imgFile = new File(imagePath);
		if (imgFile.exists() == false) {
			return null;
		}

		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = -90;
				break;
			}
		} catch (OutOfMemoryError oome) {
			Log.e("U", "Exception: "+oome);
			// Unable to get orientation
			System.gc();
		} catch (Exception e) {
			Log.e("U", "Exception: "+e);
			System.gc();

		} catch (Throwable th) {
			throw th;
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inScaled = false;
			// A bounds-only decode fills outWidth and outHeight without allocating pixels; -1 in
			// either means the file could not be decoded.
			BitmapFactory.decodeFile(imagePath, options);

			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
				 return null;
			}

			// original 사이즈를 width, height 기준으로 줄일 비율
			float size_rate = 1.0f;
			// The smaller ratio is rounded to the nearest integer by adding 0.5 and truncating:
			// 4000×3000 into 1024×1024 gives ratios 3.91 and 2.93, so sampleSize is 3.
			float width_rate = (float) options.outWidth / (float) width;
			float height_rate = (float) options.outHeight / (float) height;

			if (width_rate < height_rate) {
				size_rate = width_rate;
			} else {
				size_rate = height_rate;
			}

			size_rate = size_rate + 0.5f;
			int sampleSize = (int) size_rate;

			// 출력할 이미지 크기 계산
			int imageWidth = width;
			int imageHeight = height;

			// The output keeps the aspect ratio and fits inside width×height: the same example
			// gives 1024×768, while an image already inside the box keeps its own size.
			if ((options.outWidth <= width) && (options.outHeight <= height)) {
				imageWidth = options.outWidth;
				imageHeight = options.outHeight;
			} else {
				if (width_rate > height_rate) {
					imageHeight = (int) ((float) width * ((float) (options.outHeight) / (float) (options.outWidth)));
				} else {
					imageWidth = (int) ((float) height * ((float) (options.outWidth) / (float) (options.outHeight)));
				}
			}

			options.inJustDecodeBounds = false;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// When rounding gave exactly 1 but a side exceeds 1600 pixels, sampling by 2 is
			// forced; 2000×1000 into 1600×1600 rounds 0.625 up to 1, so 2 is used.
			if ((options.outHeight > 1600 || options.outWidth > 1600)
					&& sampleSize == 1) {
				options.inSampleSize = 2;
			} else {
				options.inSampleSize = sampleSize;
			}

			Bitmap resizeBitmap = BitmapFactory.decodeFile(imagePath, options);

			if (resizeBitmap == null)
				return null;

			// After the real decode, outWidth and outHeight hold the decoded bitmap's size, so the
			// final resize runs only when that size differs from the computed output size.
			if ((imageHeight != options.outHeight)
					|| (imageWidth != options.outWidth)) {
				Bitmap tempBitmap = BitmapUtil.resizeBitmap(resizeBitmap,
						imageWidth, imageHeight);
				resizeBitmap.recycle();
				resizeBitmap = tempBitmap;
			}

			// 회전정보가있으면 이미지 회전
			if (rotate != 0) {
				// Rotation happens after resizing, so the bounds apply to the stored orientation,
				// not the displayed one.
				Bitmap rotateBitmap = BitmapUtil.rotateBitmap(resizeBitmap,
						rotate);
				resizeBitmap.recycle();

				return rotateBitmap;
			}

			return resizeBitmap;

		} catch (OutOfMemoryError oome) {
			Log.e("U", "Exception: "+oome);
			System.gc();

			return null;
		} catch (Exception e) {
			Log.e(TAG, "Exception: "+e);
			System.gc();

		}

		return null;
	}
}

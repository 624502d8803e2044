package com.zallera.android.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Rotates clockwise by degrees; a negative value turns the other way.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}

/*
 * Two static steps meant to be chained on the same path: FileToBitmap decodes the file, and rotate
 * reads that file's EXIF orientation and returns an upright bitmap.
 */
package com.bridera.jingluoys.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片工具：从文件读取图片，按照片的EXIF方向转正
 */
public class BitmapUtil {

	/**
	 * 读取图片文件，读不出时返回null
	 */
	public static Bitmap FileToBitmap(String path) {
		// Decodes at full size, with no sampling.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 按文件里记录的拍摄方向旋转图片；没有方向信息或读取失败时原样返回
	 */
	public static Bitmap rotate(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// Only the three pure rotations are handled. Mirrored orientations and a missing tag
			// fall through to default and keep degree 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			// An unreadable EXIF block is logged and treated as no rotation.
			e.printStackTrace();
		}
		if (degree == 0) {
			// With no rotation, the same bitmap object is returned, not a copy.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering is on. For 90 or 270 degrees, width and height swap; for example, 4000x3000
		// becomes 3000x4000. The input bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}

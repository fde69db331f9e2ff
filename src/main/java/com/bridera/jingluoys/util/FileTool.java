/*
 * Opens a read descriptor for the URI and closes it at once; a null URI, a null descriptor or any
 * exception all give false.
 */
package com.bridera.jingluoys.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * 文件工具
 */
public class FileTool {

	/**
	 * content://地址指向的文件能否打开
	 */
	public static boolean isContentUriExists(Context context, Uri uri) {
		if (uri == null) {
			return false;
		}
		try {
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
			if (pfd == null) {
				return false;
			}
			pfd.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}

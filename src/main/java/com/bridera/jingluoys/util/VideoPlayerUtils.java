/*
 * A path starting with '/' becomes a file URI and anything else is parsed as a URI; NEW_TASK
 * allows a context that is not an activity to start the viewer.
 */
package com.bridera.jingluoys.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 播放视频：把网址或本地文件交给系统的播放器
 */
public class VideoPlayerUtils {

	public static void VideoPlay(Context context, String path) {
		Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

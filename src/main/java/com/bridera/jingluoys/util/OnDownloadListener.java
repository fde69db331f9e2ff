/*
 * Callbacks for a download's progress, finished file or failure.
 */
package com.bridera.jingluoys.util;

import java.io.File;

public interface OnDownloadListener {
	public void onDownloading(long totalBytes, long downloadBytes, int percent);
	public void onDownloadCompleted(File file);
	public void onDownloadFailed(Exception e);
}

/*
 * Video helpers: look up a code in a string-array resource, and grab the frame 3 seconds into a
 * remote video. getImageForVideo starts LoadVideoImageTask, which builds the URL from
 * Utils.video_url and reads the frame with MediaMetadataRetriever. The task writes the frame as a
 * JPEG into a Pictures/image folder via getOutputMediaFile, then hands the File, or null on any
 * failure, to the listener on the main thread. getNetVideoBitmap does only the frame grab and
 * blocks while it runs.
 */
package com.bridera.jingluoys.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lanhe.jingluoys.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MediaUtils {
	/**
	 * Returns the index of the first array entry equal to xueWeiNum, or -1 if there is none; a
	 * null xueWeiNum throws NullPointerException once the array is not empty.
	 */
	public static int isLackVideoXuewei(Context context, String xueWeiNum){
		String[] lackVideoXuewei = context.getResources().getStringArray(R.array.lack_video_xuewei);
		for (int i = 0; i < lackVideoXuewei.length; i++) {
			if(xueWeiNum.equals(lackVideoXuewei[i])){
				return i;
			}
		}
		return -1;
	}
	
    /**将网络视频第3秒的帧保存为图片文件*/
	public static void getImageForVideo(String videoName, OnLoadVideoImageListener listener){
		// The download and decode run on a background thread; the result comes back through
		// onPostExecute on the main thread.
		new LoadVideoImageTask(listener).execute(videoName);
    } 
    
    private static class LoadVideoImageTask extends AsyncTask<String, Integer, File>{
    	private OnLoadVideoImageListener listener;
    	
    	public LoadVideoImageTask(OnLoadVideoImageListener listener) {
			
			this.listener = listener;
		}

		@Override
		protected File doInBackground(String... params) {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			Bitmap bitmap = null;
			String videoName = params[0];
			// The output File is resolved before the fetch, so the Pictures/image directory may be
			// created even when no frame is obtained.
			File mediaFile = getOutputMediaFile(videoName);
			
			try {
				// For example, videoName "abc" gives Utils.video_url + "videos/abc.3gp".
				String url = Utils.video_url+"videos/"+videoName+".3gp";
				media.setDataSource(url, new HashMap<String, String>());
				// getFrameAtTime takes microseconds, so 3000000 is the 3-second mark.
				bitmap = media.getFrameAtTime(3000000);
			} catch (Exception e) {
				// The exception message may be null, which Log.e does not take.
				Log.e("msgs", "" + e.getMessage());
				e.printStackTrace();
				return null;
			} finally {
				try { media.release(); } catch (IOException e) { e.printStackTrace(); }
			}
			
			if(bitmap == null || mediaFile == null){
				return null;
			}
			
			// A write failure returns null, as any other failure does.
			try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
		        // JPEG quality 60 out of 100 trades image size for detail.
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);  
		        fos.flush();  
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}  
	        
	        return mediaFile;
		}
		
		@Override
		protected void onPostExecute(File file) {
			super.onPostExecute(file);
			// A null listener is allowed; the result is then dropped.
			if(listener != null){
				listener.onLoadImage(file);
			}
		}
    }
    
    /** 
     * Create a File for saving an image 
     */  
    public static File getOutputMediaFile(String imageName){ 
    	File mediaStorageDir = null;
    	File mediaFile = null;
    	
    	// Returns null only when the folder is missing and mkdirs fails; otherwise the File is
    	// returned even though nothing has been written yet.
    	mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
    			Environment.DIRECTORY_PICTURES), "image");
        
        if (!mediaStorageDir.exists()){  
            if (!mediaStorageDir.mkdirs()){   
                return null;  
            }  
        }  
        
        // For example, imageName "abc" maps to Pictures/image/abc.jpg.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + imageName + ".jpg"); 
        
        return mediaFile;  
    }  
	
	/* 获取网络视频第3秒的帧图片  
	* 此方法必须在线程中运行  
	*/   
	public static Bitmap getNetVideoBitmap(String videoUrl) {  
		// Only IllegalArgumentException is caught, so other runtime exceptions from the retriever
		// reach the caller; a null return means no frame was obtained.
		Bitmap bitmap = null;   
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();   
		
		//获得第3秒的帧图片  
		try {   
			retriever.setDataSource(videoUrl, new HashMap());   
			bitmap = retriever.getFrameAtTime(3000000);   
		} catch (IllegalArgumentException e) {   
			e.printStackTrace();   
		} finally {   
			try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
		}   
		
		return bitmap;   
	}
	
	/**
	 * onLoadImage receives null when fetching, decoding or writing failed.
	 */
	public interface OnLoadVideoImageListener{
		public void onLoadImage(File file);
	}
}

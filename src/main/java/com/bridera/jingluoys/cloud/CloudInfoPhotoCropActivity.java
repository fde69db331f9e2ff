/*
 * Shows a picture in a crop view and saves the region the user cuts out. onCreate decodes the
 * image named by the "path" extra at reduced size, passes it through BitmapUtil.rotate, scales it
 * to fit the screen below the sliding header and status bar, and gives it to the crop view with
 * 280 by 280. Save writes the crop as JPEG to the "save_path" extra, returns result code 1000 and
 * deletes the source file. Cancel only finishes and leaves the source in place.
 */
package com.bridera.jingluoys.cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import com.bridera.jingluoys.bitmap.BitmapUtil;
import com.bridera.jingluoys.util.Utils;
import com.bridera.jingluoys.view.CropImageView;
import com.lanhe.jingluoys.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪界面
 *
 */
public class CloudInfoPhotoCropActivity extends Activity{

    private CropImageView mCropImageView;
    private String path;
    private String save_path;
    /**
     * Holds the decoded source first, then is replaced by the screen-fitted copy that the crop
     * view receives.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        this.mCropImageView = (CropImageView) this.findViewById(R.id.cropimage);

        Intent myIntent = getIntent();
        path = myIntent.getStringExtra("path");
        save_path = myIntent.getStringExtra("save_path");

        this.bitmap = FileToBitmap(path);

        mCropImageView.setVisibility(View.VISIBLE);
        int screenWidth = Utils.getScreenWidth();
        int screenHeight = Utils.getScreenHeight();
        int sliding_header_height = (int) getResources().getDimension(R.dimen.sliding_header_height);
        int status_height = Utils.getStatusHeight(this);
        float scale = 0.0f;
        // The right side, in integer arithmetic, is the width the image would have if its height
        // filled the space under the header and status bar. If the screen is wider, height limits
        // the scale, otherwise width does. Example: a 1000x2000 decode on a 1080x1920 screen with
        // 100 and 60 px bars leaves 1760 px, giving 880 < 1080 and scale 0.88. A 2000x1000 decode
        // gives 3520, so the else branch yields (1080*1000/2000)/1000 = 0.54.
        if(screenWidth > (bitmap.getWidth() * (screenHeight - sliding_header_height - status_height) / bitmap.getHeight())) {
            scale = (bitmap.getWidth() * (screenHeight - sliding_header_height - status_height) / bitmap.getHeight() * 1.0f) / bitmap.getWidth();
        }else {
            scale = (screenWidth * bitmap.getHeight() / bitmap.getWidth() * 1.0f) / bitmap.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        // Makes a scaled copy with filtering on, and that copy is what the crop view gets.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        mCropImageView.setDrawable(bitmap,280,280);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void click(View v){
        switch (v.getId()) {
            case R.id.save:
                try{
                    saveBitmap(mCropImageView.getCropImage(), save_path);
                    // On success the caller gets code 1000 with an empty intent. If cropping or
                    // saving throws, the error is dropped and no result is set before the activity
                    // closes.
                    setResult(1000, new Intent());
                    this.finish();
                }catch (Exception e){
                }finally{
                    // the source image is only temporary, remove it either way
                    File f = new File(path);
                    if(f.exists()){
                        f.delete();
                    }
                }
                // Reached on the failure path too, so the screen closes whether or not the save
                // worked.
                this.finish();
                break;
            case R.id.cancel:
                this.finish();
                break;
            default:
                break;
        }
    }

    private Bitmap FileToBitmap(String path){
        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        try {
            File mfile = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Sample size 2 decodes at half width and half height, a quarter of the pixels.
            // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888.
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            inputStream = new FileInputStream(mfile);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            bitmap = BitmapUtil.rotate(bitmap, path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    private void saveBitmap(Bitmap bitmap,String path) throws IOException {
        File file = null;
        FileOutputStream fos = null;
        try {
            file = new File(path);
            if(!file.exists()){
                try {
                    // A failed create is only printed. The FileOutputStream below then opens the
                    // path itself and throws to the caller if it cannot.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            fos = new FileOutputStream(file);
            // JPEG quality is 30, which gives small files at visible quality loss. If opening or
            // writing the stream fails, the error goes to the caller, which then reports no crop.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }
    }
}

/*
 * Displays one drawable in a zoomable PhotoView. The drawable is chosen by the "photo_index"
 * extra, used as an index into a fixed table, and loaded through Glide.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.lanhe.jingluoys.R;

public class ImageShowActivity extends Activity {
    private int index;
    /**
     * The order of this table defines what each photo_index means. It has 17 entries, so the valid
     * indexes are 0 to 16.
     */
    private int[] img={R.drawable.dj,
            R.drawable.xcj,
            R.drawable.sj,
            R.drawable.dmj,
            R.drawable.rmj,
            R.drawable.sjj,
            R.drawable.pgj,
            R.drawable.xj,
            R.drawable.pj,
            R.drawable.dcj,
            R.drawable.wj,
            R.drawable.xbj,
            R.drawable.gj,
            R.drawable.fj,
            R.drawable.sucha_table_img,
            R.drawable.flavors_method_img,
            R.drawable.season_method_img};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoshow);
        // When the extra is missing, index defaults to 0, which is the first drawable.
        index=getIntent().getIntExtra("photo_index",0);

        // The view id comes from com.aliyun.player.R, so the layout must contain a view registered
        // under that id.
        PhotoView photoView = (PhotoView) findViewById(com.aliyun.player.R.id.image);
        // An index outside 0..16 throws ArrayIndexOutOfBoundsException. The empty catch swallows
        // it, so the view simply stays blank.
        try {
            Glide.with(this)
                    .load(this.getResources().getDrawable(img[index]))
                    .into(photoView);


        } catch (Exception e) {

        }
    }

    public void click(View view){
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;

        }
    }
}

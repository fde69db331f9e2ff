/*
 * Builds a scrolling detail page for one meridian looked up by the "jingluo_name" extra. A header
 * view holds the name, time, texts and picture, and the list below it shows that meridian's
 * acupoints from JingluoService. The meridian's letter picks a drawable through the parallel simg
 * and img arrays. The chosen position, kept in index, is both the picture shown and the
 * photo_index sent to ImageShowActivity. Tapping a row opens XueweiDetailActivity with that
 * acupoint's id.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluoys.adapter.JingluoXueweiAdapter;
import com.bridera.jingluoys.dbservice.JingluoService;
import com.bridera.jingluoys.domian.JingLuo;
import com.bridera.jingluoys.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 经络详情：按 "jingluo_name" 显示经络的图、当令时辰、总述、主治、提示和所属穴位
 */
public class JingLuoDetailActivity extends Activity {

    private JingluoService jingluoService;
    private List<JingLuo> jingluo_list;
    private List<Xuewei> xuewei_list;
    private ListView xuewei_listview;
    /**
     * Index into simg and img; it stays 0 when the letter matches no entry.
     */
    private int index = 0;

    /**
     * 与 ImageShowActivity 的 img 前 14 项同序：按 letter 找到的位置就是 photo_index
     */
    private String[] simg = { "dj", "xcj", "sj", "dmj", "rmj", "sjj", "pgj", "xj", "pj", "dcj", "wj", "xbj", "gj", "fj" };
    /**
     * Must keep the same length and order as simg, since img[i] is the picture for simg[i]. For
     * example, letter "sj" gives i = 2 and R.drawable.sj.
     */
    private int[] img = { R.drawable.dj, R.drawable.xcj, R.drawable.sj, R.drawable.dmj, R.drawable.rmj, R.drawable.sjj,
            R.drawable.pgj, R.drawable.xj, R.drawable.pj, R.drawable.dcj, R.drawable.wj, R.drawable.xbj, R.drawable.gj,
            R.drawable.fj };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingluo_detail);

        String name = getIntent().getStringExtra("jingluo_name");

        TextView title = (TextView) findViewById(R.id.jingluo_detail_title);
        xuewei_listview = (ListView) findViewById(R.id.jingluo_xuewei_listview);
        // 经络说明作为列表的表头，和穴位一起滚动
        View header = getLayoutInflater().inflate(R.layout.item_jingluo_detail_header, xuewei_listview, false);
        // Added before setAdapter, which older Android versions require. The header is marked not
        // selectable, so taps on it never reach the item listener.
        xuewei_listview.addHeaderView(header, null, false);

        jingluoService = new JingluoService(this);
        jingluo_list = new ArrayList<>();
        jingluo_list.addAll(jingluoService.findJingluodataByName(name));
        // Only the first matching row is used. The name must match at least one row, since get(0)
        // on an empty list throws.
        JingLuo jingLuo = jingluo_list.get(0);

        title.setText(jingLuo.getName());
        ((TextView) header.findViewById(R.id.jingluo_detail_name)).setText(jingLuo.getDetailName());
        ((TextView) header.findViewById(R.id.jingluo_time_tv)).setText(jingLuo.getTime());
        ((TextView) header.findViewById(R.id.jingluo_introduce_tv)).setText(jingLuo.getIntroduce());
        ((TextView) header.findViewById(R.id.jingluo_attend_tv)).setText(jingLuo.getAttend());
        ((TextView) header.findViewById(R.id.jingluo_prompt_tv)).setText(jingLuo.getPrompt());

        // 没有对应的图时用第一张
        for (int i = 0; i < simg.length; i++) {
            // equals is called on the array entry, so a null letter simply matches nothing.
            if (simg[i].equals(jingLuo.getLetter())) {
                index = i;
            }
        }
        ImageView jingluo_img = (ImageView) header.findViewById(R.id.jingluo_img);
        jingluo_img.setImageResource(img[index]);

        xuewei_list = new ArrayList<>();
        jingluoService = new JingluoService(this);
        // Acupoints are fetched by the meridian's id, not by its name.
        xuewei_list.addAll(jingluoService.findXueWeiByID(jingLuo.getId()));
        xuewei_listview.setAdapter(new JingluoXueweiAdapter(this, xuewei_list, jingLuo.getYuanXue()));
        xuewei_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JingLuoDetailActivity.this, XueweiDetailActivity.class);
                // 位置含表头，减去表头数才是穴位的下标
                intent.putExtra("xuewei_ID", xuewei_list.get(position - xuewei_listview.getHeaderViewsCount()).getId());
                startActivity(intent);
            }
        });
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.jingluo_img:
                Intent intent = new Intent(this, ImageShowActivity.class);
                // Sends the same index used for the header picture, so the image viewer starts on
                // this meridian's image.
                intent.putExtra("photo_index", index);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}

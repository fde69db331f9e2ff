/*
 * Shows the title and body text of one record fetched by the id in the host activity's
 * "xinjing_ID" intent extra. onCreate reads that id and creates the list and JingluoService.
 * onCreateView binds the two text views and a back button that finishes the activity. Each
 * onResume re-queries findZongsuByID, replaces the list contents and calls showText, which reads
 * only the first element.
 */
package com.bridera.jingluo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridera.jingluo.activity.MainDetailActivity;
import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Xinjing;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 总述及功能
 */
public class MainzongshuFragment extends Fragment {

    private MainDetailActivity activity;
    TextView zongshu_title_tv, zongshu_title;
    public JingluoService jingluoService;
    public List<Xinjing> xingjing_list;
    int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainDetailActivity) getActivity();
        Intent intent = activity.getIntent();
        // Falls back to 1 when the intent carries no "xinjing_ID" extra.
        id = intent.getIntExtra("xinjing_ID", 1);
        xingjing_list = new ArrayList<Xinjing>();
        jingluoService = new JingluoService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so no container-based layout params are applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_zongshu, null);
        zongshu_title = (TextView) view.findViewById(R.id.zongshu_title);
        zongshu_title_tv = (TextView) view.findViewById(R.id.zongshu_title_tv);
        ImageButton button_back = (ImageButton) view.findViewById(R.id.button_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new service is built on every resume, replacing the one created in onCreate.
        jingluoService = new JingluoService(getActivity());

        // Clearing before addAll keeps only the latest query result, rather than piling up rows
        // across resumes.
        xingjing_list.clear();
        xingjing_list.addAll(jingluoService.findZongsuByID(id));
        showText();
    }

    /**
     * 显示文本
     */
    public void showText() {
        // Requires the query to return at least one record; with an empty list get(0) throws
        // IndexOutOfBoundsException.
        zongshu_title.setText(xingjing_list.get(0).getDetailName());
        zongshu_title_tv.setText(xingjing_list.get(0).getAttend());
    }

}

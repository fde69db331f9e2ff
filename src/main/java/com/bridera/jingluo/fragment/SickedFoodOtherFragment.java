/*
 * Shows the precautions text for one entry, selected by the "postion" intent extra from the
 * "stringDlist" list passed to the host SickedDetailActivity. It reuses the symptom layout, with
 * the heading taken from the sicked_foodother string. The first content view is hidden and the
 * text goes into the second. The back button finishes the activity.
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

import com.bridera.jingluo.activity.SickedDetailActivity;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class SickedFoodOtherFragment extends Fragment {

    private SickedDetailActivity activity;
    TextView bingli_title,bingli_content1,bingli_content2;
    private List<String> stringDlist = new ArrayList<String>();//注意列表
    int id;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SickedDetailActivity) getActivity();
        Intent intent=activity.getIntent();
        // Defaults to 0, the first entry, when the extra is missing.
        id=intent.getIntExtra("postion",0);
        // Replaces the initializer list, and is null if the extra is absent.
        stringDlist=intent.getStringArrayListExtra("stringDlist");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sicked_bingli, null);
        bingli_title=(TextView)view.findViewById(R.id.bingli_title);
        bingli_content1=(TextView)view.findViewById(R.id.bingli_content1);
        bingli_content2=(TextView)view.findViewById(R.id.bingli_content2);
        ImageButton button_back=(ImageButton)view.findViewById(R.id.button_back);
        bingli_title.setText(getResources().getString(R.string.sicked_foodother));

        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        showText();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 显示文本
     */
    public void showText(){
        // GONE rather than INVISIBLE, so the hidden view takes no space and the second view moves
        // up.
        bingli_content1.setVisibility(View.GONE);
        // id must be below the size of stringDlist, or get throws IndexOutOfBoundsException.
        bingli_content2.setText(stringDlist.get(id));
    }

}

/*
 * Shows one symptom title and its description for a chosen list position. The position ("postion",
 * default 0) and the parallel "titlelist" and "stringAlist" string lists come from the host
 * SickedDetailActivity's intent. The heading is a fixed string resource, and the back button
 * finishes the activity. Text is set once in onCreateView, not on resume.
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

public class SickedBingFragment extends Fragment {

    private SickedDetailActivity activity;
    TextView bingli_title,bingli_content1,bingli_content2;
    private List<String> titlelist = new ArrayList<String>();//title
    private List<String> stringAlist = new ArrayList<String>();//具体描述
    int id;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SickedDetailActivity) getActivity();
        Intent intent=activity.getIntent();
        // The key is spelled "postion" to match the key the sender uses; both sides must keep the
        // same spelling.
        id=intent.getIntExtra("postion",0);
        titlelist=intent.getStringArrayListExtra("titlelist");
        // These replace the initializer lists, so the fields become null if the extras are absent.
        stringAlist=intent.getStringArrayListExtra("stringAlist");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sicked_bingli, null);
        bingli_title=(TextView)view.findViewById(R.id.bingli_title);
        bingli_content1=(TextView)view.findViewById(R.id.bingli_content1);
        bingli_content2=(TextView)view.findViewById(R.id.bingli_content2);
        ImageButton button_back=(ImageButton)view.findViewById(R.id.button_back);
        bingli_title.setText(getResources().getString(R.string.sicked_bingli));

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
        // The fragment_sicked_bingli layout is shared with the food fragments, which set this view
        // GONE; here it is shown explicitly.
        bingli_content1.setVisibility(View.VISIBLE);
        // The lists are parallel: id picks the matching entry in each, so it must be below both
        // lists' sizes.
        bingli_content1.setText(titlelist.get(id));
        bingli_content2.setText(stringAlist.get(id));
    }

}

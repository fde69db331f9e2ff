/*
 * Fragment hosted by SickedDetailActivity. In onCreate it reads a disease index and a list of
 * XueString from the host's intent. In onCreateView it fills the disease detail layout with a
 * fixed title and the joined acupoint names of that entry. onCreate must run before onCreateView,
 * because showText indexes the list that onCreate installs. The back button finishes the host
 * activity.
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
import com.bridera.jingluoys.domian.XueString;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the treating acupoints of the disease at the "postion" extra, from the XueString list
 * SickedFragment put into the intent as "stringBlist", reusing the disease detail layout.
 */
public class SickedXueweiFragment extends Fragment {

    private SickedDetailActivity activity;
    TextView bingli_title,bingli_content1,bingli_content2;
    private List<XueString> stringBlist = new ArrayList<XueString>();//治疗穴位列表
    int id;


    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (SickedDetailActivity) getActivity();
        Intent intent=activity.getIntent();
        // The key is read exactly as "postion"; a missing extra gives index 0.
        id=intent.getIntExtra("postion",0);
        // Requires the extra to be present: without it the field becomes null, and get in showText
        // throws NullPointerException.
        stringBlist=(List<XueString>) intent.getSerializableExtra("stringBlist");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the XML root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_sicked_bingli, null);
        bingli_title=(TextView)view.findViewById(R.id.bingli_title);
        bingli_content1=(TextView)view.findViewById(R.id.bingli_content1);
        bingli_content2=(TextView)view.findViewById(R.id.bingli_content2);
        ImageButton button_back=(ImageButton)view.findViewById(R.id.button_back);
        // The title is a fixed string resource, not taken from the disease data.
        bingli_title.setText(getResources().getString(R.string.other_sicked_xuewei));

        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        showText();
        return view;
    }

    /**
     * 显示穴位：string1 到 string6 中给出的，以顿号隔开
     */
    public void showText(){
        // The layout has two content views; only bingli_content2 is used here.
        bingli_content1.setVisibility(View.GONE);
        // id must be a valid index into stringBlist, or get throws IndexOutOfBoundsException.
        XueString xue = stringBlist.get(id);
        String[] names = { xue.getString1(), xue.getString2(), xue.getString3(),
                xue.getString4(), xue.getString5(), xue.getString6() };
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            // Null or blank entries are skipped, and 、 goes only between kept names. For example,
            // "合谷", " 足三里 ", "", null, null, null gives "合谷、足三里".
            if (name != null && !name.trim().equals("")) {
                if (text.length() > 0) {
                    text.append("、");
                }
                text.append(name.trim());
            }
        }
        bingli_content2.setText(text.toString());
    }

}

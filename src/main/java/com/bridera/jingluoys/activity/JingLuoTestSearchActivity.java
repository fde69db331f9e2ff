/*
 * Two-step lookup screen over JingluoTestService. Each edit of the search box reruns findParts,
 * which lists matching body parts. Tapping a part runs findCheck, which replaces the list with the
 * meridians and acupoints to check. Both fill the one ListView through show. The showCheck flag
 * records which list the rows came from, so a tap is resolved against partList or checkList. In
 * check mode, a tap opens JingLuoDetailActivity for that row's meridian name.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluoys.dbservice.JingluoTestService;
import com.bridera.jingluoys.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 经络自测：输入身体部位或症状，列出匹配的部位；选中一个部位后列出要检查的经络和穴位，
 * 点经络打开经络详情。
 */
public class JingLuoTestSearchActivity extends Activity {

    private EditText orderSearchInput;
    private ListView listView;
    private TextView tv;
    private JingluoTestService jingluoTestService;
    /**
     * Rows of the current part list; each part's name is held in its jingluo_Name field.
     */
    private List<Xuewei> partList = new ArrayList<>();
    /**
     * Rows of the current check list, in the same order as the rows shown.
     */
    private List<Xuewei> checkList = new ArrayList<>();
    // false：列表是部位；true：列表是要检查的经络和穴位
    private boolean showCheck = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingluo_test_search);

        listView = (ListView) findViewById(R.id.listView);
        orderSearchInput = (EditText) findViewById(R.id.searchText);
        tv = (TextView) findViewById(R.id.tv);

        orderSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including each character typed or deleted. The text is
                // trimmed, so input of only spaces counts as empty.
                findParts(orderSearchInput.getText().toString().trim());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to list indexes, because show builds its rows from the
                // same list with no filtering.
                if (showCheck) {
                    Intent intent = new Intent(JingLuoTestSearchActivity.this, JingLuoDetailActivity.class);
                    intent.putExtra("jingluo_name", checkList.get(position).getJingluo_Name());
                    startActivity(intent);
                } else {
                    // The part's name becomes the search term for findCheck.
                    findCheck(partList.get(position).getJingluo_Name());
                }
            }
        });
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            default:
                break;
        }
    }

    // 按部位或症状查找
    private void findParts(String search) {
        // Any edit returns to part mode, even while a check list is shown.
        showCheck = false;
        // Empty input runs no query; it shows the choose-part hint and hides the list.
        if (search.equals("")) {
            show(null, getString(R.string.jingluo_test_choose_part));
            return;
        }
        jingluoTestService = new JingluoTestService(this);
        partList = jingluoTestService.findJingluoBodyBySearchName(search);
        List<String> names = new ArrayList<>();
        for (Xuewei part : partList) {
            names.add(part.getJingluo_Name());
        }
        // A search with no matches gives names.size() == 0, so the empty tip shows and show hides
        // the list.
        show(names, getString(names.size() > 0 ? R.string.jingluo_test_choose_part : R.string.jingluo_test_empty));
    }

    // 选中的部位要检查的经络和穴位
    private void findCheck(String part) {
        showCheck = true;
        jingluoTestService = new JingluoTestService(this);
        checkList = jingluoTestService.findXueWeiBySearchName(part);
        List<String> rows = new ArrayList<>();
        for (Xuewei xuewei : checkList) {
            // Each row reads as the meridian name, a full-width colon, then the acupoint name.
            rows.add(xuewei.getJingluo_Name() + "：" + xuewei.getXuewei_Name());
        }
        // The part name is passed as the format argument of the jingluo_test_check string.
        show(rows, getString(R.string.jingluo_test_check, part));
    }

    private void show(List<String> rows, String tips) {
        tv.setText(tips);
        // A null or empty row list keeps the old adapter but hides the list. INVISIBLE keeps the
        // list's space in the layout.
        if (rows != null && rows.size() > 0) {
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.INVISIBLE);
        }
    }
}

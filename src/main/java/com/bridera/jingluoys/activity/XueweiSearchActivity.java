/*
 * Runs a name search as the user types. Each edit to the search field trims the text and calls
 * findDesignOrder, which queries JingluoService and replaces the list's adapter. Tapping a result
 * opens XueweiDetailActivity with that row's id under "xuewei_ID". An empty query or a search with
 * no matches hides the list and shows the tv view.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.jingluoys.adapter.SearchAdapter;
import com.bridera.jingluoys.dbservice.JingluoService;
import com.bridera.jingluoys.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.ArrayList;
import java.util.List;

public class XueweiSearchActivity extends Activity {

    private EditText orderSearchInput;
    private ListView listView;
    private TextView tv;
    private JingluoService jingluoService;
    private List<Xuewei> searchList;
    private SearchAdapter searchAdapter;
    /**
     * Latest trimmed query text.
     */
    private String search = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_xuewei);
        jingluoService = new JingluoService(this);
        searchList = new ArrayList<>();

        listView = (ListView) findViewById(R.id.listView);
        orderSearchInput = (EditText) findViewById(R.id.searchText);
        tv = (TextView) findViewById(R.id.tv);

        orderSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke starts a fresh query.
                search = orderSearchInput.getText().toString().trim();
                findDesignOrder(search);
            }
        });
    }

    public void click(View view) {
        // The close button id comes from the com.aliyun.player R class; clicks on other views do
        // nothing.
        if (view.getId() == com.aliyun.player.R.id.search_close_btn) {
            this.finish();
        }
    }

    public void findDesignOrder(String search) {
        if (search != null && !search.equals("")) {
            searchList = new ArrayList<>();
            jingluoService = new JingluoService(this);
            // A new adapter is built for each query. The item listener reads the searchList field,
            // which always holds the list behind the current adapter, so tapped positions match
            // the rows shown.
            searchList = jingluoService.findXueWeiBySearchname(search);
            if (searchList.size() > 0) {
                searchAdapter = new SearchAdapter(getApplicationContext(), searchList);
                listView.setAdapter(searchAdapter);
                listView.setVisibility(View.VISIBLE);
                tv.setVisibility(View.INVISIBLE);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(XueweiSearchActivity.this, XueweiDetailActivity.class);
                        intent.putExtra("xuewei_ID", searchList.get(position).getId());
                        startActivity(intent);
                    }
                });
            } else {
                // With no matches the earlier results are hidden and tv is shown.
                listView.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            listView.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.VISIBLE);
        }
    }
}

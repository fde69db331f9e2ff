/*
 * Shows a list of titles parsed from the bundled raw XML resource and opens a detail screen for
 * the tapped entry. onResume clears the title list, reparses the whole resource into titlelist and
 * four companion lists, then notifies the adapter. The parser takes each "key" element's text as a
 * title. Each "arrayss" element supplies stringA, stringC and stringD texts, and its "array"
 * groups become XueString objects holding string1 to string6. A click sends the position and all
 * five lists to SickedDetailActivity.
 */
package com.bridera.jingluoys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bridera.jingluoys.activity.SickedDetailActivity;
import com.bridera.jingluoys.adapter.SickedAdapter;
import com.bridera.jingluoys.domian.XueString;
import com.lanhe.jingluoys.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SickedFragment extends Fragment {
    /**
     * Created once in onCreate and handed to the adapter, so it is cleared and refilled in place;
     * replacing it would leave the adapter showing the old list.
     */
    private List<String> titlelist;
    /**
     * The four companion lists are replaced with new instances on each parse and filled in
     * document order, so index i lines up with titlelist only when every entry supplies one of
     * each.
     */
    private List<String> stringAlist;
    private List<XueString> stringBlist;
    private List<String> stringClist;
    private List<String> stringDlist;
    private SickedAdapter sickedAdapter;
    private ListView sickedListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlelist = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sicked, container, false);
        sickedListView = (ListView) view.findViewById(R.id.fragment_sicked_listview);
        // The adapter holds the same titlelist reference that onResume refills.
        sickedAdapter = new SickedAdapter(getActivity(), titlelist);
        sickedListView.setAdapter(sickedAdapter);
        sickedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position goes under the key "postion". The ArrayList casts hold because
                // parseXMLWithPull and onCreate create every list as an ArrayList.
                Intent intent = new Intent(getActivity(), SickedDetailActivity.class);
                intent.putExtra("postion", position);
                intent.putStringArrayListExtra("titlelist", (ArrayList<String>) titlelist);
                intent.putStringArrayListExtra("stringAlist", (ArrayList<String>) stringAlist);
                intent.putExtra("stringBlist", (Serializable) stringBlist);
                intent.putStringArrayListExtra("stringClist", (ArrayList<String>) stringClist);
                intent.putStringArrayListExtra("stringDlist", (ArrayList<String>) stringDlist);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first because the parse appends; without it every resume would duplicate the
        // titles.
        titlelist.clear();
        try {
            parseXmlData();
            // The adapter is notified only when parsing returns without throwing.
            sickedAdapter.notifyDataSetChanged();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void parseXmlData() throws XmlPullParserException, IOException {
        // The raw resource is read whole into one buffer and decoded as UTF-8 before parsing, and
        // the stream is closed in finally even if reading throws.
        InputStream inputStream = getResources().openRawResource(R.raw.sicked);
        try {
            //得到inputstream的长度 available()方法，返回输入流中可以读取的字节数。
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            //read方法：从输入流中读取一定数量的字节，并将其存储在缓冲区数组buffer中。
            inputStream.read(buffer);
            //设置编码格式
            String result = EncodingUtils.getString(buffer, "UTF-8");
            parseXMLWithPull(result);
        } finally {
            inputStream.close();
        }
    }

    private void parseXMLWithPull(String xmldata) {
        // Fresh lists on each parse, so entries from an earlier resume are not carried over.
        stringAlist = new ArrayList<>();
        stringBlist = new ArrayList<>();
        stringClist = new ArrayList<>();
        stringDlist = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmldata));
            int eventType = xmlPullParser.getEventType();
            String nodeName = "";
            //如果当前没有解析到文档的结束，就一直循环
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events; the constant-first equals checks
                // then never match and never throw.
                nodeName = xmlPullParser.getName();
                switch (eventType) {
                    //如果是开始标签
                    case XmlPullParser.START_TAG:
                        if ("key".equals(nodeName)) {
                            // nextText returns the element's text and leaves the parser on that
                            // element's end tag.
                            String title = xmlPullParser.nextText();
                            titlelist.add(title);
                        } else if ("arrayss".equals(nodeName)) {
                            // Children of an arrayss element are read until nextTag reports an end
                            // tag.
                            while (xmlPullParser.nextTag() != XmlPullParser.END_TAG) {
                                nodeName = xmlPullParser.getName();
                                if (eventType == XmlPullParser.START_TAG) {
                                    if ("stringA".equals(nodeName)) {
                                        String stringA = xmlPullParser.nextText();
                                        stringAlist.add(stringA);
                                    } else if ("stringC".equals(nodeName)) {
                                        String stringC = xmlPullParser.nextText();
                                        stringClist.add(stringC);
                                    } else if ("stringD".equals(nodeName)) {
                                        String stringD = xmlPullParser.nextText();
                                        stringDlist.add(stringD);
                                    } else if ("array".equals(nodeName)) {
                                        // One XueString per "array" element; string fields with no
                                        // matching child stay unset.
                                        XueString xueString = new XueString();
                                        while (xmlPullParser.nextTag() != XmlPullParser.END_TAG) {
                                            nodeName = xmlPullParser.getName();
                                            if ("string1".equals(nodeName)) {
                                                String string1 = xmlPullParser.nextText();
                                                xueString.setString1(string1);
                                            } else if ("string2".equals(nodeName)) {
                                                String string2 = xmlPullParser.nextText();
                                                xueString.setString2(string2);
                                            } else if ("string3".equals(nodeName)) {
                                                String string3 = xmlPullParser.nextText();
                                                xueString.setString3(string3);
                                            } else if ("string4".equals(nodeName)) {
                                                String string4 = xmlPullParser.nextText();
                                                xueString.setString4(string4);
                                            } else if ("string5".equals(nodeName)) {
                                                String string5 = xmlPullParser.nextText();
                                                xueString.setString5(string5);
                                            } else if ("string6".equals(nodeName)) {
                                                String string6 = xmlPullParser.nextText();
                                                xueString.setString6(string6);
                                            }
                                            xmlPullParser.next();
                                        }
                                        // Appended after the group's children are read, so each
                                        // "array" element contributes exactly one object.
                                        stringBlist.add(xueString);
                                    }
                                }
                                xmlPullParser.next();
                            }
                        }
                        break;
                    //结束标签
                    case XmlPullParser.END_TAG:
                        if ("dict".equals(nodeName)) {

                        }
                        break;
                }
                // Advances to the next event.
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lists diseases parsed from the raw XML resource "sicked" and opens SickedDetailActivity for a
 * tapped row. On each resume the title list is cleared and the whole file is re-read. Each "key"
 * element adds a title, and each "arrayss" block appends to parallel lists: stringA descriptions,
 * stringC diet, stringD precautions, and XueString objects built from "array" children string1 to
 * string6. The adapter holds the same titlelist object, so refilling it and calling
 * notifyDataSetChanged updates the list view. A tap sends the row position and all five lists as
 * intent extras, and the detail fragments index each list by that position, so entries must stay
 * aligned across the lists.
 */
package com.bridera.jingluo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridera.jingluo.activity.MainActivity;
import com.bridera.jingluo.activity.SickedDetailActivity;
import com.bridera.jingluo.adapter.SickedAdapter;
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
    private MainActivity activity;
    SickedAdapter sickedAdapter;
    /**
     * Created once in onCreate and never replaced, because the adapter keeps this same reference.
     */
    private List<String> titlelist;     //主要症状列表
    /**
     * This and the next three lists are rebuilt as new objects on every parse.
     */
    private List<String> stringAlist;   //具体描述
    private List<XueString> stringBlist;//治疗穴位列表
    private List<String> stringClist;   //饮食标题
    private List<String> stringDlist;   //注意标题

    private ListView sickedListView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        titlelist = new ArrayList<String>();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sicked, container, false);
        sickedListView=(ListView)view.findViewById(R.id.fragment_sicked_listview);
        // The adapter receives the live titlelist, so later clear and add calls show up after
        // notifyDataSetChanged.
        sickedAdapter = new SickedAdapter(activity, titlelist);
        sickedListView.setAdapter(sickedAdapter);
        sickedListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int postion, long id) {
                Intent intent=new Intent(activity,SickedDetailActivity.class);
                // Key "postion" matches the spelling the detail fragments read.
                intent.putExtra("postion",postion);//疾病列表位置
                // The casts hold because parseXMLWithPull and onCreate create these lists as
                // ArrayList instances.
                intent.putStringArrayListExtra("titlelist", (ArrayList<String>) titlelist);
                intent.putStringArrayListExtra("stringAlist", (ArrayList<String>) stringAlist);
                // Sent as a Serializable list; writing it requires each XueString element to be
                // serializable as well.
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
        // Clearing before the parse keeps titles from doubling on each resume; the other four
        // lists are replaced inside parseXMLWithPull instead.
        titlelist.clear();
        try {
            parseXmlData();
            // Skipped only when reading the resource throws; XML parse errors are caught inside
            // parseXMLWithPull and never reach here.
            sickedAdapter.notifyDataSetChanged();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 解析XML数据
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void parseXmlData() throws XmlPullParserException, IOException {
        InputStream is = getResources().openRawResource(R.raw.sicked);
        try {
            // Sizes the buffer from available() and reads once, treating that as the whole
            // resource.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            // Decodes the raw bytes as UTF-8 so the XML can be parsed from a string.
            String result = EncodingUtils.getString(buffer, "UTF-8");
            parseXMLWithPull(result);
        } finally {
            // Closes the stream whether or not reading or decoding throws.
            is.close();
        }
    }

    /**
     * pull方式解析XML
     */
    private void parseXMLWithPull(String xmlData) {
        // New lists on each parse prevent repeated resumes from appending duplicates.
        stringAlist = new ArrayList<String>();
        stringBlist = new ArrayList<XueString>();
        stringClist = new ArrayList<String>();
        stringDlist = new ArrayList<String>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlData));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for non-tag events; the literal-first equals calls below
                // keep null from throwing.
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    //开始解析节点
                    case XmlPullParser.START_TAG:
                        if ("key".equals(nodeName)) {
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG.
                            String key = xmlPullParser.nextText();
                            titlelist.add(key);
                        } else if ("arrayss".equals(nodeName)) {
                            // Each pass moves to the next child start tag of arrayss; the loop
                            // stops when nextTag returns the closing tag of arrayss.
                            while (xmlPullParser.nextTag() != XmlPullParser.END_TAG) {
                                //开始解析子节点
                                nodeName = xmlPullParser.getName();
                                // This switches on the outer eventType, which is always START_TAG
                                // inside this branch, so the START_TAG case runs on every pass.
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        if ("stringA".equals(nodeName)) {//详细描述
                                            String stringA = xmlPullParser.nextText();
                                            stringAlist.add(stringA);
                                        }else if ("stringC".equals(nodeName)) {//饮食
                                            String stringC = xmlPullParser.nextText();
                                            stringClist.add(stringC);
                                        }else if ("stringD".equals(nodeName)) {//注意
                                            String stringD = xmlPullParser.nextText();
                                            stringDlist.add(stringD);
                                        }else if ("array".equals(nodeName)) {//穴位

                                            // Each "array" child yields one XueString, filled from
                                            // its string1 to string6 children and appended once
                                            // the array closes.
                                            XueString xuestring = new XueString();
                                            while (xmlPullParser.nextTag() != XmlPullParser.END_TAG) {
                                                nodeName = xmlPullParser.getName();
                                                if ("string1".equals(nodeName)) {
                                                    String string1 = xmlPullParser.nextText();
                                                    xuestring.setString1(string1);
                                                } else if ("string2".equals(nodeName)) {
                                                    String string2 = xmlPullParser.nextText();
                                                    xuestring.setString2(string2);
                                                } else if ("string3".equals(nodeName)) {
                                                    String string3 = xmlPullParser.nextText();
                                                    xuestring.setString3(string3);
                                                } else if ("string4".equals(nodeName)) {
                                                    String string4 = xmlPullParser.nextText();
                                                    xuestring.setString4(string4);
                                                } else if ("string5".equals(nodeName)) {
                                                    String string5 = xmlPullParser.nextText();
                                                    xuestring.setString5(string5);
                                                } else if ("string6".equals(nodeName)) {
                                                    String string6 = xmlPullParser.nextText();
                                                    xuestring.setString6(string6);
                                                }
                                                //跳过结束标签
                                                xmlPullParser.next();
                                            }
                                            stringBlist.add(xuestring);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                //跳过结束标签
                                xmlPullParser.next();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("dict".equals(nodeName)) {

                        }
                        break;
                    default:
                        break;
                }
                // Advances the outer scan; after an arrayss block the parser is on that block's
                // END_TAG, so this steps beyond it.
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Any parse error is logged and ends parsing, and entries already added stay in the
            // lists.
            e.printStackTrace();
        }
    }

}

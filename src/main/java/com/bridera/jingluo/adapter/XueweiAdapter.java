package com.bridera.jingluo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridera.jingluo.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.List;

/**
 * 一条经络的穴位：每行一个穴位名，带它在经络中的序号，如“(1)中府”
 */
public class XueweiAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Xuewei> list;

	public XueweiAdapter(Context context, List<Xuewei> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_other_list, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.other_list_text);
		name.setText(list.get(position).getName());
		return convertView;
	}

}

/*
 * List adapter over a caller-owned list of disease names, one per row in item_sicked_list. The
 * row's TextView is cached in a ViewHolder kept as the view's tag, so a recycled row only has its
 * text reset.
 */
package com.bridera.jingluoys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanhe.jingluoys.R;

import java.util.List;

/**
 * 病症列表：每行一个病名
 */
public class SickedAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> titlelist;

	public SickedAdapter(Context context, List<String> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.titlelist = list;
	}

	@Override
	public int getCount() {
		return titlelist.size();
	}

	@Override
	public Object getItem(int position) {
		return titlelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_sicked_list, parent, false);
			holder.name = (TextView) view.findViewById(R.id.sicked_list_tv);
			view.setTag(holder);
		} else {
			// A recycled view must carry the ViewHolder set when it was inflated.
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(titlelist.get(position));
		return view;
	}

	static class ViewHolder {
		TextView name;
	}
}

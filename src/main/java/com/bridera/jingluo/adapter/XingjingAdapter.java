/*
 * Feeds a grid from a caller-owned list of Xinjing. Each cell shows the item's name and shows or
 * hides a lock icon from its locked value.
 */
package com.bridera.jingluo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridera.jingluo.domian.Xinjing;
import com.lanhe.jingluoys.R;

import java.util.List;

/**
 * 十二经络的格子：每格一个经络名，locked 不为 0 的格子带锁
 */
public class XingjingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference; each getView reads name and locked from it again.
	 */
	private List<Xinjing> list;

	public XingjingAdapter(Context context, List<Xinjing> list) {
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
			convertView = inflater.inflate(R.layout.item_xingjing_grid, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.xingjing_name);
		ImageView lock = (ImageView) convertView.findViewById(R.id.xingjing_lock);
		name.setText(list.get(position).getName());
		// Any nonzero value shows the lock: 1 or -1 gives VISIBLE, and 0 gives GONE. Setting this
		// on every call clears a lock left on a recycled cell, and GONE lets the icon take no
		// space.
		lock.setVisibility(list.get(position).getLocked() != 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

}

/*
 * List adapter over a caller-owned list of Xuewei, showing each item's getXuewei_Name in
 * item_search_xuewei_list. It uses the view-holder pattern: the TextView is looked up once when a
 * row is inflated and stored as the row's tag, and recycled rows get it back from that tag.
 */
package com.bridera.jingluoys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridera.jingluoys.domian.Xuewei;
import com.lanhe.jingluoys.R;

import java.util.List;

/*
 * 穴位搜索结果列表：每行显示穴位名称
 */
public class SearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Xuewei> xuewei_list;

	public SearchAdapter(Context context, List<Xuewei> xuewei_list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.xuewei_list = xuewei_list;
	}

	@Override
	public int getCount() {
		return xuewei_list.size();
	}

	@Override
	public Object getItem(int position) {
		return xuewei_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_search_xuewei_list, parent, false);
			holder.name = (TextView) view.findViewById(R.id.search_xuewei_name);
			// The holder stored here is what lets a recycled row skip findViewById.
			view.setTag(holder);
		} else {
			// Assumes every recycled view came from this adapter and carries a ViewHolder tag; any
			// other tag would fail the cast.
			holder = (ViewHolder) view.getTag();
		}

		// 搜索结果的名称已去掉前面的序号
		holder.name.setText(xuewei_list.get(position).getXuewei_Name());
		return view;
	}

	static class ViewHolder {
		TextView name;
	}
}

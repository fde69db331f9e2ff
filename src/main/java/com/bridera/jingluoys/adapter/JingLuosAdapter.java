/*
 * Lists meridians, one row per JingLuo showing getName. Rows reuse recycled views through
 * ViewHolder. getItem returns the position rather than the JingLuo, so click handlers must index
 * their own copy of the list.
 */
package com.bridera.jingluoys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridera.jingluoys.domian.JingLuo;
import com.lanhe.jingluoys.R;

import java.util.List;

public class JingLuosAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<JingLuo> jingluos_list;

	public JingLuosAdapter(Context context, List<JingLuo> list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.jingluos_list = list;

	}

	@Override
	public int getCount() {
		return jingluos_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position; callers wanting the JingLuo must look it up in the list they
		// passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			// The row is inflated with no parent, so the root layout params from the item XML are
			// not applied.
			view = inflater.inflate(R.layout.item_jingluos_list, null);
			holder.name = (TextView) view.findViewById(R.id.jingluos_list_textview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final JingLuo jingLuo = jingluos_list.get(position);
		holder.name.setText(jingLuo.getName());
		return view;
	}

	static class ViewHolder {
		TextView name;
	}
}

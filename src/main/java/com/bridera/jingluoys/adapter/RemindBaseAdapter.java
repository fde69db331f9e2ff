package com.bridera.jingluoys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanhe.jingluoys.R;

/**
 * Single list of choices where checked flags which rows show the check mark.
 */
public class RemindBaseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private String[] arr;
	private boolean[] checked;

	public boolean[] getChecked() {
		return checked;
	}

	public void setChecked(boolean[] checked) {
		this.checked = checked;
	}

	public RemindBaseAdapter(Context context, String[] arr, int checkedPosition) {
		super();
		this.context = context;
		this.arr = arr;
		this.inflater = LayoutInflater.from(context);
		// checked starts all false with only index checkedPosition set; checkedPosition must be
		// within arr, or the constructor throws.
		checked = new boolean[arr.length];
		checked[checkedPosition] = true;
	}

	@Override
	public int getCount() {
		return arr.length;
	}

	@Override
	public Object getItem(int position) {
		return arr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new view is inflated every time, so no recycled row keeps an old check mark.
		view = inflater.inflate(R.layout.adaptor_remaind, null);
		ImageView check = (ImageView) view.findViewById(R.id.check);
		TextView item = (TextView) view.findViewById(R.id.item);
		item.setText(arr[position]);
		if (checked[position]) {
			check.setVisibility(View.VISIBLE);
		}
		return view;
	}

}

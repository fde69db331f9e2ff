/*
 * Shows the meridian grid, refilling it from JingluoService on every resume. A tapped cell opens
 * MainDetailActivity with that record's id and name, and the search button opens
 * SearchXueweiActivity. The fragment may also show one native ad in a banner row: onResume checks
 * the "IsshowAds" flag and whether today's date is stored under "little_ads_native", and only then
 * does getNativeAds pick a provider by the stored "ads_natiiveads_type". Clicking the ad stores
 * today's date, which keeps the banner off until the date changes.
 */
package com.bridera.jingluo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.jingluo.activity.MainActivity;
import com.bridera.jingluo.activity.MainDetailActivity;
import com.bridera.jingluo.activity.SearchXueweiActivity;
import com.bridera.jingluo.adapter.XingjingAdapter;
import com.bridera.jingluo.dbservice.JingluoService;
import com.bridera.jingluo.domian.Xinjing;
import com.bridera.jingluo.util.AdsUtils;
import com.bridera.jingluo.util.Utils;
import com.lanhe.jingluoys.R;
import com.lanhe.jingluoys.view.RoundedImageView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaodianFragment extends Fragment {

	private MainActivity activity;

	private ImageButton searchButton;

	private GridView xingjingGridView;

	/**
	 * The adapter keeps this same instance, so it is refilled in place and never reassigned.
	 */
	public List<Xinjing> xingjing_list;

	public JingluoService jingluoService;

	public XingjingAdapter xingjingAdapter;
	private SharedPreferences setting;

	private LinearLayout domob_lin;
	private RoundedImageView domob_iv;
	private ImageView domob_new;
	private TextView domob_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.showLogI("main onCreate");
		activity = (MainActivity) getActivity();
		setting=activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
		xingjing_list = new ArrayList<Xinjing>();

		jingluoService = new JingluoService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.showLogI("main onCreateView");
		View view = inflater.inflate(R.layout.fragment_baodian, container,
				false);
		searchButton = (ImageButton) view
				.findViewById(R.id.fragment_main_button_search);
		xingjingGridView = (GridView) view
				.findViewById(R.id.fragment_main_gridview);
		domob_lin = (LinearLayout) view.findViewById(R.id.domob_lin);
		domob_iv = (RoundedImageView) view.findViewById(R.id.domob_iv);
		domob_new = (ImageView) view.findViewById(R.id.domob_new);
		domob_title = (TextView) view.findViewById(R.id.domob_title);

		// Built over the list while it is still empty; rows appear after onResume loads them.
		xingjingAdapter = new XingjingAdapter(activity, xingjing_list);
		xingjingGridView.setAdapter(xingjingAdapter);

		xingjingGridView.setOnItemClickListener(new ItemClickListener());
		searchButton.setOnClickListener(new SearchClickListener());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.showLogI("main onResume");
		jingluoService = new JingluoService(getActivity());
		// Cleared before addAll so repeated resumes do not append duplicate rows;
		// notifyDataSetChanged then makes the grid redraw from the refreshed list.
		xingjing_list.clear();
		xingjing_list.addAll(jingluoService.findAllXingjing());
		xingjingAdapter.notifyDataSetChanged();

		// A missing key reads as 0, which enables the ad path; any other value skips it.
		int isAdsShow = setting.getInt("IsshowAds", 0);
		if (isAdsShow == 0) {
			Calendar today = Calendar.getInstance();
			// The default is "first" followed by today's string, so it is longer than today's
			// string and can never equal it; with no stored click the ad loads.
			String msgDateStr = setting.getString("little_ads_native", "first"
					+ Utils.yMd.format(today.getTime()));
			// Equal only when the ad click handler below stored today's date; on a later day the
			// strings differ and the ad loads again.
			if (Utils.yMd.format(today.getTime()).equals(msgDateStr)) {
				Log.e("msgs", "点击过-没有广告！");
			} else {
				Log.e("msgs", "没有点击过-有广告！");
				getNativeAds();
			}
		}

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
				long arg3) {
			Log.e("test", "postion:" + postion);
			// The grid position indexes xingjing_list directly because it is the adapter's data.
			int ID = xingjing_list.get(postion).getId();
			String name=xingjing_list.get(postion).getName();

			Intent intent = new Intent(activity, MainDetailActivity.class);
			// MaintimeFragment, MaintujieFragment and MainxueweiFragment read these two extras
			// from MainDetailActivity's intent.
			intent.putExtra("xinjing_ID", ID);
			intent.putExtra("xinjing_name", name);
			startActivity(intent);
		}

	}

	class SearchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(activity, SearchXueweiActivity.class);
			startActivity(intent);

		}

	}

	/**
	 * Runs only with a network connection. The switch uses the provider type stored by an earlier
	 * run, or 1 when none is stored. The AdsUtils callback then saves a new type, which takes
	 * effect on the next call.
	 */
	private void getNativeAds() {
		if (Utils.isNetworkConnected(getActivity())) {
			int type = setting.getInt("ads_natiiveads_type", 1);
			switch (type) {
			case 1:
				getGDTNativeAds();
				break;
			default:
				break;
			}

			AdsUtils.getNativeAds(new AdsUtils.DoneListener() {
				@Override
				public void done(String msg) {
					// 设置广告type
					SharedPreferences.Editor editor = setting.edit();
					// msg must be a decimal integer string; otherwise parseInt throws
					// NumberFormatException.
					editor.putInt("ads_natiiveads_type", Integer.parseInt(msg));
					editor.commit();

				}
			});

		}
	}

	private void getGDTNativeAds() {
		Log.e("msgs", "getGDTNativeAds原生广告");
		// Hidden first so the banner stays empty unless onADLoaded receives an ad.
		domob_lin.setVisibility(View.GONE);
		domob_iv.setVisibility(View.GONE);
		domob_title.setVisibility(View.GONE);
		domob_new.setVisibility(View.GONE);
		NativeAD gdtnativead = new NativeAD(getActivity(), "YOUR_GDT_APP_ID",
				"YOUR_GDT_POSITION_ID", new NativeAD.NativeAdListener() {
					
					@Override
					public void onNoAD(int arg0) {
						domob_lin.setVisibility(View.GONE);
						Log.e("msgs", "onNoAD原生广告");
					}
					
					@Override
					public void onADStatusChanged(NativeADDataRef arg0) {
					}
					
					@Override
					public void onADLoaded(List<NativeADDataRef> refs) {
						// An empty result leaves the banner hidden.
						if (refs.size()>0) {
							Log.e("msgs", "原生广告size:"+refs.size());
							// Picks a uniform index from 0 to size-1: for size 3, a random value
							// of 0.7 gives (int) 2.1 = 2.
							int random = (int) (Math.random() * (refs.size()));
							final NativeADDataRef adItem = refs.get(random);
							domob_lin.setVisibility(View.VISIBLE);
							domob_iv.setVisibility(View.VISIBLE);
							domob_new.setVisibility(View.VISIBLE);
							domob_title.setVisibility(View.VISIBLE);
							domob_lin.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (adItem!=null){
										adItem.onClicked(v);
									}
									
									SharedPreferences.Editor editor = setting
											.edit();
									// Storing today's date makes the onResume check skip ad
									// loading for the rest of the day.
									editor.putString("little_ads_native",
											Utils.yMd.format(Calendar.getInstance()
													.getTime()));
									editor.commit();
									
									domob_lin.setVisibility(View.GONE);
									domob_iv.setVisibility(View.GONE);
									domob_new.setVisibility(View.GONE);
									domob_title.setVisibility(View.GONE);
								}
							});
							// The callback is asynchronous and may arrive after the fragment is
							// detached, when getActivity() returns null; the icon and title are
							// set only while the fragment is attached.
							if (isAdded()) {
								// 40dp is converted to pixels, so the icon has the same physical
								// size on any screen density.
								int width = Utils.dipToPX(getActivity(), 40.0F);// dp
								int height = Utils.dipToPX(getActivity(), 40.0F);// dp
								Picasso.get()
										.load(adItem.getIconUrl())
										.placeholder(R.drawable.transparent)
										.error(R.drawable.transparent)
										.resize(width, height).centerCrop()
										.into(domob_iv);
								domob_title.setText(""+adItem.getTitle());
							}
							adItem.onExposured(domob_lin);
						}
					}
				});
		// Requests one ad; the result arrives later in onADLoaded or onNoAD.
		gdtnativead.loadAD(1);
	}

}

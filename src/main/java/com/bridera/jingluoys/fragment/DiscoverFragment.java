/*
 * Android fragment showing a menu of entries, each wired in onCreateView to open a particular
 * activity. Two entries are gated on a stored cloud_space_available flag. When that flag is false,
 * showSpaceBuyDialog shows a tips dialog whose confirm button sends logged-in users to a purchase
 * screen and everyone else to a sync screen. Several entries share one activity and are told apart
 * only by an extra: an ID, a photo_index, or a boolean.
 */
package com.bridera.jingluoys.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridera.jingluoys.activity.ChangShiExplainActivity;
import com.bridera.jingluoys.activity.ChangShiListActivity;
import com.bridera.jingluoys.activity.ImageShowActivity;
import com.bridera.jingluoys.activity.JingLuoTestSearchActivity;
import com.bridera.jingluoys.activity.ShiXueYangShengActivity;
import com.bridera.jingluoys.activity.ShuchaActivity;
import com.bridera.jingluoys.activity.WuQinXiExplainActivity;
import com.bridera.jingluoys.activity.YingYangMainActivity;
import com.bridera.jingluoys.cloud.CloudSpaceBuyActivity;
import com.bridera.jingluoys.cloud.CloudSyncActivity;
import com.bridera.jingluoys.util.SharedCloudPreferencesUtils;
import com.lanhe.jingluoys.R;

public class DiscoverFragment extends Fragment{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_discover, container, false);
		
		// Self tests are only available with cloud space; otherwise offer to buy it
		view.findViewById(R.id.self_test_jingluo_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The default is false, so a preference that was never written counts as no cloud
				// space and shows the dialog.
				if(SharedCloudPreferencesUtils.getBooleanValue(getActivity(), "cloud_space_available", false)) {
					Intent intent = new Intent(getActivity(),JingLuoTestSearchActivity.class);
					startActivity(intent);
				}else{
					showSpaceBuyDialog(getString(R.string.jingluo_buy_spaces_tips));
				}
			}
		});
		
		// Same gate as the self-test entry, differing only in the target activity and the tips
		// text passed to the dialog.
		view.findViewById(R.id.self_ying_yang_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SharedCloudPreferencesUtils.getBooleanValue(getActivity(), "cloud_space_available", false)) {
					Intent intent = new Intent(getActivity(),YingYangMainActivity.class);
					startActivity(intent);
				}else{
					showSpaceBuyDialog(getString(R.string.yingyang_buy_spaces_tips));
				}
			}
		});
		
		view.findViewById(R.id.sucha_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShuchaActivity.class);
				startActivity(intent);
			}
		});
		
		// This entry and the next open the same WuQinXiExplainActivity; only the is_wuqinxi extra
		// differs, true here and false below.
		view.findViewById(R.id.wuqinxi_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),WuQinXiExplainActivity.class);
				intent.putExtra("is_wuqinxi", true);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.baduanjin_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),WuQinXiExplainActivity.class);
				intent.putExtra("is_wuqinxi", false);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.changshi_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangShiListActivity.class);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.anmo_method_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ChangShiExplainActivity serves three entries, told apart by the ID extra: 2
				// here, then 4 and 5 in the next two handlers.
				Intent intent = new Intent(getActivity(), ChangShiExplainActivity.class);
				intent.putExtra("ID", 2);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.gusha_method_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangShiExplainActivity.class);
				intent.putExtra("ID", 4);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.baguan_method_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangShiExplainActivity.class);
				intent.putExtra("ID", 5);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.four_point_method_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShiXueYangShengActivity.class);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.five_flavors_method_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same ImageShowActivity serves this entry and the next, selected by
				// photo_index 15 here and 16 below.
				Intent intent = new Intent(getActivity(), ImageShowActivity.class);
				intent.putExtra("photo_index", 15);
				startActivity(intent);
			}
		});
		
		view.findViewById(R.id.season_method_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ImageShowActivity.class);
				intent.putExtra("photo_index", 16);
				startActivity(intent);
			}
		});
		
		return view;
	}
	
	/**
	 * Builds a new dialog on every call, with tips as its title text. The dialog closes through
	 * either button or, as set below, a tap outside it.
	 */
	private void showSpaceBuyDialog(String tips) {
		
        final Dialog dialog = new Dialog(getActivity(), R.style.date_picker_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root element's layout params aren't applied and the
        // dialog window decides the sizing.
        View view = inflater.inflate(R.layout.view_spacebuy_tips_dialog_2, null);
        
        TextView renewal_now_line = (TextView) view.findViewById(R.id.renewal_now_line);
        TextView rate_nexttime_line = (TextView) view.findViewById(R.id.rate_nexttime_line);
        
        TextView space_buy_tips_title = (TextView) view.findViewById(R.id.space_buy_tips_title);
        space_buy_tips_title.setText(tips);
        
        renewal_now_line.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	// The islogin flag picks the target and defaults to false, so a missing preference
	        	// sends the user to CloudSyncActivity rather than the purchase screen.
	        	if(SharedCloudPreferencesUtils.getBooleanValue(getActivity(), "islogin", false)){
					Intent intent = new Intent(getActivity(), CloudSpaceBuyActivity.class);
	                // Only the purchase branch adds FLAG_ACTIVITY_NEW_TASK; the sync branch starts
	                // in the current task.
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(intent);
	        	}else{
	        		Intent intent = new Intent(getActivity(), CloudSyncActivity.class);
	                startActivity(intent);
	        	}
			
				// Runs after startActivity in both branches, so the dialog is gone when the user
				// comes back.
				dialog.dismiss();
			}
		});
        
        rate_nexttime_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
        });
        
        dialog.setContentView(view);
        
        dialog.show();
	}
}

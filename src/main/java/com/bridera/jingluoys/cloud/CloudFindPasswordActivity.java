/*
 * Sends a password-reset request for the address in the field, which starts filled from the
 * launching intent's "userId" extra. A tap on the get button checks the address format and a
 * five-minute cooldown kept in the cloud shared preferences, then posts the address to the
 * find-password URL with this activity as the callback. In onSuccess, a JSON "message" of
 * "success" shows a dialog with the masked address and only then stores the send time. Any other
 * reply, a parse error or onFailure shows the failure toast.
 */
package com.bridera.jingluoys.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridera.jingluoys.util.HttpUtil;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CloudFindPasswordActivity extends Activity implements HttpUtil.RequestResultCallBack{
	
	private SharedPreferences cloudSetting;
	private SharedPreferences.Editor cloudEditor;
	private EditText userIdEditText;
	// the address the request was sent for; the field can be edited while it is in flight
	private String sentUserId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_find_password);
		cloudSetting = CloudUtils.getCloudSetting(this);
		cloudEditor = CloudUtils.getCloudEditor(this);
		userIdEditText = (EditText)findViewById(R.id.userId);
		String userId = getIntent().getStringExtra("userId");
		userIdEditText.setText(userId);
	}
	
	public void click(View v){
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.get:
			if ( ! Utils.isEmail(userIdEditText.getText().toString()) ) {
				Utils.showToast(this, R.string.sync_email_wrong_format);
				break;
			}
			long updateTime = cloudSetting.getLong("findpwd_update_time", 0);
			long currentTime = System.currentTimeMillis();
			// The window is 60 * 5 * 1000 = 300000 ms. With the last stored success at t, a tap at
			// t + 200000 is refused and one at t + 300000 goes through. With no stored time, the
			// default 0 lets the first request pass.
			if (currentTime - updateTime < 60 * 5 * 1000) {
				Utils.toast(CloudFindPasswordActivity.this, "操作过于频繁，请稍等5分钟后再试");
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			sentUserId = userIdEditText.getText().toString();
			params.put("email", sentUserId);
			HttpUtil.getInstance().xPost(CloudFindPasswordActivity.this, params, getString(R.string.find_password_requestUrl), this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONObject result = new JSONObject(response);
			// getString throws if the reply has no "message" key, which lands in the catch below
			// and shows the failure toast.
			if (result.getString("message").equals("success")) {
				final Dialog dialog = new Dialog(this, R.style.holo_dialog);
				final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_find_password, null);
				TextView message = (TextView)dialogView.findViewById(R.id.message);
				message.setText(getString(R.string.sync_find_password_str_1)+sentUserId.substring(0, 1)+"******"+sentUserId.substring(sentUserId.indexOf("@"))+
						getString(R.string.sync_find_password_str_2));
				dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(dialogView);
				dialog.show();
				// The cooldown starts only after a confirmed success, so failed or rejected
				// requests can be retried at once.
				cloudEditor.putLong("findpwd_update_time", System.currentTimeMillis());
				cloudEditor.commit();
			}else {
				Utils.showToast(this, R.string.sync_email_faild);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(this, R.string.sync_email_faild);
		}
	}

	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onFailure() {
		Utils.showToast(this, R.string.sync_email_faild);
	}

}

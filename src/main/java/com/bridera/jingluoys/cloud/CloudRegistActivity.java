/*
 * Registers a new email account. The form is checked on the device, then a JSON request with the
 * hashed password is posted. The server reply arrives in onSuccess, onFailure or onCancelled, and
 * each of these dismisses the progress dialog shown before the request.
 */
package com.bridera.jingluoys.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bridera.jingluoys.util.HttpUtil;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRegistActivity extends Activity implements HttpUtil.RequestResultCallBack {
	
	private EditText userIdEditText,passwordEditText,repeatPasswordEditText;
	private String userId,password,repeatPassword;
	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_regist);
		initViews();
	}

	private void initViews() {
		userIdEditText = (EditText) findViewById(R.id.userId);
		passwordEditText = (EditText) findViewById(R.id.password);
		repeatPasswordEditText = (EditText) findViewById(R.id.repeat_password);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		// Checks stop at the first problem: empty account, empty password, empty repeat, mismatch,
		// then email format. No dialog is shown and no request is made until all of them pass.
		case R.id.regist:
			userId = userIdEditText.getText().toString();
			password = passwordEditText.getText().toString();
			repeatPassword = repeatPasswordEditText.getText().toString();
			if (TextUtils.isEmpty(userId)) {
				Utils.showToast(this, R.string.sync_register_account_not_null);
				return;
			}
			if (TextUtils.isEmpty(password)) {
				Utils.showToast(this, R.string.sync_register_psw_not_null);
				return;
			}
			if (TextUtils.isEmpty(repeatPassword)) {
				Utils.showToast(this, R.string.sync_register_psw_not_null);
				return;
			}
			if(!password.equals(repeatPassword)){
				Utils.showToast(this, R.string.sync_register_dif_psw);
				return;
			}
			
			//邮箱正则判断
			if(!Utils.isEmail(userId)){
				Utils.showToast(this, R.string.sync_email_format_wrong);
				return;
			}
			
			Map<String,String> registMap = new HashMap<String, String>();
			JSONObject registJsonObject = new JSONObject();
			try {
				registJsonObject.put("numbers", userId);
				// Only the MD5 hash of the password is sent, with type 1 as in an email login.
				registJsonObject.put("pwd", Utils.MD5(password));
				registJsonObject.put("type", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			registMap.put("register", registJsonObject.toString());
			// Created just before posting, so every result callback can dismiss it.
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(getString(R.string.sync_registering));
			mDialog.show();
			HttpUtil.getInstance().xPost(CloudRegistActivity.this, registMap,getString(R.string.register_requestUrl), CloudRegistActivity.this);
			break;
		}
	}

	@Override
	public void onSuccess(String result) {
		mDialog.dismiss();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String msg = jsonObject.getString("message");
			if(msg.equals("success")){
				Utils.showToast(this, R.string.sync_register_success);
				// Waits one second so the success toast can be seen before the screen closes.
				new Handler(Looper.myLooper()).postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();						
					}
				}, 1000);
			}else if(msg.equals("1004")){
				Utils.showToast(this, R.string.sync_register_account_exist);
			}else{
				Utils.showToast(this, R.string.sync_register_fail);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(this, R.string.sync_register_fail);
		}
	}

	@Override
	public void onFailure() {
		mDialog.dismiss();
		Utils.showToast(this, R.string.sync_register_fail);
	}

	@Override
	public void onCancelled() {
		mDialog.dismiss();
	}
	
}

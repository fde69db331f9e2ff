/*
 * Signs a user in to the cloud account by email and password, QQ, or WeChat, then stores the
 * returned account data and starts syncing. Email and QQ logins both post a JSON string to the
 * server, and the reply comes back in onSuccess. On "success", onSuccess passes the whole reply to
 * handleDatas. A WeChat login is only noticed in onResume, through a flag kept by the application
 * object. handleDatas saves the account, ad status and remarks on a worker thread, while picture
 * downloads finish in their own callbacks and add to a shared stored size total; mHandler shows
 * and hides the progress dialog around these steps.
 */
package com.bridera.jingluoys.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.bridera.jingluoys.activity.MainActivity;
import com.bridera.jingluoys.dbservice.RemarksService;
import com.bridera.jingluoys.domian.XueweiRemarks;
import com.bridera.jingluoys.util.AndroidRomUtils;
import com.bridera.jingluoys.util.HttpUtil;
import com.bridera.jingluoys.util.MyApplication;
import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudLoginActivity extends Activity implements HttpUtil.RequestResultCallBack {

	private EditText userEditText, passwordEditText;
	private UserInfo mInfo;
	private RemarksService remarksService;
	/**
	 * Set from the "numbers" field in handleDatas before any picture download starts, since
	 * asyncGetImage builds each object key from it.
	 */
	private String userId;
	private OSSservices ossService;
	private String mBucket;
	private SharedPreferences.Editor cloudEditor;
	private String HEADER_URL = "/headphoto/";
	private ProgressDialog mDialog;
	private SharedPreferences.Editor editor;
	private SharedPreferences setting;
	private SharedPreferences cloudSetting;
	/**
	 * Device identifier sent as "phonema" with both the email and the QQ login requests.
	 */
	private String szImei = "";
	private IWXAPI api;
	/**
	 * Set to true only when a WeChat request is sent, so onResume ignores the application's WeChat
	 * success flag after a QQ attempt or on a fresh screen.
	 */
	private Boolean iswxlogin = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_login);
		// Creates the header picture directory, with any missing parents, if it is not there yet.
		createHeaderDir();
		//微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		szImei = AndroidRomUtils.getDeviceUUID(this);
        
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		editor = setting.edit();
		cloudEditor = CloudUtils.getCloudEditor(this);
		cloudSetting = CloudUtils.getCloudSetting(this);

		userEditText = (EditText) findViewById(R.id.user);
		// Only an email account is saved under "userId" (see handleDatas), so the field is
		// prefilled with the last email login and the cursor is put at its end.
		String userId = setting.getString("userId", "");
		if (!TextUtils.isEmpty(userId)) {
			userEditText.setText(setting.getString("userId", ""));
			userEditText.setSelection(userId.length());
		}
		passwordEditText = (EditText) findViewById(R.id.password);
		
		remarksService = new RemarksService(this);
		ossService = new OSSservices(this);
		ossService.initOssService();
		mBucket = "example-bucket";
	}

	public void click(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;

		case R.id.QQlogin:
			iswxlogin = false;
			qqLogin();
			break;
			
		case R.id.WXlogin:
			// The WeChat result does not come back to this activity; onResume checks the
			// application's success flag once the user returns.
			if (null != api && api.isWXAppInstalled()) {
				iswxlogin=true;
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				api.sendReq(req);
			} else {
				Toast.makeText(this, "您还没有安装微信", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.login:
			login();
			break;
			
		case R.id.regist:
			startActivity(new Intent(this, CloudRegistActivity.class));
			break;
			
		case R.id.findpassword:
			intent = new Intent(this, CloudFindPasswordActivity.class);
			String userStr = userEditText.getText().toString();
			// The typed account is passed on only when the field is not empty, so a blank field
			// sends no extra.
			if(!TextUtils.isEmpty(userStr)){
				intent.putExtra("userId", userStr);
			}
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication application = (MyApplication) getApplication();
		// Both the local flag and the application-wide success flag must be set; then the sync
		// screen opens directly and this screen closes.
		if(iswxlogin && application.getWxLogin_Success()){
			startActivity(new Intent(this,CloudSyncActivity.class));
			finish();
		}
	}

	/**
	 * Checks run in order: empty account, empty password, then email format. Each stops with its
	 * own toast before any dialog or request. The password is sent as its MD5 hash, type 1 marks
	 * an email login, and the reply arrives in onSuccess.
	 */
	private void login() {
		String mail = userEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		if (TextUtils.isEmpty(mail)) {
			Utils.showToast(this, R.string.sync_account_not_null);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Utils.showToast(this, R.string.sync_psw_not_null);
			return;
		}
		
		//邮箱正则判断
			if(!Utils.isEmail(mail)){
				Utils.showToast(this, R.string.sync_email_format_wrong);
				return;
			}
		
		// what 2 shows the progress dialog; it stays up until a callback sends what 3 or
		// handleDatas finishes.
		Message msg = new Message();
		msg.what = 2;
		mHandler.sendMessage(msg);
		
		Map<String, String> loginMap = new HashMap<String, String>();
		JSONObject loginJsonObject = new JSONObject();
		try {
			loginJsonObject.put("numbers", mail);
			loginJsonObject.put("pwd", Utils.MD5(password));
			loginJsonObject.put("phonema", szImei);
			loginJsonObject.put("type", 1); // 1:email, 2:qq
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loginMap.put("loginString", loginJsonObject.toString());
		HttpUtil.getInstance().xPost(CloudLoginActivity.this, loginMap, getString(R.string.login_requestUrl), CloudLoginActivity.this);
	}

	private void qqLogin() {
		MainActivity.mTencent.logout(this); //先清理缓存,再注销一遍
		
		// With the session cleared by logout, this check lets a fresh authorisation start; its
		// result reaches loginListener through onActivityResult.
		if (!MainActivity.mTencent.isSessionValid()) {
			MainActivity.mTencent.login(CloudLoginActivity.this, "all", loginListener);
		}
	}

	/**
	 * Stores the token and openid first, because updateUserInfo only goes on when the session is
	 * valid.
	 */
	private  IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	/**
	 * Turns a null or empty response into a failure toast and passes any other JSON object to
	 * doComplete, which is empty here and is overridden by loginListener.
	 */
	private class BaseUiListener implements IUiListener { // 登录授权监听器

		@Override
		public void onComplete(Object response) {
			if (response == null) {
				Utils.showToast(CloudLoginActivity.this, R.string.sync_login_fail);
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (jsonResponse != null && jsonResponse.length() == 0) {
				Utils.showToast(CloudLoginActivity.this, R.string.sync_login_fail);
				return;
			}
			Utils.showToast(CloudLoginActivity.this, R.string.sync_accredit_success);
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
		}
		
		@Override
		public void onError(UiError e) {
			Utils.showToast(CloudLoginActivity.this, R.string.sync_login_fail);
		}
		
		@Override
		public void onCancel() {
			Utils.showToast(CloudLoginActivity.this, R.string.sync_cancel_accredit);
		}

		@Override
		public void onWarning(int code) {
		}

	}
	
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 登录成功后的回调监听器
    	Log.e("msgs", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only these two request codes are handed to the QQ SDK, which then reports the result to
        // loginListener.
        if (requestCode == 11101 ||	requestCode == 10102) {
        	Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * A missing key makes getString throw, and the exception is swallowed, so the token and openid
     * stay unset; empty values are skipped the same way.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) { // 设置授权
        try {
            String token = jsonObject.getString("access_token"); // 获取accessToken
            String expires = jsonObject.getString("expires_in"); // 获取expiresIn
            String openId = jsonObject.getString("openid"); // 获取openid
            if (!TextUtils.isEmpty(token) && !(TextUtils.isEmpty(expires)) && !(TextUtils.isEmpty(openId))) {
            	MainActivity.mTencent.setAccessToken(token, expires); // 设置access_token及有效期
                MainActivity.mTencent.setOpenId(openId); // 设置openid
            }
        } catch (Exception e) {
        }
    }
    
	/**
	 * Asks the QQ SDK for the profile and posts it with type 2 and the stored openid; the server
	 * reply reaches onSuccess just like an email login. Nothing happens when the session is not
	 * valid.
	 */
	private void updateUserInfo() {
		if (MainActivity.mTencent != null && MainActivity.mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					try {
						JSONObject json = (JSONObject) response;
						String nickName = json.getString("nickname");
						String gender = json.getString("gender");
						String headPath = json.getString("figureurl_qq_2");
						String province = json.getString("province");
						String city = json.getString("city");
						// 将QQ资料保存
						JSONObject paramsJson = new JSONObject();
						paramsJson.put("openid", MainActivity.mTencent.getOpenId());
						paramsJson.put("name", Utils.convertNullStr(nickName));
						paramsJson.put("gender", Utils.convertNullStr(gender));
						paramsJson.put("puri", Utils.convertNullStr(headPath));
						// Province and city are joined by one space, e.g. "Guangdong" and
						// "Shenzhen" become "Guangdong Shenzhen".
						paramsJson.put("address", Utils.convertNullStr(province) + " " + Utils.convertNullStr(city));
						paramsJson.put("type", 2);// 1:email, 2:qq	
						paramsJson.put("phonema", szImei);
						Map<String, String> paramsMap = new HashMap<String, String>();
						paramsMap.put("QQloginString", paramsJson.toString());
						
						HttpUtil.getInstance().xPost(CloudLoginActivity.this, paramsMap, getString(R.string.qqlogin_requestUrl), CloudLoginActivity.this);
						
					} catch (JSONException e) {
						Utils.showToast(CloudLoginActivity.this, R.string.sync_login_fail);
					}
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onWarning(int code) {
					
				}
			};
			mInfo = new UserInfo(this, MainActivity.mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so the dialog code runs
	 * there even when a message is sent from a worker callback. what 1 closes the screen, 2
	 * replaces the progress dialog and 3 dismisses it.
	 */
	private Handler mHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			case 2:
				// an email login asks for the dialog twice, in login() and in handleDatas
				if (mDialog != null)
					mDialog.dismiss();
				mDialog = new ProgressDialog(CloudLoginActivity.this);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setCancelable(false);
				mDialog.setMessage(getString(R.string.sync_logining));
				mDialog.show();
				break;
			case 3:
				if (mDialog != null)
					mDialog.dismiss();
				break; 
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 创建头像目录
	 */
	private void createHeaderDir() {
		File dir = new File(Utils.Q_DIR_HEADER(this));
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	/**
	 * 下载头像
	 * @param urlString
	 * @param fileName
	 */
	private void downloadImage(String urlString, String fileName) {
		HttpUtils httpUtils = new HttpUtils();
		// The callbacks do nothing on success or failure, so a failed header download is silent.
		httpUtils.download(urlString, fileName, true, false, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	// 处理数据
	private void handleDatas(final String userInformation) {
		// Runs on the thread pool so the parsing, preference writes and database inserts stay off
		// the main thread; onPreExecute and onPostExecute still run on the main thread.
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				super.onPreExecute();
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			};

			@Override
			protected Void doInBackground(Void... params) {
				// The login flag and the raw reply are put before parsing, so they are committed
				// even if a later field is missing.
				cloudEditor.putBoolean("islogin", true);
				cloudEditor.putString("user_information", userInformation);
				try {
					JSONObject jsonObject = new JSONObject(userInformation);
					userId = jsonObject.getString("numbers");
					int type = jsonObject.getInt("type");
					// Only type 1 (email) stores the account for prefilling the login field; a QQ
					// account is not saved there.
					if(type==1){					
						editor.putString("userId", userId);
						editor.commit();
					}
					
					String headerUrl = jsonObject.getString("photo");
					File file = new File(Utils.PATH_HEADER(CloudLoginActivity.this));
					downloadImage("https://www.app-host.example/JingluoSystem/" + userId + HEADER_URL + headerUrl, file.getPath());

					JSONObject BuyAdsObject = jsonObject.getJSONObject("BuyAdsJson");
					int ads = BuyAdsObject.getInt("ads");
					// ads 1 carries an end date; any other value only turns cloud space off and
					// leaves the ad setting unchanged.
					if(ads == 1){
						String enddata = BuyAdsObject.getString("enddata");
						// Stays at the current time if enddata cannot be parsed.
						Date adsDate = new Date();
						try {
							adsDate = Utils.y_M_d.parse(enddata);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						//保存到期日期
						cloudEditor.putString("cloud_ads_date", Utils.yyyynMydr.format(adsDate));
						//保存云服务类型
						cloudEditor.putInt("cloud_ads_type", ads);
						
						Calendar endCal = Calendar.getInstance();
						Calendar startCal = (Calendar) endCal.clone();
						startCal.setTime(adsDate);
						// getDays gets the current time first and the end date second. A result of
						// zero or more hides ads and turns cloud space on; a negative one shows
						// ads and turns it off.
						int days = Utils.getDays(endCal, startCal);
						if(days >= 0){
							//是否显示广告
							editor.putBoolean("isAdsShow", false);
							//开启云服务
							cloudEditor.putBoolean("cloud_space_available", true);
						}else{
							//显示广告
							editor.putBoolean("isAdsShow", true);
							cloudEditor.putBoolean("cloud_space_available", false);
						}
						editor.commit();
					}else{
						cloudEditor.putBoolean("cloud_space_available", false);
					}
					
					// A missing RemarksJson array throws and skips all remarks, but the finally
					// block still commits and onPostExecute still starts syncing.
					JSONArray jsonArray = jsonObject
							.getJSONArray("RemarksJson");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						XueweiRemarks remarks = new XueweiRemarks();
						remarks.setCreatetime(object.getLong("createtime"));
						remarks.setContent(object.getString("content"));
						remarks.setPictures(object.getString("pictures"));
						remarks.setXuewei_Name(object.getString("xuewei_name"));
						remarksService.insertCloudRemarks(remarks);
						String picture = remarks.getPictures();
						if (!TextUtils.isEmpty(picture)) {
							// Names are split on a literal bar, e.g. "a.jpg|b.jpg" gives a.jpg and
							// b.jpg.
							String[] arrays = picture.split("\\|");
							for (String pictureName : arrays) {
								String photoDir = Utils.DIR_PHOTO(CloudLoginActivity.this);
								File pictureFile = new File(photoDir, pictureName);
								// A name that resolves outside the photo directory, such as
								// "../x.jpg", is skipped and is neither downloaded nor counted.
								if (!isInsideDir(new File(photoDir), pictureFile)) {
									continue;
								}
								// Missing pictures are fetched from the bucket and counted when
								// their download ends; existing ones are counted here at once.
								if (!pictureFile.exists()) {
									try {
										asyncGetImage(pictureFile.getPath(), pictureName);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// committed each time so the next file adds to it; the downloads add to it too
									synchronized (cloudEditor) {
										cloudEditor.putLong("cloud_space_size",pictureFile.length()+ cloudSetting.getLong("cloud_space_size", 0L));
										cloudEditor.commit();
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.i("登陆异常 "+e.toString());
				} finally {
					// Commits everything put above, even when parsing stops with an exception.
					cloudEditor.commit();
				}
				return null;
			}

			// Hides the dialog, starts SyncLoginService and the sync screen, and closes this one;
			// picture downloads may still be running at this point.
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
				//开启上传数据服务
				Intent intent = new Intent(CloudLoginActivity.this,
						SyncLoginService.class);
				startService(intent);
				// 开启同步界面
				Intent syncIntent = new Intent(CloudLoginActivity.this, CloudSyncActivity.class);
				startActivity(syncIntent);
				finish();
				
			};
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. The separator is appended so
	 * /data/photo2/a.jpg is not taken as inside /data/photo. A path that cannot be resolved counts
	 * as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onSuccess(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String msg = jsonObject.getString("message");
			if (msg.equals("success")) {
				Utils.showToast(this, R.string.sync_login_success);
				handleDatas(result);
			} else if (msg.equals("no")) {
				Message message = new Message();
				message.what = 3;
				mHandler.sendMessage(message);
				Utils.showToast(this, R.string.sync_no_user);
			} else if (msg.equals("failed")) {
				Message message = new Message();
				message.what = 3;
				mHandler.sendMessage(message);
				Utils.showToast(this, R.string.sync_login_fail_error);
			} else if (msg.equals("exist")) {
				Message message = new Message();
				message.what = 3;
				mHandler.sendMessage(message);
				Utils.showToast(this, R.string.sync_login_password_fail_error);
			} else {
				Message message = new Message();
				message.what = 3;
				mHandler.sendMessage(message);
				Utils.showToast(this, R.string.sync_login_fail);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = 3;
			mHandler.sendMessage(message);
			Utils.showToast(this, R.string.sync_login_fail);
		}
	}

	@Override
	public void onFailure() {
		Message message = new Message();
		message.what = 3;
		mHandler.sendMessage(message);
		Utils.showToast(this, R.string.sync_login_fail);
	}
	
	@Override
	public void onCancelled() {
		Message message = new Message();
		message.what = 3;
		mHandler.sendMessage(message);
	}

	/***
	 * 异步获取图片
	 */
	private void asyncGetImage(final String filePath, String pictureName) {
		// 构造下载文件请求
		GetObjectRequest get = new GetObjectRequest(mBucket, userId + File.separator + pictureName);
		ossService.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
					@Override
					public void onSuccess(GetObjectRequest request, GetObjectResult result) {
						File downloadedFile = new File(filePath);
						// 获取文件输入流
						InputStream inputStream = null;
						FileOutputStream outputStream = null;
						try {
							inputStream = result.getObjectContent();
							outputStream = new FileOutputStream(downloadedFile);
							byte[] buffer = new byte[1024];
							int len = 0;
							// Copies in 1 KB chunks until read returns -1 (or 0).
							while ((len = inputStream.read(buffer)) > 0) {
								// 处理下载的数据
								outputStream.write(buffer, 0, len);
							}
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}

						} catch (IOException e) {
							e.printStackTrace();
							// a partial picture would count as downloaded at the next login
							downloadedFile.delete();
						} finally {
							try {
								if (outputStream != null)
									outputStream.close();
								if (inputStream != null)
									inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// the download callbacks run on worker threads, each adding to the total
							synchronized (cloudEditor) {
								// File.length() is 0 for a file deleted after a failed copy, so
								// such a picture adds nothing to the total.
								cloudEditor.putLong("cloud_space_size",downloadedFile.length()+ cloudSetting.getLong("cloud_space_size", 0L));
								cloudEditor.commit();
							}
						}
					}

					@Override
					public void onFailure(GetObjectRequest request,
							ClientException clientException,
							ServiceException serviceException) {
						if (clientException != null) {
							clientException.printStackTrace();
							Log.e("clientExcepion:", clientException.toString());
						}

					}
				});
	}
}

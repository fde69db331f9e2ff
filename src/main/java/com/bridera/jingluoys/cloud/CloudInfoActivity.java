/*
 * Shows and edits the signed-in cloud user's profile. initDatas reads the stored user JSON from
 * the cloud preferences into fields, and showViews renders those fields. The edit dialogs, the
 * gender toggle and the date picker change only the in-memory fields and their labels. Nothing is
 * sent until upload(), which builds a new profile JSON and sends it either as a multipart request
 * with the avatar file or as a plain post; on success it writes that JSON back as the stored user
 * and closes the screen. A new avatar comes from the gallery picker or the camera: it is copied to
 * the temp header path, the crop screen writes the final header path, and hasHeader records that
 * this happened.
 */
package com.bridera.jingluoys.cloud;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bridera.jingluoys.activity.InfoChoosePhotoFolderActivity;
import com.bridera.jingluoys.bitmap.BitmapUtil;
import com.bridera.jingluoys.util.HttpUtil;
import com.bridera.jingluoys.util.HttpUtil.RequestResultCallBack;
import com.bridera.jingluoys.util.Utils;
import com.bridera.jingluoys.util.WheelDataInitManager;
import com.lanhe.jingluoys.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudInfoActivity extends Activity {

	
	/**
	 * Form field name under which the profile JSON string is posted, in both the plain post and
	 * the multipart upload.
	 */
	private static final String PARAMS_KEY = "updateinfor";
	/**
	 * Multipart form key for the avatar file, used only when hasHeader is true.
	 */
	private static final String FILE_KEY = "img";
	/**
	 * Path segment placed between the user number and the photo file name when the avatar is
	 * fetched from the server.
	 */
	private static final String HEADER_URL = "/headphoto/";
	/**
	 * Request codes that onActivityResult tells apart: gallery folder picker, camera capture and
	 * crop screen; they must stay distinct.
	 */
	private static final int SCAN_OPEN_PHONE = 1001;
	private static final int SCAN_PHONE_CAMERA = 1002;
	private static final int PHONE_CROP = 1003;
	/**
	 * Profile values loaded by initDatas; after showViews, name, phoneNum and addr hold decoded
	 * text, and edits change these fields until upload sends them.
	 */
	private String userId, name, gender, birth, phoneNum, addr, headerImageUrl;
	/**
	 * Login kind read from the stored JSON; showUserType labels only the values 1 to 4 and leaves
	 * the label alone for any other value.
	 */
	private int userType;
	/**
	 * Set only after the crop screen reports success; it makes upload use the multipart request
	 * that carries the avatar file.
	 */
	private boolean hasHeader = false;
	private ImageView headerImageView, genderImageView;
	private SharedPreferences setting, cloudSetting;
	private Editor editor, cloudEditor;
	/**
	 * Built in the upload task; the success callbacks add the id to it and store it as the new
	 * user_information.
	 */
	private JSONObject profileJson;
	private TextView nameTextView, birthTextView, userTypeTextView, phoneNumTextView, addrTextView, vip_type, vip_end_date;
	private RelativeLayout id_layout;
	private TextView idTextView;
	/**
	 * Optional server id; it stays null when the stored JSON has no id, which hides the id row and
	 * keeps id out of the saved profile.
	 */
	private String id = null;
	
	/**
	 * Progress dialog opened by upload and kept in a field so the request callbacks can cancel it.
	 */
	private ProgressDialog mDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_info);

		// The plain settings hold the ads flag that sign-out resets; the cloud preferences hold
		// the user JSON and the VIP status.
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		cloudSetting = CloudUtils.getCloudSetting(this);
		cloudEditor = CloudUtils.getCloudEditor(this);

		// initDatas must run before initViews, because showViews reads the fields that initDatas
		// fills.
		initDatas();
		initViews();

		genderImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between the two gender strings: the male string becomes female, and any
				// other value, null included, becomes male.
				if (getString(R.string.nan).equals(gender)) {
					genderImageView.setImageResource(R.drawable.female);
					gender = getString(R.string.nv);
				} else {
					genderImageView.setImageResource(R.drawable.male);
					gender = getString(R.string.nan);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 点击事件
	 * */
	public void click(View v) {
		// Dispatches clicks from the layout; the edit rows only change fields through dialogs, and
		// nothing reaches the server until save calls upload.
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;

		case R.id.addr_layout:
			// The row's view id is passed on so the dialog knows which field to set and which
			// input type to use.
			showInputDialog(getString(R.string.user_addr), addr, v.getId());
			break;

		case R.id.phoneNum_layout:
			showInputDialog(getString(R.string.user_phone), phoneNum, v.getId());
			break;

		case R.id.birth_layout:
			showDateTimePicker();
			break;

		case R.id.name_layout:
			showInputDialog(getString(R.string.user_name), name, v.getId());
			break;
		case R.id.save:
			upload();
			break;
		case R.id.signOut:
			signOut();
			break;
		case R.id.buy_vip:
			Intent intent = new Intent(this, CloudSpaceBuyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.header_layout:
			showPicturePicker(this);
			break;
		}
	}


	/**
	 * 初始化数据
	 * */
	private void initDatas() {
		// With no stored user, the empty default makes the JSONObject constructor throw, so every
		// field stays null.
		String jsonStr = cloudSetting.getString("user_information", "");

		// All keys are read in one try, so a missing key stops parsing there; for example, a
		// missing photo key leaves type as 0 and name through address null.
		try {
			JSONObject userJson = new JSONObject(jsonStr);
			userId = userJson.getString("numbers");
			// id is optional and read only when present, unlike the other keys, whose absence ends
			// the parsing.
			if (userJson.has("id"))
				id = userJson.getString("id");
			headerImageUrl = userJson.getString("photo");
			userType = userJson.getInt("type");
			name = userJson.getString("name");
			gender = userJson.getString("gender");
			birth = userJson.getString("birthday");
			phoneNum = userJson.getString("telephone");
			addr = userJson.getString("address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化布局
	 * */
	private void initViews() {
		
		id_layout = (RelativeLayout)findViewById(R.id.id_layout);
		idTextView = (TextView)findViewById(R.id.id_tv);
		
		vip_type = (TextView)findViewById(R.id.vip_type);
		vip_end_date = (TextView)findViewById(R.id.vip_end_date);

		headerImageView = (ImageView) findViewById(R.id.header);

		nameTextView = (TextView) findViewById(R.id.name);
		birthTextView = (TextView) findViewById(R.id.birth);
		userTypeTextView = (TextView) findViewById(R.id.user_type);
		phoneNumTextView = (TextView) findViewById(R.id.phoneNum);
		addrTextView = (TextView) findViewById(R.id.addr);
		genderImageView = (ImageView) findViewById(R.id.gender);

		// Both calls below use the view references found above, so they must come last.
		showVipView();
		
		showViews();
	}


	/**
	 * 显示VIP类型
	 * */
	private void showVipView() {
		// cloud_ads_type 1 marks an active subscription, so the button offers renewal and the end
		// date is shown; any other value, including the default 0, offers purchase and hides the
		// date but keeps its space.
		int vip_ad_type = cloudSetting.getInt("cloud_ads_type", 0);
		if (vip_ad_type == 1) {
			vip_type.setText(getString(R.string.cloud_space_renewal));
			vip_end_date.setVisibility(View.VISIBLE);
			vip_end_date.setText(cloudSetting.getString("cloud_ads_date", "2021年1月20日") + "到期");
		} else {
			vip_type.setText(getString(R.string.cloud_space_buy));
			vip_end_date.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 显示视图
	 * */
	private void showViews() {
		try {
			// Name, phone and address are stored URL-encoded and decoded here for display; upload()
			// encodes them again.
			name = URLDecoder.decode(name, "utf-8");
			phoneNum = URLDecoder.decode(phoneNum, "utf-8");
			addr = URLDecoder.decode(addr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The id row is shown only when a non-empty id was stored.
		if(TextUtils.isEmpty(id)) {
			id_layout.setVisibility(View.GONE);
		} else {
			id_layout.setVisibility(View.VISIBLE);
			idTextView.setText(id);
		}
		
		nameTextView.setText(name);
		// An empty birthday shows today's date in the app's date format, but birth itself stays
		// empty until the picker sets it.
		birthTextView.setText(TextUtils.isEmpty(birth) ? Utils.yyyynMMyddr.format(new Date()) : birth);
		phoneNumTextView.setText(phoneNum);
		addrTextView.setText(addr);
		// Only the exact male string shows the male icon; any other value shows the female one,
		// matching the toggle in onCreate.
		genderImageView.setImageResource(getString(R.string.nan).equals(gender) ? R.drawable.male : R.drawable.female);
		showUserType();

		// showHeader prefers this local avatar file over the server copy.
		String localHeaderPath = Utils.PATH_HEADER(this);
		showHeader(localHeaderPath);
	}

	/**
	 * 显示头像
	 * */
	private void showHeader(String localHeaderPath) {
		// With no photo name the default image is shown, and the local file is not checked at all.
		if (TextUtils.isEmpty(headerImageUrl)) {
			headerImageView.setImageResource(R.drawable.default_header);
		} else {
			File headerImage = new File(localHeaderPath);
			// A local file from a crop or an earlier save is used first; only when it is absent
			// and a network is up does Picasso load the server copy, and it shows the default
			// image on error.
			if (headerImage.exists()) {
				headerImageView.setImageBitmap(BitmapUtil.FileToBitmap(headerImage.getPath()));
			} else if (Utils.isNetworkConnected(this)) {
				// The server path is built from the user number, the header segment and the stored
				// photo file name.
				String header_url = "https://www.appserver.example/JingluoSystem/" + userId + HEADER_URL + headerImageUrl;
				Picasso.get().load(header_url).error(R.drawable.default_header).into(headerImageView);
			} else {
				headerImageView.setImageResource(R.drawable.default_header);
			}
		}
	}

	/**
	 * 显示用户类型
	 * */
	private void showUserType() {
		if (userType == 1) {
			userTypeTextView.setText(getString(R.string.user_userType_email));
		} else if (userType == 2) {
			userTypeTextView.setText(getString(R.string.user_userType_qq));
		} else if (userType == 3) {
			userTypeTextView.setText(getString(R.string.user_userType_weibo));
		} else if (userType == 4) {
			userTypeTextView.setText(getString(R.string.user_userType_weixin));
		}
	}
	
	/**
	 * 上传数据
	 * */
	private void upload() {
		// The task only builds the request and starts it; results arrive in the callbacks, so
		// doInBackground returns null and onPostExecute does nothing.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mDialog = new ProgressDialog(CloudInfoActivity.this);
				mDialog.setTitle(getString(R.string.sync_alter_info));
				mDialog.setMessage(getString(R.string.sync_altering));
				mDialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Name, phone and address are URL-encoded again, which reverses the decoding in
				// showViews; each text value passes through Utils.convertNullStr first.
				profileJson = new JSONObject();
				try {
					profileJson.put("numbers", userId);
					profileJson.put("name", URLEncoder.encode(Utils.convertNullStr(name), "utf-8"));
					profileJson.put("gender", Utils.convertNullStr(gender));
					profileJson.put("birthday", Utils.convertNullStr(birth));
					profileJson.put("telephone", URLEncoder.encode(Utils.convertNullStr(phoneNum), "utf-8"));
					profileJson.put("address", URLEncoder.encode(Utils.convertNullStr(addr), "utf-8"));
					profileJson.put("type", userType);
					// The photo name sent is always the fixed header.jpg, whether or not a new
					// avatar goes with it.
					profileJson.put("photo", Utils.convertNullStr("header.jpg"));
				} catch (JSONException | UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put(PARAMS_KEY, profileJson.toString());
				CloudUploadUtils uploadInfoUtils = CloudUploadUtils.getInstance();
				// With a cropped avatar, the profile form field and the header file, keyed by its
				// file name, go in one multipart request; otherwise the profile goes as a plain
				// post to a different request URL.
				if (hasHeader) {
					File file = new File(Utils.PATH_HEADER(CloudInfoActivity.this));
					Map<String, File> fileMap = new HashMap<String, File>();
					fileMap.put(file.getName(), file);
					uploadInfoUtils.uploadData(0, 0, fileMap, FILE_KEY, getString(R.string.update_file_infor_requestUrl), map, new CloudUploadUtils.OnUploadProcessListener() {
						@Override
						public void onPrepareUpload(long size) {

						}

						@Override
						public void onProcessUpload(int uploadSize) {

						}

						@Override
						public void onFinishUpload(int currentIndex, int length, int resultCode, String result, File parentFile) {
							// Any result code other than RESPONSE_SUCCESS counts as failure and
							// leaves the stored profile untouched.
							mDialog.cancel();
							if (resultCode != CloudUploadUtils.RESPONSE_SUCCESS) {
								Utils.showToast(CloudInfoActivity.this, R.string.sync_alter_fail);
							} else {
								Utils.showToast(CloudInfoActivity.this, R.string.sync_alter_success);
								try {
									// The sent profile has no id, so the id is added back before
									// the JSON replaces user_information; without it, the next
									// initDatas would hide the id row.
									if(!TextUtils.isEmpty(id))
										profileJson.put("id", id);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// commit writes synchronously, so the new profile is stored before
								// the screen finishes.
								cloudEditor.putString("user_information", profileJson.toString());
								cloudEditor.commit();
								finish();
							}
						}

					});
				} else {
					HttpUtil.getInstance().xPost(CloudInfoActivity.this, map,
							getString(R.string.update_infor_requestUrl), new RequestResultCallBack() {
								@Override
								public void onSuccess(String entity) {
									try {
										// The server reply is JSON, and its message field decides
										// the outcome.
										String message = new JSONObject(entity).getString("message");
										if (message.equals("success")) {
											Utils.showToast(CloudInfoActivity.this, R.string.sync_alter_success);
											try {
												if(!TextUtils.isEmpty(id))
													profileJson.put("id", id);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											cloudEditor.putString("user_information", profileJson.toString());
											cloudEditor.commit();
											finish();
										} else if (!message.equals("no") && !message.equals("exist")) {
											Utils.showToast(CloudInfoActivity.this, R.string.sync_alter_fail);
											mDialog.cancel();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Utils.i("上传string异常" + e.toString());
									}

								}

								@Override
								public void onFailure() {
									Utils.showToast(CloudInfoActivity.this, R.string.sync_alter_fail);
									mDialog.cancel();
								}

								@Override
								public void onCancelled() {
									// A cancelled request only closes the progress dialog and
									// shows no message.
									mDialog.cancel();

								}
							});

				}
				return null;
			}


			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 弹出图片选择器
	 * */
	public void showPicturePicker(Context context) {
		// The header folder and a temp file are created before the picker opens, so the camera and
		// the gallery copy have a target path.
		File dir = new File(Utils.Q_DIR_HEADER(this));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File tempFile = new File(Utils.PATH_TEMP_HEADER(this));
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Item 0 opens the in-app gallery folder picker; item 1 takes a photo and, from API 23 on,
		// checks runtime permissions first.
		builder.setItems(R.array.take_pictures, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						Intent scanIntent = new Intent(CloudInfoActivity.this,
								InfoChoosePhotoFolderActivity.class);
						startActivityForResult(scanIntent, SCAN_OPEN_PHONE);
						break;

					case 1:
						if (Build.VERSION.SDK_INT >= 23) {
							checkAndRequestPermission();
						} else {
							startCamera();
						}
						break;
				}
			}
		});
		builder.create().show();
	}
	/**
	 * 相机拍摄
	 * */
	private void startCamera() {
		// The temp file is deleted and recreated empty, so each capture starts from an empty file.
		File file = new File(Utils.PATH_TEMP_HEADER(this));
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Uri outputFile;
		// From Android N on, passing a file URI to another app throws, so the path is shared
		// through the app's FileProvider authority.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			outputFile = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		} else {
			outputFile = Uri.fromFile(file);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFile);
		startActivityForResult(intent, SCAN_PHONE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {

			case SCAN_OPEN_PHONE:// 打开本地相册
				// The folder picker reports a pick with result code 100 and the media row id in
				// image_id, which defaults to 0 when the extra is missing.
				if (resultCode == 100) {
					if (intent != null) {
						int image_id = intent.getIntExtra("image_id", 0);
						SaveChoosePhoto(image_id);
					}
				}
				break;

			case SCAN_PHONE_CAMERA:// 直接拍摄获取
				// RESULT_OK means the camera wrote the temp file; the crop
				// screen reads "path" and writes the final avatar to "save_path".
				if (resultCode == RESULT_OK) {
					Intent i = new Intent(CloudInfoActivity.this, CloudInfoPhotoCropActivity.class);
					i.putExtra("path", Utils.PATH_TEMP_HEADER(this));
					i.putExtra("save_path", Utils.PATH_HEADER(this));
					startActivityForResult(i, PHONE_CROP);
				}
				break;
			case PHONE_CROP:// 裁剪后的自定义头像
				// The crop screen reports success with code 1000; hasHeader is set on that code
				// alone, so the next save uses the multipart upload.
				if (resultCode == 1000) {
					File head = new File(Utils.PATH_HEADER(this));
					if (head.exists()) {
						headerImageView.setImageBitmap(BitmapUtil.FileToBitmap(head.getPath()));
					}
					hasHeader = true;
				}
				break;
		}
	}
	
	/**
	 * 退出登录
	 * */
	private void signOut() {
		// Asks for confirmation first: cancel does nothing and confirm runs the sign-out task.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(getString(R.string.sync_unlogin_tip));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				signOutWithDialog();
			}
		}).create().show();
	}
	
	private void signOutWithDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.sync_handling));
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Clearing the cloud preferences removes the stored user JSON and the VIP status
				// together.
				cloudEditor.clear();
				cloudEditor.commit();

				// A fresh editor is taken on the plain settings, and the ads flag is set back to
				// true.
				editor = setting.edit();
				editor.putBoolean("isAdsShow", true);
				editor.commit();

				// The local avatar is deleted so that showHeader will not show it after a later
				// login.
				File file = new File(Utils.PATH_HEADER(CloudInfoActivity.this));
				if (file.exists()) {
					file.delete();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// The sync screen is closed through its static instance so the user does not
				// return to a logged-in view; it is null when this screen came from the space buy
				// screen with no sync screen open.
				if (CloudSyncActivity.instance != null)
					CloudSyncActivity.instance.finish();
				finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showDateTimePicker() {
		final Calendar mCalendar = Calendar.getInstance();
		Date date;
		try {
			// A birthday that cannot be parsed falls back to today as the picker's starting date.
			date = Utils.yyyynMMyddr.parse(birth);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		mCalendar.setTime(date);
		
		final Dialog dialog = new Dialog(this, R.style.date_picker_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.view_time, null);
		final WheelDataInitManager wheelDataInitManger = new WheelDataInitManager();
		wheelDataInitManger.init(timepickerview, mCalendar, WheelDataInitManager.TIME, this);

		Button confirmBtn = (Button) timepickerview.findViewById(R.id.btn_datetime_sure);
		Button cancelBtn = (Button) timepickerview.findViewById(R.id.btn_datetime_cancel);
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wheels hold offsets: the year index plus START_YEAR gives the year, the
				// month index is already zero-based as Calendar expects, and the day index gets 1
				// added; for example, month index 0 and day index 14 give January 15.
				mCalendar.set(wheelDataInitManger.wv_year.getCurrentItem() + WheelDataInitManager.START_YEAR,
						wheelDataInitManger.wv_month.getCurrentItem(),
						wheelDataInitManger.wv_day.getCurrentItem() + 1);
				// The picked date is stored in the same format that showViews displays and this
				// picker parses, and upload sends it without encoding.
				birth = Utils.yyyynMMyddr.format(mCalendar.getTime());
				birthTextView.setText(birth);
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(timepickerview);
		dialog.show();
	}
	
	
	/**
	 * 创建编辑信息弹出框
	 * */
	@SuppressLint("NewApi")
	private void showInputDialog(String title, String content, final int type) {
		final Dialog alter = new Dialog(this, R.style.holo_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_sync_info_eidt, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText(title);
		final EditText contentEdit = (EditText) view.findViewById(R.id.content);
		contentEdit.setText(content);
		// Name and address use plain text input, while the phone row gets the phone keypad.
		switch (type) {
			case R.id.addr_layout:
			case R.id.name_layout:
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				break;

			case R.id.phoneNum_layout:
				contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
		}
		Button confirmBtn = (Button) view.findViewById(R.id.confirm);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entered text replaces the field as typed, without decoding; upload encodes
				// it later.
				String content = contentEdit.getText().toString();
				switch (type) {
					case R.id.name_layout:
						name = content;
						nameTextView.setText(name);
						break;
					case R.id.addr_layout:
						addr = content;
						addrTextView.setText(addr);
						break;
					case R.id.phoneNum_layout:
						phoneNum = content;
						phoneNumTextView.setText(content);
						break;
				}
				alter.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alter.dismiss();
			}
		});
		// Puts the cursor at the end of the current text; content must be non-null here, or
		// length() throws.
		contentEdit.setSelection(content.length());
		alter.setContentView(view);
		alter.show();
	}
	
	/**
	 * sdk23以上需要动态请求权限
	 * */
	@TargetApi(23)
	private void checkAndRequestPermission() {
		List<String> lackedPermission = new ArrayList<>();
		// Collects each of the camera, storage-write and storage-read permissions that is not yet
		// granted.
		if (!(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.CAMERA);
		}

		if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		// 权限都已经有了，直接打开相机
		if (lackedPermission.size() == 0) {
			startCamera();
		} else {
			// 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，获得权限后再打开相机。

			String[] requestPermissions = new String[lackedPermission.size()];
			lackedPermission.toArray(requestPermissions);
			// onRequestPermissionsResult looks for request code 1024 before it opens the camera.
			requestPermissions(requestPermissions, 1024);
		}
	}

	/**
	 * Returns false at the first denied result; an empty array counts as all granted.
	 */
	private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any other request code, or even one denial, shows a toast, opens this app's settings
		// page and closes the screen.
		if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
			startCamera();
		} else {
			Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，"
					+ "打开所需要的权限。", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.parse("package:" + getPackageName());
			intent.setData(uri);
			startActivity(intent);
			this.finish();
		}
	}
	
	/**
	 * Copies the picked gallery image into the temp header file off the main thread, then hands
	 * that file to the crop screen.
	 */
	private void SaveChoosePhoto(final int image_id) {
		final ProgressDialog dialog = new ProgressDialog(CloudInfoActivity.this);
		dialog.setTitle("");
		dialog.setMessage(getString(R.string.sync_handling));

		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				File localFile = null;
				Cursor cursor = null;
				ParcelFileDescriptor pfd = null;
				FileOutputStream fos = null;
				try {
					Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					// Looks up the row by the id from the picker; an unknown id gives an empty
					// cursor, and nothing is copied.
					cursor = getContentResolver().query(uri, null, "_id=?", new String[]{"" + image_id}, null);

					if (cursor != null && cursor.moveToFirst()) {
						int rowId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));

						// The row's content URI is the images collection URI with the row id
						// appended, opened read-only through a file descriptor.
						uri = Uri.withAppendedPath(uri, "" + rowId);
						pfd = getContentResolver().openFileDescriptor(uri, "r");
						FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());

						// Copies in chunks of 102400 bytes until read returns -1.
						byte[] buffer = new byte[1024 * 100];
						localFile = new File(Utils.PATH_TEMP_HEADER(CloudInfoActivity.this));
						fos = new FileOutputStream(localFile);
						int len = -1;
						while ((len = fis.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						fos.close();

						fis.close();
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure clears the result, so onPostExecute starts no crop.
					localFile = null;
				} finally {
					// closing the descriptor also ends the input stream read from it
					try {
						if (cursor != null)
							cursor.close();
						if (pfd != null)
							pfd.close();
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The result is null when no row matched or the copy failed, and the temp path
				// otherwise.
				return localFile == null ? null : localFile.getPath();
			}

			@Override
			protected void onPostExecute(String copiedPath) {
				super.onPostExecute(copiedPath);
				// Only a finished copy opens the crop screen; with no matching row or a failed copy
				// the temp file that showPicturePicker created holds no picked image.
				File file = new File(Utils.PATH_TEMP_HEADER(CloudInfoActivity.this));
				if (copiedPath != null) {
					Intent i = new Intent(CloudInfoActivity.this, CloudInfoPhotoCropActivity.class);
					i.putExtra("path", file.getPath());
					i.putExtra("save_path", Utils.PATH_HEADER(CloudInfoActivity.this));
					startActivityForResult(i, PHONE_CROP);
				}
				dialog.dismiss();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	

}

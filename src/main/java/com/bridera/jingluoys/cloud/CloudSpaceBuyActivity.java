/*
 * Shows the user's cloud-space membership and lets them buy or renew a monthly, quarterly or
 * yearly plan with WeChat Pay or Alipay. Profile and membership state are read from the cloud
 * settings. click() sets price and buy_date_type together, and both the order amount and
 * uploadPayInfo read them. With WeChat, GetPrepayIdTask posts an order off the main thread, stores
 * the decoded reply and calls genPayReq to send a signed request; the upload then waits for
 * onResume to see the "ispayed" flag. With Alipay, a result code of 10001 calls uploadPayInfo
 * directly, and its server reply updates the stored expiry and flags, then triggers showVIP
 * through mHandler.
 */
package com.bridera.jingluoys.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bridera.jingluoys.pay.Alipay;
import com.bridera.jingluoys.util.AndroidRomUtils;
import com.bridera.jingluoys.util.HttpUtil;
import com.bridera.jingluoys.util.Utils;
import com.bridera.jingluoys.view.CircleImageView;
import com.lanhe.jingluoys.R;
import com.lanhe.jingluoys.wxapi.Util;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSpaceBuyActivity extends Activity {
	private CircleImageView headerImg;
	private ImageView space_vip_logo_img;
	private TextView space_head_title;
	private TextView space_vip_logo;
	private TextView space_vip_date;

    private LinearLayout space_buy_month_line;
	private LinearLayout space_buy_quarter_line;
    private LinearLayout space_buy_year_line;
    private Button buyBtn;
    private RadioButton weixin_pay_radio;

	/**
	 * cloudSetting holds the profile JSON and membership state; the separate setting store below
	 * holds the "ispayed" and "isAdsShow" flags.
	 */
	private SharedPreferences cloudSetting;
	private SharedPreferences.Editor cloudEditor;
	private ProgressDialog mDialog;
    private IWXAPI api;
    /**
     * Decoded key/value reply of the unified-order request; genPayReq reads "prepay_id" from it,
     * so it must be set before genPayReq runs.
     */
    private Map<String, String> resultunifiedorder;
    private SharedPreferences setting;
    private SharedPreferences.Editor editor;

	private String HEADER_URL = "/headphoto/";
	private String userId = "";
	private String szImei = "";
	private String headerImgUrl = null;
	private String name = null;
	private int buy_date_type = 3; // 1 月度  2 季度  3 年度
	/**
	 * Amount in yuan; doInBackground turns it into an integer amount in fen, e.g. 46f becomes
	 * "4600".
	 */
	private float price = 28; // 默认月度
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_buy);
        setting = getSharedPreferences("setting", 0);
        editor = setting.edit();
		szImei = AndroidRomUtils.getDeviceUUID(this);
		initViews();
		// initViews must run first because initDatas, through showHeaderImage and showVIP, writes
		// into those views.
		initDatas();
	}

	// 第一步：先初始化界面上各种View组件。
	private void initViews() {
		headerImg = (CircleImageView) findViewById(R.id.space_head_photo);
		space_vip_logo_img = (ImageView) findViewById(R.id.space_vip_logo_img);
		space_head_title = (TextView) findViewById(R.id.space_head_title);
        space_vip_logo = (TextView) findViewById(R.id.space_vip_logo);
		space_vip_date = (TextView) findViewById(R.id.space_vip_date);

        space_buy_month_line = (LinearLayout) findViewById(R.id.space_buy_month_line);
        space_buy_quarter_line = (LinearLayout) findViewById(R.id.space_buy_quarter_line);
        space_buy_year_line = (LinearLayout) findViewById(R.id.space_buy_year_line);
        buyBtn = (Button) findViewById(R.id.btn_buy);
        weixin_pay_radio = (RadioButton) findViewById(R.id.weixin_pay_radio);
	}

	// 第二步：在初始化各组件之后，在activity装入之时在执行的初始化数据的代码。
	private void initDatas() {
		cloudSetting = CloudUtils.getCloudSetting(this);
		cloudEditor = CloudUtils.getCloudEditor(this);
		// With the "" default or any missing key, a JSONException skips the rest of the block and
		// showHeaderImage, but showVIP still runs since it sits outside the try.
		String userInformation = cloudSetting.getString("user_information", "");
		try {
			// 初始化数据
			JSONObject object = new JSONObject(userInformation);
			userId = object.getString("numbers");
			headerImgUrl = object.getString("photo");
			name = object.getString("name");
			showHeaderImage();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showVIP();
	}

	private void showVIP() {
		// 根据广告类型显示会员状态
        int type = cloudSetting.getInt("cloud_ads_type", 0);
        if (type == 1) {
            String date = cloudSetting.getString("cloud_ads_date", "2021年1月1日");
            space_vip_date.setText(date + "到期");
            // The logo image depends on the space-available flag, while the member label is shown
            // for every member.
            boolean available = cloudSetting.getBoolean("cloud_space_available", false);
            if (available)
                space_vip_logo_img.setVisibility(View.VISIBLE);
            else
                space_vip_logo_img.setVisibility(View.GONE);
            space_vip_logo.setVisibility(View.VISIBLE);
        } else {
            space_vip_date.setText("免费用户");
			space_vip_logo_img.setVisibility(View.GONE);
			space_vip_logo.setVisibility(View.GONE);
        }
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
        case R.id.space_buy_month_line:
            // Each plan case sets price and type as a pair, refreshes the button label, then
            // highlights only the chosen row.
            price = 28f;
            buy_date_type = 1;
            showPrices();
            space_buy_month_line.setBackgroundResource(R.drawable.space_vip_checked);
            space_buy_quarter_line.setBackgroundResource(R.drawable.space_vip_no_checked);
            space_buy_year_line.setBackgroundResource(R.drawable.space_vip_no_checked);
            break;
        case R.id.space_buy_quarter_line:
            price = 46f;
            buy_date_type = 2;
            showPrices();
            space_buy_month_line.setBackgroundResource(R.drawable.space_vip_no_checked);
            space_buy_quarter_line.setBackgroundResource(R.drawable.space_vip_checked);
            space_buy_year_line.setBackgroundResource(R.drawable.space_vip_no_checked);
            break;
        case R.id.space_buy_year_line:
            price = 58f;
            buy_date_type = 3;
            showPrices();
            space_buy_month_line.setBackgroundResource(R.drawable.space_vip_no_checked);
            space_buy_quarter_line.setBackgroundResource(R.drawable.space_vip_no_checked);
            space_buy_year_line.setBackgroundResource(R.drawable.space_vip_checked);
            break;
        case R.id.btn_buy:
            showdialogPay();
			break;
		case R.id.space_info_tv:
			Intent intent = new Intent(this, CloudInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

    private void showPrices() {
        int type = cloudSetting.getInt("cloud_ads_type", 0);
        if (type == 1) {
            // Float concatenation prints one decimal, e.g. price 46f gives "支付46.0元  续费" for a
            // member.
            buyBtn.setText("支付" + price + "元  续费");
        } else {
            buyBtn.setText("支付" + price + "元  购买");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 只有在重新启动之后，才去判断，是否支付成功。
        if (setting.getBoolean("ispayed", false)) {
            // The flag is cleared right after the upload starts, and before the server answers, so
            // a later resume does not upload the same payment again.
            uploadPayInfo();
            editor.putBoolean("ispayed", false);
            editor.commit();
        }
    }

    private void showdialogPay() {
        // Alipay is used whenever the WeChat radio is not checked.
        if (weixin_pay_radio.isChecked()) {
            new GetPrepayIdTask().execute();
        } else {
            new Alipay(CloudSpaceBuyActivity.this, getString(R.string.removeads), getString(R.string.buy_jingluo_vip), price, 1)
                    .pay(new Alipay.ResultListener() {
                        @Override
                        public void result(int resultCode) {
                            // Any other result code leaves the membership unchanged and shows
                            // nothing.
                            if (resultCode == 10001)
                                uploadPayInfo();
                        }
                    });
        }
    }

    /**
     * 生成微信订单信息
     *
     */
    private void genPayReq() {
        try {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            api.registerApp("YOUR_WX_APP_ID");

            PayReq req = new PayReq();
            req.appId			= "YOUR_WX_APP_ID";
            req.nonceStr        = Util.genNonceStr();
            req.packageValue    = "Sign=WXPay";
            req.partnerId		= "YOUR_MCH_ID";
            req.prepayId        = resultunifiedorder.get("prepay_id");
            req.timeStamp		= String.valueOf(Util.genTimeStamp());
            // LinkedHashMap keeps the keys in the order they are put, which here is ascending by
            // name, and genAppSign receives them in that order.
            Map<String, String> signParams = new LinkedHashMap<>();
            signParams.put("appid", req.appId);
            signParams.put("noncestr", req.nonceStr);
            signParams.put("package", req.packageValue);
            signParams.put("partnerid", req.partnerId);
            signParams.put("prepayid", req.prepayId);
            signParams.put("timestamp", req.timeStamp);
            req.sign = Util.genAppSign(signParams);
            api.sendReq(req);
        } catch (Exception e) {
            Utils.e("异常：" + e.getMessage());
        }
    }

    private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String,String>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Map<String,String> result) {
            // onPostExecute runs on the main thread after doInBackground returns, so the field is
            // set before genPayReq reads it.
            resultunifiedorder = result;
            genPayReq();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String,String> doInBackground(Void... params) {
            String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
            // The amount is truncated to an int, e.g. 28f becomes "2800".
            String entity = Util.genProductArgs(CloudSpaceBuyActivity.this.getString(R.string.removeads), String.valueOf((int)(price * 100)));
            byte[] buf = Util.httpPost(url, entity);
            String content = new String(buf);
            Map<String,String> xml = Util.decodeXml(content);
            return xml;
        }
    }

    /**
     * Builds the purchase record (user number, plan type, and operatetype 2 for a renewal or 1 for
     * a first purchase) and posts it as the "buyads" parameter; the progress dialog stays until a
     * result arrives.
     */
    private void uploadPayInfo() {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.sync_handling));
        mDialog.show();

        JSONObject object = new JSONObject();

        try {
            object.put("numbers", userId);
            object.put("type", buy_date_type);
            int type = cloudSetting.getInt("cloud_ads_type", 0);
            if (type == 1) // 已是会员则按续费处理
                object.put("operatetype", 2);
            else
                object.put("operatetype", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("buyads", object.toString());
        HttpUtil.getInstance().xPost(this, params, getString(R.string.buyads_requestUrl), new HttpUtil.RequestResultCallBack() {
            @Override
            public void onFailure() {
                mDialog.cancel();
                Toast.makeText(CloudSpaceBuyActivity.this, "抱歉！处理失败，请联系客服", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject object = new JSONObject(string);
                    String msg = object.getString("message");
                    // Only a "success" message updates local state; the server's end date becomes
                    // the stored expiry.
                    if (msg.equals("success")) {
                        mDialog.cancel();

                        editor = setting.edit();
                        // Turns off ads in the setting store as part of a successful purchase.
                        editor.putBoolean("isAdsShow", false);
                        editor.commit(); // 去掉广告

                        String date = object.getString("enddata");
                        Date date2 = new Date();
                        try {
                            // If parsing fails, date2 keeps the current time, so today's date is
                            // stored as the expiry.
                            date2 = Utils.y_M_d.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The date is reformatted into the display form that showVIP shows before
                        // "到期".
                        cloudEditor.putString("cloud_ads_date",
                                Utils.yyyynMydr.format(date2));
                        cloudEditor.putInt("cloud_ads_type", 1); // 广告类型
                        cloudEditor.putBoolean("cloud_space_available", true); // 云盘可用
                        cloudEditor.commit();

                        Message message = new Message();
                        message.what = 1;
                        // The view refresh goes through mHandler rather than calling showVIP here.
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    mDialog.cancel();
                    Toast.makeText(CloudSpaceBuyActivity.this, "抱歉！处理失败，请联系客服", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

	// 设置成功之后，更新界面内容。
	private Handler mHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message 1 is handled; it re-reads the membership just committed above.
			case 1:
				showVIP();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 显示头像
	public void showHeaderImage() {
		// The stored name is URL-encoded, so it is decoded as UTF-8 before display; an empty name
		// leaves the title unchanged.
		if (!TextUtils.isEmpty(name)) {
			try {
				space_head_title.setText(URLDecoder.decode(name, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String file_header_name = headerImgUrl;
		// Without a file name, the default picture is shown without a border.
		if (TextUtils.isEmpty(file_header_name)) {
			headerImg.setBorderWidth(0);
			headerImg.setBorderColor(this.getResources().getColor(
					R.color.transparent));
			headerImg.setImageResource(R.drawable.default_header);
		} else {
			// A cached copy under the header directory, found by the same file name, is preferred
			// over downloading.
			File localFile = new File(Utils.Q_DIR_HEADER(this)
					+ File.separator + file_header_name);
			if (localFile.exists()) {
				headerImg.setBorderWidth(Utils.dipToPX(this, 1.5f));
				headerImg.setBorderColor(this.getResources().getColor(
						R.color.white));
				Bitmap mBitmap = BitmapFactory.decodeFile(localFile.getPath());
				headerImg.setImageBitmap(mBitmap);
			} else {
				if (Utils.isNetworkConnected(this)) {
					headerImg.setBorderWidth(Utils.dipToPX(this, 1.5f));
					headerImg.setBorderColor(this.getResources().getColor(
							R.color.white));
					// The remote path joins the base folder, the user id, "/headphoto/" and the
					// file name, e.g. user "123" and "a.jpg" give "userfiles/123/headphoto/a.jpg".
					String headerUrl = "https://files.example/userfiles/"
							+ userId
							+ HEADER_URL + file_header_name;
					// A failed download falls back to the default header, keeping the white border
					// set above.
					Picasso.get().load(headerUrl)
							.error(R.drawable.default_header)
							.into(headerImg);
				} else {
					// Offline with no cached copy, the default picture is shown without a border.
					headerImg.setBorderWidth(0);
					headerImg.setBorderColor(this.getResources().getColor(
							R.color.transparent));
					headerImg.setImageResource(R.drawable.default_header);
				}
			}
		}
	}
}

/*
 * Shows one web page whose title and address arrive as the intent extras "title" and "posturl", as
 * sent by the splash privacy dialog. The WebView has JavaScript and DOM storage enabled. Links in
 * the page load in this same view, and a load error switches to a local asset page. Both the back
 * button and the Back key close the screen.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanhe.jingluoys.R;

public class WebShowActivity extends Activity {
    private WebView mWebView;
    private TextView web_head_title_textview;
    private String title,posturl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_show);
        Intent intent = getIntent();
        // Without an intent, title and posturl stay null, so the header is empty and loadUrl gets
        // null.
        if (intent != null) {
            title = intent.getStringExtra("title");
            posturl = intent.getStringExtra("posturl");
        }
        mWebView = (WebView) findViewById(R.id.web_view);
        web_head_title_textview = (TextView) findViewById(R.id.web_head_title_textview);
        web_head_title_textview.setText(title);
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true); // 支持js
        setting.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过js打开新窗口
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持自动适配
        setting.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // Loading starts before the WebViewClient is set. Any redirect that happens before
        // setWebViewClient runs may go to the default handler instead.
        mWebView.loadUrl(posturl);
        // Returning true after loading the URL in this view keeps every followed link inside the
        // app rather than handing it to a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
                view.loadUrl(url);
                // 相应完成返回true
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // After any load error, the view switches to the page named by this asset string.
                view.loadUrl(" file:///android_asset/web/nowork.html ");
            }
        });
    }

    /**
     * Click handler taking any view; only button_back acts, closing the page.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
        }
    }

    // 重写返回方法
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the activity directly instead of stepping back through the WebView's page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}

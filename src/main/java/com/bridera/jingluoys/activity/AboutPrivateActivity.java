/*
 * Shows the privacy-tips screen and turns two fixed character ranges of one string resource into
 * blue, non-underlined links. Each link opens WebShowActivity with a title and an address read
 * from string resources. The click method finishes the activity when it is passed a view with the
 * back button's id.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lanhe.jingluoys.R;

public class AboutPrivateActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_private);
        TextView showtext = (TextView) findViewById(R.id.dialog_private_tips_title_2);

        String content = getResources().getString(R.string.dialog_private_tips_title_2);
        SpannableString sp = new SpannableString(content);
        // The privacy-policy link covers characters 29 up to but not including 36, so these
        // offsets must match where that phrase sits in dialog_private_tips_title_2; if the string
        // is shorter than 36 characters, setSpan throws.
        sp.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // 点击「隐私政策」时的触发事件
                        Intent intent = new Intent(AboutPrivateActivity.this, WebShowActivity.class);
                        // The link's target is passed as two extras: "title" carries the page
                        // heading and "posturl" carries the address, both read from string
                        // resources.
                        intent.putExtra("title", getString(R.string.dialog_private_privacy_policy));
                        intent.putExtra("posturl", getString(R.string.privacy_policy_Url));
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // 设置文字的颜色
                        ds.setColor(Color.BLUE);
                        // 去掉下划线
                        ds.setUnderlineText(false);
                    }
                },
                29,
                36,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The user-agreement link covers characters 37 through 42, because the end offset 43 is
        // exclusive; it starts one character after the privacy span ends.
        sp.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // 点击「用户协议」时的触发事件
                        Intent intent = new Intent(AboutPrivateActivity.this, WebShowActivity.class);
                        intent.putExtra("title", getString(R.string.dialog_private_user_agreement));
                        intent.putExtra("posturl", getString(R.string.user_agreement_Url));
                        startActivity(intent);

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // 设置文字的颜色
                        ds.setColor(Color.BLUE);
                        // 去掉下划线
                        ds.setUnderlineText(false);

                    }
                },
                37,
                43,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        showtext.setText(sp);

        // Without LinkMovementMethod, touches on the text would not reach the ClickableSpans and
        // neither link would respond.
        showtext.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void click(View view) {
        switch (view.getId()) {

            case R.id.button_back:
                finish();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

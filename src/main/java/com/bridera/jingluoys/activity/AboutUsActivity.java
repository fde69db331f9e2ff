/*
 * Shows the about screen and turns the last 16 characters of about_us_instruction3 into an
 * underlined, white, clickable span that starts an email compose intent. The click method finishes
 * the activity for the back button, and the options menu is reported as shown without adding any
 * items.
 */
package com.bridera.jingluoys.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.lanhe.jingluoys.R;

public class AboutUsActivity extends Activity {
    private TextView showtext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        showtext = (TextView) findViewById(R.id.about_us_instruction3);
        String str = getResources().getString(R.string.about_us_instruction3);
        SpannableString sp = new SpannableString(str);
        UnderlineSpan underlineSpan= new UnderlineSpan();
        // The three spans all cover the range from length−16 to length; for a 40-character string
        // that is characters 24 to 39. A string shorter than 16 characters gives a negative start,
        // and setSpan throws.
        sp.setSpan(underlineSpan,str.length()-16,str.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.WHITE);
        sp.setSpan(colorSpan,str.length()-16,str.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // 点击「电子邮箱」时的触发事件
                        Uri uri = Uri.parse("mailto:contact@mail.example");
                        // ACTION_SENDTO with a mailto: URI is matched only by apps that handle
                        // mailto, with the address already filled in.
                        Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
                        startActivity(intent);
                    }
                }, str.length()-16, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        showtext.setText(sp);
        // Without LinkMovementMethod, the ClickableSpan would never receive touches.
        showtext.setMovementMethod(LinkMovementMethod.getInstance());
    }
    public void click(View view){
        switch (view.getId()){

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so the options menu has no items.
        return true;
    }
}

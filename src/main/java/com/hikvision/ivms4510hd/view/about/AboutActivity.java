/*
 * Shows the about screen: it inflates the about layout, underlines the privacy-policy text and
 * wires each row to a destination. Feedback goes to a mail app chooser, the license and EULA rows
 * open screens inside the app, and the privacy statement opens a web page. Other code opens the
 * screen through start. At the end of onCreate the header title is set to a fixed name-and-version
 * string, which replaces any text from the layout.
 */
package com.hikvision.ivms4510hd.view.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.utils.AppUtil;

public class AboutActivity extends ActionBarActivity {

    private LinearLayout mailFeedbackLayout;
    private LinearLayout openSourceLayout;
    private TextView privacyPolicyView;
    private LinearLayout eulaLayout;

    /**
     * Launches the screen from any caller that holds a Context; no extras are passed, since
     * onCreate reads nothing from the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    private TextView appNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        appNameView = (TextView) findViewById(R.id.about_app_name);

        mailFeedbackLayout = (LinearLayout) findViewById(R.id.mail_feedback_ll);

        openSourceLayout = (LinearLayout) findViewById(R.id.open_source_ll);

        privacyPolicyView = (TextView) findViewById(R.id.privacy_policy);
        // The underline flag is added to the paint's existing flags, which are otherwise kept.
        privacyPolicyView.getPaint().setFlags(privacyPolicyView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线

        eulaLayout = (LinearLayout) findViewById(R.id.end_user_license_agreement);
        View backReturnIV = findViewById(R.id.back_return_iv);
        //返回按钮监听器
        backReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //反馈按钮监听器
        mailFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is "(Android)" followed directly by the app version, then a space
                // and the feedback label; for example, version 3.8.0 and label Feedback give
                // "(Android)3.8.0 Feedback", and the body is left empty.
                String uriData = "mailto:support@vendor.example" + "?subject=" + "(Android)" + String.format(
                        "%1$s %2$s", AppUtil.getAppVersionName(AboutActivity.this), getString(R.string.kMailFeedback)) + "&body=";

                // ACTION_SENDTO with a mailto URI limits the handlers to mail apps, and the
                // chooser, titled with the same feedback label, lets the user pick one each time.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse(uriData));

                String title = getString(R.string.kMailFeedback);
                Intent choice = Intent.createChooser(i, title);
                AboutActivity.this.startActivity(choice);
            }
        });
        //开源许可按钮监听器
        openSourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, LicenseActivity.class);
                startActivity(intent);
            }
        });
        //隐私保护声明
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The privacy statement is an external web page handed to whatever app handles
                // ACTION_VIEW for it, so viewing it leaves this app.
                Uri uri = Uri.parse("http://www.vendor.example/cn/about_1541.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        //最终用户使用许可协议相关页面
        eulaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, EULAActivity.class);
                startActivity(intent);

            }
        });

        appNameView.setText("iVMS-4510 V3.8.0");
    }

}

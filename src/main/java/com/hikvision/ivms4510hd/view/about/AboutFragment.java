/*
 * Gives the same about content as a fragment, so it can be embedded inside another screen; it
 * reuses the activity's layout and the same row actions. Views are looked up only in
 * onViewCreated, after onCreateView has inflated the layout. getActivity supplies the context for
 * the intents and the version lookup, so clicks rely on the fragment still being attached.
 */
package com.hikvision.ivms4510hd.view.about;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.utils.AppUtil;

public class AboutFragment extends Fragment {

    private LinearLayout mailFeedbackLayout;
    private LinearLayout openSourceLayout;
    private TextView privacyPolicyView;
    private LinearLayout eulaLayout;

    private TextView appNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appNameView = (TextView) view.findViewById(R.id.about_app_name);

        mailFeedbackLayout = (LinearLayout) view.findViewById(R.id.mail_feedback_ll);

        openSourceLayout = (LinearLayout) view.findViewById(R.id.open_source_ll);

        privacyPolicyView = (TextView) view.findViewById(R.id.privacy_policy);
        // The underline flag is added to the paint's existing flags, which are otherwise kept.
        privacyPolicyView.getPaint().setFlags(privacyPolicyView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线

        eulaLayout = (LinearLayout) view.findViewById(R.id.end_user_license_agreement);

        //反馈按钮监听器
        mailFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built like the activity's feedback mail, with "(Android)", the version, a space
                // and the feedback label, and an empty body; here the version is looked up through
                // the host activity.
                String uriData = "mailto:support@vendor.example" + "?subject=" + "(Android)" + String.format(
                        "%1$s %2$s", AppUtil.getAppVersionName(getActivity()), getString(R.string.kMailFeedback)) + "&body=";

                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse(uriData));

                String title = getString(R.string.kMailFeedback);
                Intent choice = Intent.createChooser(i, title);
                // The chooser is started through the fragment, which hands it to its host
                // activity.
                startActivity(choice);
            }
        });
        //开源许可按钮监听器
        openSourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LicenseActivity.class);
                startActivity(intent);
            }
        });
        //隐私保护声明
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the privacy statement in an external app that handles web links.
                Uri uri = Uri.parse("http://www.vendor.example/cn/about_1541.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        //最终用户使用许可协议相关页面
        eulaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EULAActivity.class);
                startActivity(intent);

            }
        });

        // The fixed header string overwrites whatever text the shared layout gives this view.
        appNameView.setText("iVMS-4510 V3.8.0");
    }
}

/*
 * Shows the open-source license text: onCreate reads the license.txt asset into one string and
 * sets it on a TextView, and the header back button closes the screen.
 */
package com.hikvision.ivms4510hd.view.about;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class LicenseActivity extends ActionBarActivity {

    /**
     * Sizes the buffer from available(), reads into it once and decodes the bytes as UTF-8. If
     * opening or reading throws an IOException, the stack trace is printed and the empty string is
     * returned, so the screen shows no text instead of failing.
     */
    private String readAssetText(String name) {
        String strText = "";
        try {
            InputStream is = getResources().getAssets().open(name);
            int size = is.available();
            LogUtil.d("开源协议文档字节数：" + size);
            byte[] buffer = new byte[size];
            is.read(buffer);
            strText = new String(buffer, "UTF-8");
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        TextView licenseTxt = (TextView) findViewById(R.id.license_tv);
        licenseTxt.setText(readAssetText("license.txt"));

        View backReturnIV = findViewById(R.id.back_return_iv);
        //返回按钮监听器
        backReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}

/*
 * Shows the end-user license agreement in a WebView, loading a Chinese or an English local HTML
 * asset chosen from the device language. The choice is made on each start, so the page reloads
 * whenever the screen becomes visible again. Back first steps through pages the WebView has
 * visited, then closes the screen.
 */
package com.hikvision.ivms4510hd.view.about;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;

import com.hikvision.ivms4510hd.R;

import java.util.Locale;

public class EULAActivity extends ActionBarActivity {

    private WebView webView;

    @Override
    public void onBackPressed() {
        // Both the system back key and the header button end here, so in-page navigation is undone
        // one step at a time.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);

        View backReturnIV = findViewById(R.id.back_return_iv);
        //返回按钮监听器
        backReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Locale locale = Locale.getDefault();
        // getLanguage returns only the language code, so a zh locale with any region takes the
        // Chinese asset and every other language takes the English one.
        String countryName = locale.getLanguage();
        // 中文的url
        if (countryName.endsWith("zh")) {
            webView.loadUrl("file:///android_asset/EULA/cn/privacy_cn.htm");
        } else {
            // 英文的url
            webView.loadUrl("file:///android_asset/EULA/en/privacy_en.htm");
        }
    }
}

/*
 * Shows a titled page with a back row and a WebView that runs the page's JavaScript and DOM
 * storage and loads one fixed support page, keeping every link it follows inside the same view.
 */
package com.quamedex.recorder.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamedex.recorder.R;

public class TuXiaoTuActivity extends Activity {

    private TextView titleContent; /// 标题

    private LinearLayout backLayout; /// 后退


    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuxiaotu);


        titleContent = (TextView) findViewById(R.id.id_tv_sample_title);
        // The title is fixed text rather than a string resource, so it is not localised.
        titleContent.setText("免小巢");

        backLayout = (LinearLayout) findViewById(R.id.id_ll_sample_back);

        /// 返回
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript and DOM storage are enabled so that pages relying on scripts and local
        // storage can work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 设置webViewClient
        WebViewClient webviewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                view.loadUrl(url);//在打开新的网页时调用。
                return true; //是否用作处理监听url
            }
        };
        webView.setWebViewClient(webviewClient); //设置该类进行webview的辅助操作
        webView.loadUrl("https://support.qq.com/product/YOUR_PRODUCT_ID");
    }
}

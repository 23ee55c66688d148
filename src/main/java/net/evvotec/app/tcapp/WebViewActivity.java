package net.evvotec.app.tcapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;

/**
 * Shows a web page inside the app: extras "title", "linkUrl", "showNavigator" (back and forward
 * buttons under the page) and "useWideViewPort".
 */
public class WebViewActivity extends AppCompatActivity {

    private AQuery aq;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        aq = new AQuery(this);
        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR).text(getIntent().getStringExtra("title"));

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(getIntent().getBooleanExtra("useWideViewPort", true));
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient());

        if (getIntent().getBooleanExtra("showNavigator", false)) {
            aq.id(R.id.layout_navigator).visible();
            aq.id(R.id.button_web_back).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mWebView.canGoBack()) mWebView.goBack();
                }
            });
            aq.id(R.id.button_web_forward).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mWebView.canGoForward()) mWebView.goForward();
                }
            });
        } else {
            aq.id(R.id.layout_navigator).gone();
        }

        mWebView.loadUrl(getIntent().getStringExtra("linkUrl"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

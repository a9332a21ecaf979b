package rfh.sa.yoviajo.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.BaseActivity;

/**
 * A partner's suggestions form (extra "form_link"), titled with the partner's name (extra
 * "title").
 */
public class PartnerSuggestionsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("form_link"));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web;
    }
}

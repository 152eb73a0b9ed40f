/*
 * Shows one web page in a WebView, taking the address from the "url" string inside the Bundle
 * passed as the "data" extra, as QuestionActivity.openQuestion does. Links open in the same view,
 * and a progress bar is visible while a page loads. Both the on-screen back icon and the hardware
 * back key step back through the page history before leaving the activity.
 */
package com.ixvivel.game.device;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;

public class WebViewActivity extends BaseActivity{
    
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The activity expects the "data" Bundle extra with a "url" string, and getBundleExtra
        // returns null when it is absent.
        Bundle bundle = getIntent().getBundleExtra("data");
        String url = bundle.getString("url");
        ImageView backView = (ImageView)findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    onBackPressed();
                }                
            }
        });
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        webView = (WebView)findViewById(R.id.webview);       
        webView.loadUrl(url);
        WebSettings webSettings = this.webView.getSettings();  
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setUseWideViewPort(true);  
        webSettings.setLoadWithOverviewMode(true);  
        webSettings.setSupportZoom(true);  
        webSettings.setBuiltInZoomControls(true);  
        webSettings.setDisplayZoomControls(false);  
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and uses the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
        webSettings.setAllowFileAccess(true);  
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
        webSettings.setLoadsImagesAutomatically(true);  
        webSettings.setDefaultTextEncodingName("utf-8");        
        this.webView.setWebViewClient(this.webClient);
    }

    /**
     * Created with the activity, so it already exists when onCreate installs it. Its callbacks use
     * progressBar, which onCreate assigns.
     */
    public final WebViewClient webClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

    };

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page history has an earlier entry, the back key goes there and the event is
        // consumed. Only with no earlier entry does default handling run, which normally closes
        // the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()){
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

}

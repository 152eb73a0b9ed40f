/*
 * Builds the FAQ panel from a layout: an underlined close label that removes the panel through
 * FaqCloseListener, and a JavaScript-enabled web view that loads the FAQ page as soon as the panel
 * is constructed.
 */
package app.floatview;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;

public final class FaqView extends LinearLayout {

    public FaqView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_faq, this);

        TextView closeText = findViewById(R.id.close);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on after it.
        closeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        closeText.getPaint().setAntiAlias(true);//抗锯齿
        closeText.setOnClickListener(new FaqCloseListener());

        WebView webView = findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Load the URL
        webView.loadUrl("https://faq.gamepad.example/faq/");

    }



}

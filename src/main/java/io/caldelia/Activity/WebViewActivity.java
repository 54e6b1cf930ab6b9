/*
 * Builds the notification from the intent's string extra through WebNotification.create, loads its
 * url in a WebView with JavaScript enabled, and shows the close control according to allowClose. A
 * tap on close stores true under the key AppSettings derives from the notification's key, then
 * finishes.
 */
package io.caldelia.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.audiorave.R;
import io.caldelia.Model.WebNotification;
import io.caldelia.Util.AppSettings;

/**
 * Shows a WebNotification's page (the "notification" extra). Its close control shows only when the
 * notification allows closing; closing is remembered under the notification's announcement key.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        final WebNotification notification = WebNotification.create(getIntent().getStringExtra("notification"), WebNotification.class);

        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(notification.url);

        View closeButton = findViewById(R.id.closeButton);
        closeButton.setVisibility(notification.allowClose ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().prefsEditor.putBoolean(AppSettings.getInstance().getAnnouncementKey(notification.key), true);
                // apply writes the flag to disk asynchronously, but the in-memory preferences see
                // it at once.
                AppSettings.getInstance().prefsEditor.apply();
                finish();
            }
        });
    }
}

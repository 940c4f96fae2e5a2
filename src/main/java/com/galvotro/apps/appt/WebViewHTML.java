/*
 * Displays a page loaded from the launching intent's data Uri. It follows the same startup order
 * as the other screens: device id label, tracker session, database, theme, then layout and
 * typefaces. The done button gets a WebViewHtmlClickListener bound to this activity. onDestroy
 * releases the database and tracker.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Layouts;
import com.galvotro.apps.res.Strings;

/**
 * Shows the HTML file of the intent's data Uri, with a button back to the patients.
 */
public class WebViewHTML extends Activity {

    /**
     * Page path for this screen's tracking and for the database and theme helpers.
     */
    private static final String screenPath = "/webViewScreen";

    protected String androidId = "";
    private Database db;
    private GoogleAnalyticsTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        androidId = AppUtils.getAidLabel(this, androidId);
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getString(Strings.analyticsAccountId), this);
        db = DbFactory.create(this, screenPath, tracker, androidId);

        AppUtils.applyColorTheme(this, screenPath, db, tracker, androidId);

        setContentView(Layouts.webViewHtml);
        setTitle(Strings.webViewTitle);
        AppUtils.applyTypefaces((ViewGroup) findViewById(Ids.rootLayout));

        WebView htmlView = (WebView) findViewById(Ids.htmlWebView);
        // Apps targeting API 30 and up get file access off by default, and the report is a file Uri.
        htmlView.getSettings().setAllowFileAccess(true);
        // The intent must carry data; its string form is loaded as the URL.
        htmlView.loadUrl(getIntent().getData().toString());

        Button doneButton = (Button) findViewById(Ids.webViewDoneButton);
        // The done button's action lives in WebViewHtmlClickListener, which receives this
        // activity.
        doneButton.setOnClickListener(new WebViewHtmlClickListener(this));

        tracker.trackPageView(screenPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the database and tracker opened in onCreate.
        AppUtils.releaseResources(db, tracker, null);
    }
}

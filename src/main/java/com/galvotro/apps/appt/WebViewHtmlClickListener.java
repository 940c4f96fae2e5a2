/*
 * Click handler that sends the user from the WebViewHTML screen to patient management through
 * AppUtils.openPatientManagement.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class WebViewHtmlClickListener implements android.view.View.OnClickListener {
    final WebViewHTML webView;

    WebViewHtmlClickListener(WebViewHTML webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openPatientManagement(webView);
    }
}

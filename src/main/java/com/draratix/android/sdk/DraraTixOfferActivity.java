package com.draratix.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.HttpRequest;

/**
 * The offer screen: plays the offer's player page and answers with the offer and
 * {@link #RESULT_COMPLETED}, or {@link #RESULT_CLOSED} with the outcome: closed (also by the
 * back key), failed, opted out or no content.
 */
public class DraraTixOfferActivity extends Activity {
    public static final int RESULT_COMPLETED = 1;
    public static final int RESULT_CLOSED = 2;
    /** The name under which the player page reaches the screen's {@link Bridge}. */
    public static final String BRIDGE = "DraraTix";
    public static final String OUTCOME_COMPLETED = "completed";
    public static final String OUTCOME_CLOSED = "closed";
    public static final String OUTCOME_ERROR = "error";
    public static final String OUTCOME_OPTED_OUT = "opted_out";
    public static final String OUTCOME_NO_CONTENT = "no_content";
    static final String EXTRA_URL = "url";
    static final String EXTRA_OFFER = "offer";
    static final String EXTRA_OUTCOME = "outcome";
    static final String EXTRA_ERROR_CODE = "error_code";

    private Offer offer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        offer = getIntent().getParcelableExtra(EXTRA_OFFER);
        // Closed until the page tells otherwise.
        answer(OUTCOME_CLOSED, 0);

        final WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), BRIDGE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                answer(OUTCOME_ERROR, errorCode);
                finish();
            }
        });
        setContentView(webView);
        webView.loadUrl(HttpRequest.onServer(getIntent().getStringExtra(EXTRA_URL)));
    }

    private void answer(String outcome, int errorCode) {
        setResult(OUTCOME_COMPLETED.equals(outcome) ? RESULT_COMPLETED : RESULT_CLOSED, new Intent()
                .putExtra(EXTRA_OFFER, offer)
                .putExtra(EXTRA_OUTCOME, outcome)
                .putExtra(EXTRA_ERROR_CODE, errorCode));
    }

    /**
     * Called by the player page's script when the offer ends.
     */
    public class Bridge {
        @JavascriptInterface
        public void finishOffer(final String outcome) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    answer(outcome, 0);
                    finish();
                }
            });
        }
    }
}

package com.prilarex.customer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages that a web view opens in that web view instead of handing them to a browser.
 * The screens override onPageFinished to hide their loading views.
 */
public class CustomWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}

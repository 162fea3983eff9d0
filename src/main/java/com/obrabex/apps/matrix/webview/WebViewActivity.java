/*
 * Activity that shows a URL in the WebView of a code-built WebViewLayout; start() passes the url
 * and title as extras. onCreate reads them, finishes on an empty url, and otherwise wires the
 * title-bar buttons, configures the WebView and loads the page. The page can set isJsControlBack
 * through the "Life" bridge. While that flag is true, the back key and the back button call the
 * page's App.TriggerBack() instead of navigating history.
 */
package com.obrabex.apps.matrix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.libs.common.util.SwitchLogger;

public class WebViewActivity extends BaseActivity {

	private WebViewLayout rootLayout;

	private String url = "";
	private String title = "";
	/**
	 * Written by the bridge callback, which WebView calls on a background thread, and read by the
	 * back handlers on the UI thread.
	 */
	private boolean isJsControlBack = false;

	public static void start(Activity activity, String url, String title) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootLayout = new WebViewLayout(this);
		setContentView(rootLayout);

		// Must run before the url check; an intent without extras leaves url null, which
		// TextUtils.isEmpty treats as empty.
		getIntentParams();

		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "url is empty", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			initViews();
			initWebView();
			rootLayout.webView.loadUrl(url);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void getIntentParams() {
		Intent intent = this.getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
		}
	}

	private void initViews() {

		rootLayout.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the page has taken over back handling, the page's own JavaScript decides
				// what back does.
				if(isJsControlBack) {
					rootLayout.webView.loadUrl("javascript:App.TriggerBack()");
				}else {
					back();
				}
			}
		});
		
		rootLayout.refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rootLayout.webView != null) {
                    rootLayout.webView.reload();
                }
            }
        });

		// This is only the initial title; onPageFinished replaces it with the loaded document's
		// title.
		if (TextUtils.isEmpty(title)) {
			rootLayout.titleTextView.setText("");
		} else {
			rootLayout.titleTextView.setText(title);
		}
	}

	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
	private void initWebView() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			rootLayout.webView
					.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		rootLayout.webView.setWebViewClient(new CustomWebViewClient());
		rootLayout.webView
				.setDownloadListener(new CustomDownloadListener());

		rootLayout.webView.getSettings().setJavaScriptEnabled(true);
		// 可以打开window.open(newurl,'')的url。如果使用target=_blank,则仍不支持，可以用
		// WebChromeClient。
		rootLayout.webView.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);

		rootLayout.webView.getSettings().setLoadsImagesAutomatically(true);
		rootLayout.webView.getSettings().setAppCacheEnabled(true);
		// With LOAD_CACHE_ELSE_NETWORK, cached content is used even if stale, and the network is
		// used only when there is no cached copy.
		rootLayout.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		rootLayout.webView.getSettings().setSupportZoom(true);
		rootLayout.webView.getSettings().setBuiltInZoomControls(true);
		
		// The bridge is added only on API 17 and above, where just @JavascriptInterface methods
		// are exposed; below that isJsControlBack stays false. The page calls it as
		// Life.ControleBack('{"isControle":true}', id).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			rootLayout.webView.addJavascriptInterface( new AllJavaScriptInterface(new AllJavaScriptInterface.Callback() {
				
				@Override
				public void onControleBack(boolean isJsControlBack) {
					SwitchLogger.d("WebViewActivity","onControleBack : " + isJsControlBack);
					WebViewActivity.this.isJsControlBack = isJsControlBack;
					
				}
			}),"Life");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the default handling, which would finish
		// the activity, does not run.
		boolean ret = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(isJsControlBack) {
				rootLayout.webView.loadUrl("javascript:App.TriggerBack()");
			}else {
				back();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	private void back() {
		// Steps back through WebView history first and closes the activity only when there is no
		// earlier page.
		if (rootLayout.webView != null && rootLayout.webView.canGoBack()) {
			rootLayout.webView.goBack();
		} else {
			finish();
		}
	}

	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The refresh button stays hidden while a page loads and reappears in onPageFinished.
			rootLayout.refreshButton.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			 rootLayout.titleTextView.setText(view.getTitle());
			 rootLayout.refreshButton.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

	}

	private class CustomDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are only logged; nothing is fetched or saved.
			Log.e("webview", "DownloadListener.onDownloadStart()");
			Log.d("webview", "url:" + url);
			Log.d("webview", "userAgent:" + userAgent);
			Log.d("webview", "contentDisposition:" + contentDisposition);
			Log.d("webview", "mimetype:" + mimetype);
			Log.d("webview", "contentLength:" + contentLength);
		}

	}

}

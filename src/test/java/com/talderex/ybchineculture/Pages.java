package com.talderex.ybchineculture;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

/** Plays a page's part: a WebView runs no page under Robolectric. */
public final class Pages {
	private Pages() {
	}

	public static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	/** The page has loaded: the screen's WebChromeClient hears 100%. */
	public static void loaded(Activity activity) {
		WebView view = webView(activity);
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		idle();
	}

	/** The page sends a link, as the WebViewClient receives it. */
	public static void click(Activity activity, String url) {
		WebView view = webView(activity);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		idle();
	}

	/** Waits for the screen's worker threads until the last loaded URL starts with the prefix. */
	public static String awaitUrl(Activity activity, String prefix) {
		ShadowWebView page = shadowOf(webView(activity));
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			String url = page.getLastLoadedUrl();
			if (url != null && url.startsWith(prefix)) {
				return url;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("no " + prefix + " call; last URL: " + page.getLastLoadedUrl());
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Plays the page's part for screen tests, since a WebView runs no JavaScript under Robolectric.
 * loaded and click call the screen's own chrome and view clients directly, and awaitUrl polls the
 * shadow WebView's last loaded URL while it drains the main looper. argument parses the JSON that
 * a javascript: call passes. The openEntry, openOnly and openMark flows chain these steps into
 * whole screen openings.
 */
package com.talderex.ybchineculture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.talderex.ybchineculture.main.YbChineCulture;
import com.talderex.ybchineculture.main.YbChineCultureDetail;
import com.talderex.ybchineculture.main.YbChineCultureList;
import com.talderex.ybchineculture.main.YbChineCultureMark;
import com.talderex.ybchineculture.main.YbChineCultureMarkList;
import com.talderex.ybchineculture.node.FindItemNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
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
		// Screens send their data only after this report, so tests call loaded before awaiting a
		// data URL.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		idle();
	}

	/** The page sends a link, as the WebViewClient receives it. */
	public static void click(Activity activity, String url) {
		WebView view = webView(activity);
		// The boolean result is ignored; only what the screen does with the link matters.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		idle();
	}

	/** Waits for the screen's worker threads until the last loaded URL holds the text. */
	public static String awaitUrl(Activity activity, String text) {
		ShadowWebView page = shadowOf(webView(activity));
		// Polls every 20 ms for up to 10 seconds, draining the main looper each round so that
		// results posted by worker threads are delivered.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			String url = page.getLastLoadedUrl();
			if (url != null && url.contains(text)) {
				return url;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail always throws; the return after it only satisfies Java's need for one.
		fail("no URL with " + text + "; last URL: " + page.getLastLoadedUrl());
		return null;
	}

	/**
	 * The JSON argument of a javascript: call, read as JavaScript reads a single-quoted literal:
	 * a raw line break or an unescaped quote ends it.
	 */
	public static JSONObject argument(String url) throws JSONException {
		// A literal is a quote, then characters other than a quote, backslash or line break, or a
		// backslash with any character, then a quote. Literals that do not start with { are
		// skipped, such as '1'.
		Matcher literal = Pattern.compile("'((?:[^'\\\\\\n]|\\\\.)*)'").matcher(url);
		while (literal.find()) {
			if (literal.group(1).startsWith("{")) {
				// Undoing the escapes drops each backslash: the literal text {"t":"a\\\"b"}
				// becomes {"t":"a\"b"}, which JSON reads as a"b.
				return new JSONObject(literal.group(1).replaceAll("\\\\(.)", "$1"));
			}
		}
		fail("no JSON argument in " + url);
		return null;
	}

	/** Builds the screen that the activity started last, after checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The same intent is reused, so its extras reach the new screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** From home, opens category per and then entry id, and waits for the entry's page. */
	public static YbChineCultureDetail openEntry(String per, String id) {
		YbChineCulture home = Robolectric.buildActivity(YbChineCulture.class).setup().get();
		// %22 is an encoded double quote; the path reads {"per":"<per>"}.
		click(home, "http://webpages.example/{%22per%22:%22" + per + "%22}");
		YbChineCultureList list = next(home, YbChineCultureList.class);
		click(list, "http://story.ex.example/{%22id%22:%22" + id + "%22}");
		YbChineCultureDetail detail = next(list, YbChineCultureDetail.class);
		loaded(detail);
		awaitUrl(detail, "javascript:detail(");
		return detail;
	}

	/** Makes node the only entry of the category and opens it on the detail screen. */
	public static YbChineCultureDetail openOnly(FindItemNode node) {
		YbChineCulture.nameList.clear();
		YbChineCulture.nameList.add(node);
		// Starts the detail screen directly with the node's id and findlist false, bypassing home
		// and list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YbChineCultureDetail.class)
				.putExtra("id", node.getId()).putExtra("findlist", false);
		YbChineCultureDetail detail = Robolectric.buildActivity(YbChineCultureDetail.class, intent).setup().get();
		loaded(detail);
		awaitUrl(detail, "javascript:detail(");
		return detail;
	}

	/** From the favourites screen, opens the saved entry id and loads its page. */
	public static YbChineCultureMarkList openMark(YbChineCultureMark mark, String id) {
		click(mark, "http://story.ex.example/{%22action%22:%22getJokeById%22,%22id%22:%22" + id + "%22}");
		YbChineCultureMarkList markList = next(mark, YbChineCultureMarkList.class);
		loaded(markList);
		return markList;
	}

	/** Opens the screen's popup from ssButton and presses one of its buttons. */
	public static void popup(Activity activity, int button) {
		// ACTION_UP on ssButton opens the popup on screens that have one.
		touch(activity.findViewById(R.id.ssButton), MotionEvent.ACTION_UP);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// getLatestPopupWindow returns the popup opened last, so the button must belong to that
		// popup.
		window.getContentView().findViewById(button).performClick();
		idle();
	}

	public static void touch(View view, int action) {
		// A zero-time event at the view's origin with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		idle();
	}

	/** The message of the dialog shown last. */
	public static String dialog() {
		// Throws if no alert dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static void idle() {
		// Runs every task that is due on the main looper, including work posted by click handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

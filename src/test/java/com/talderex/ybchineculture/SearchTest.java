/*
 * Tests search from home and from a list. A touch shows the search bar, and a search lists the
 * hits from every category or from the current category only. The detail screen then steps through
 * the hits only. Blank or unmatched text shows a find_not dialog and starts no screen.
 */
package com.talderex.ybchineculture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talderex.ybchineculture.main.YbChineCulture;
import com.talderex.ybchineculture.main.YbChineCultureDetail;
import com.talderex.ybchineculture.main.YbChineCultureList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Types the text, presses search and drains the main looper.
	 */
	private static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.edittext_search)).setText(text);
		screen.findViewById(R.id.imagebutton_search).performClick();
		Pages.idle();
	}

	private static YbChineCulture home() {
		return Robolectric.buildActivity(YbChineCulture.class).setup().get();
	}

	@Test
	public void searchFromHomeListsEveryHitAndDetailStepsThroughThem() {
		YbChineCulture home = home();
		View bar = home.findViewById(R.id.rrrr);
		assertEquals(View.GONE, bar.getVisibility());
		// ACTION_DOWN on home's ssButton reveals the hidden search bar.
		Pages.touch(home.findViewById(R.id.ssButton), MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, bar.getVisibility());

		search(home, "春");
		YbChineCultureList list = Pages.next(home, YbChineCultureList.class);
		assertEquals("搜索结果", ((TextView) list.findViewById(R.id.titletext)).getText().toString());
		Pages.loaded(list);
		// The hits come from two categories, entries 2 and 7, in id order.
		assertEquals("javascript:list('1','{\"list\":[{\"id\":\"2\",\"title\":\"春晓\"},"
				+ "{\"id\":\"7\",\"title\":\"春节\"}]}','1');", Pages.awaitUrl(list, "javascript:list("));

		Pages.click(list, "http://story.ex.example/{%22id%22:%222%22}");
		YbChineCultureDetail detail = Pages.next(list, YbChineCultureDetail.class);
		Pages.loaded(detail);
		Pages.awaitUrl(detail, "春晓");
		detail.findViewById(R.id.down).performClick();
		Pages.awaitUrl(detail, "春节");
		detail.findViewById(R.id.down).performClick();
		// Down after the second hit shows last, because the detail screen steps through the hits
		// and not through a category.
		assertEquals(detail.getString(R.string.last), Pages.dialog());

		// In search mode the list searches every category again.
		search(list, "月");
		String url = Pages.awaitUrl(list, "中秋节");
		// The new hits span several categories, so the list is not limited to the earlier results.
		assertTrue(url.contains("静夜思") && url.contains("春节"));
	}

	@Test
	public void searchInACategoryKeepsToIt() {
		YbChineCulture home = home();
		Pages.click(home, "http://webpages.example/{%22per%22:%223%22}");
		YbChineCultureList list = Pages.next(home, YbChineCultureList.class);
		search(list, "春");
		String url = Pages.awaitUrl(list, "javascript:list(");
		// Category 3 holds only entry 7 of the two hits that the same text gives from home.
		assertEquals("javascript:list('1','{\"list\":[{\"id\":\"7\",\"title\":\"春节\"}]}','1');", url);
	}

	@Test
	public void blankTextOrNoHitSaysNotFound() {
		YbChineCulture home = home();
		// Text made only of spaces counts as no text.
		notFound(home, "   ");
		notFound(home, "咖啡");
		assertNull(shadowOf(home).getNextStartedActivity());

		Pages.click(home, "http://webpages.example/{%22per%22:%221%22}");
		YbChineCultureList list = Pages.next(home, YbChineCultureList.class);
		// Entry 7 exists only in category 3, so searching for its title inside category 1 finds
		// nothing.
		notFound(list, "春节");
		notFound(list, " ");
	}

	/** The search shows a new find_not dialog. */
	private static void notFound(Activity screen, String text) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		search(screen, text);
		// A new dialog must appear; checking the message alone could pass on an earlier dialog.
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(screen.getString(R.string.find_not), Pages.dialog());
	}
}

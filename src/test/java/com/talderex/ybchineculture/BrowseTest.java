/*
 * Tests browsing: a category link from home opens the list screen, an entry link opens the detail
 * screen, and up and down step through the entries. The data comes from the bundled content
 * database. Under Robolectric no page runs, so Pages plays the page: it reports loading and sends
 * links, and the tests assert on the javascript: URLs that the screens load.
 */
package com.talderex.ybchineculture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.talderex.ybchineculture.main.YbChineCulture;
import com.talderex.ybchineculture.main.YbChineCultureDetail;
import com.talderex.ybchineculture.main.YbChineCultureList;
import com.talderex.ybchineculture.node.FindItemNode;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@Test
	public void categoryLinkListsThatCategory() {
		YbChineCulture home = Robolectric.buildActivity(YbChineCulture.class).setup().get();
		Pages.loaded(home);
		// The per field picks the category; category 1 is the one with three poems.
		Pages.click(home, "http://webpages.example/{%22per%22:%221%22}");
		YbChineCultureList list = Pages.next(home, YbChineCultureList.class);
		assertEquals("诗词", ((TextView) list.findViewById(R.id.titletext)).getText().toString());

		Pages.loaded(list);
		// The list call sends only each entry's id and title, in id order.
		assertEquals("javascript:list('1','{\"list\":[{\"id\":\"1\",\"title\":\"静夜思\"},"
				+ "{\"id\":\"2\",\"title\":\"春晓\"},{\"id\":\"3\",\"title\":\"登鹳雀楼\"}]}','1');",
				Pages.awaitUrl(list, "javascript:list("));
		// This link asks for the next page; category 1 has only three entries, so the page is
		// empty.
		Pages.click(list, "http://story.ex.example/getnextlist");
		Pages.awaitUrl(list, "javascript:list('1','{\"list\":[]}','1');");
	}

	@Test
	public void entryLinkShowsItAndUpDownStepThroughTheList() {
		YbChineCultureDetail detail = Pages.openEntry("1", "2");
		// The detail call carries all four text fields of entry 2.
		assertEquals("javascript:detail('{\"id\":\"2\",\"title\":\"春晓\",\"formula\":\"春眠不觉晓，处处闻啼鸟。"
				+ "夜来风雨声，花落知多少。\",\"usage\":\"唐·孟浩然所作五言绝句。\","
				+ "\"application\":\"描写春日清晨的景色，多用于启蒙诵读。\"}');",
				Pages.awaitUrl(detail, "javascript:detail("));

		detail.findViewById(R.id.down).performClick();
		Pages.awaitUrl(detail, "登鹳雀楼");
		detail.findViewById(R.id.down).performClick();
		// Down past the last of the three entries shows a dialog with R.string.last, and nothing
		// new loads.
		assertEquals(detail.getString(R.string.last), Pages.dialog());

		detail.findViewById(R.id.up).performClick();
		Pages.awaitUrl(detail, "春晓");
		detail.findViewById(R.id.up).performClick();
		Pages.awaitUrl(detail, "静夜思");
		detail.findViewById(R.id.up).performClick();
		// Up goes from entry 3 back to 2 and then 1; a further press shows R.string.first.
		assertEquals(detail.getString(R.string.first), Pages.dialog());

		detail.findViewById(R.id.titleback).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void quotesBackslashesAndLineBreaksReachTheListAndEntryPagesIntact() throws JSONException {
		// Holds double quotes, single quotes and a backslash, which must be escaped both for JSON
		// and for a single-quoted JavaScript literal.
		String title = "他说\"知音\"与'高山\\流水'";
		// nameList is static, so clearing it and adding entry 99 makes that entry the only item,
		// without going through home.
		YbChineCulture.nameList.clear();
		YbChineCulture.nameList.add(new FindItemNode(99, title, "公式", "第一行\n第二行", "应用"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YbChineCultureList.class)
				.putExtra("id", 1).putExtra("ss", false);
		YbChineCultureList list = Robolectric.buildActivity(YbChineCultureList.class, intent).setup().get();
		Pages.loaded(list);
		// Pages.argument parses the literal the way JavaScript would, so a wrong escape breaks the
		// parse or the title.
		JSONObject item = Pages.argument(Pages.awaitUrl(list, "javascript:list(")).getJSONArray("list").getJSONObject(0);
		assertEquals(title, item.getString("title"));

		Pages.click(list, "http://story.ex.example/{%22id%22:%2299%22}");
		YbChineCultureDetail detail = Pages.next(list, YbChineCultureDetail.class);
		Pages.loaded(detail);
		JSONObject entry = Pages.argument(Pages.awaitUrl(detail, "javascript:detail("));
		assertEquals(title, entry.getString("title"));
		// A raw line break would end the JavaScript literal, so it reaches the page as <br>.
		assertEquals("第一行<br>第二行", entry.getString("usage"));
	}
}

/*
 * Tests favourites from start to end. Entries are saved from the detail screen's popup and listed
 * on the favourites screen. They are opened and stepped through on the mark list screen, and
 * deleted from either screen. Each test checks the rows that are really stored by reading SaveDB
 * directly.
 */
package com.talderex.ybchineculture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.talderex.ybchineculture.main.YbChineCultureDetail;
import com.talderex.ybchineculture.main.YbChineCultureMark;
import com.talderex.ybchineculture.main.YbChineCultureMarkList;
import com.talderex.ybchineculture.node.DetailNode;
import com.talderex.ybchineculture.node.FindItemNode;
import com.talderex.ybchineculture.node.SaveDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	/**
	 * Titles of category 1's entries 1 to 3, in list order.
	 */
	private static final String[] POEMS = { "静夜思", "春晓", "登鹳雀楼" };

	/** Saves the first count poems of category 1 from their detail screen. */
	private static YbChineCultureDetail save(int count) {
		YbChineCultureDetail detail = Pages.openEntry("1", "1");
		for (int i = 0; i < count; i++) {
			// Each later entry is reached with down and awaited before saving, so the save stores
			// that entry and not the one before.
			if (i > 0) {
				detail.findViewById(R.id.down).performClick();
				Pages.awaitUrl(detail, POEMS[i]);
			}
			Pages.popup(detail, R.id.save_btn);
		}
		return detail;
	}

	/** The saved entries' ids, read from the favourites store. */
	private static List<String> saved() {
		SaveDB db = new SaveDB(RuntimeEnvironment.getApplication());
		db.open();
		List<String> ids = new ArrayList<String>();
		for (DetailNode node : db.queryBookShelfData()) {
			// The stored text starts with {"id":" which is 7 characters, so the id runs from index
			// 7 to the first ",; {"id":"2","title":... gives 2.
			ids.add(node.getid().substring(7, node.getid().indexOf("\",")));
		}
		db.close();
		return ids;
	}

	@Test
	public void savingAnEntryAgainSaysItIsSaved() {
		YbChineCultureDetail detail = save(1);
		// The first save reports str_save.
		assertEquals(detail.getString(R.string.str_save), Pages.dialog());
		Pages.popup(detail, R.id.save_btn);
		// A second save of the same text reports str_not_save and adds no row.
		assertEquals(detail.getString(R.string.str_not_save), Pages.dialog());
		assertEquals(List.of("1"), saved());
	}

	@Test
	public void favouritesListOpensAndDeletesAfterConfirmation() {
		save(2);
		YbChineCultureMark mark = Robolectric.buildActivity(YbChineCultureMark.class).setup().get();
		// delfavorites lists the saved entries in save order; entry 1 comes first.
		String url = Pages.awaitUrl(mark, "javascript:delfavorites('1','{\"list\":[{\"id\":\"1\"");
		assertTrue(url.contains("静夜思") && url.contains("},{\"id\":\"2\",\"title\":\"春晓\""));

		YbChineCultureMarkList markList = Pages.openMark(mark, "2");
		Pages.awaitUrl(markList, "javascript:detail('{\"id\":\"2\",\"title\":\"春晓\"");
		markList.findViewById(R.id.down).performClick();
		// Down at entry 2 shows last, even though category 1 has a third entry, because this
		// screen steps through the favourites only.
		assertEquals(markList.getString(R.string.last), Pages.dialog());

		Pages.click(mark, "http://story.ex.example/{%22action%22:%22del%22,%22id%22:%221%22}");
		// The del link only asks for confirmation with str_message; nothing is deleted until the
		// positive button is pressed.
		assertEquals(mark.getString(R.string.str_message), Pages.dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete the page is sent the list again, now starting with entry 2.
		Pages.awaitUrl(mark, "javascript:delfavorites('1','{\"list\":[{\"id\":\"2\"");
		assertEquals(List.of("2"), saved());
	}

	@Test
	public void markListDeletesTheShownEntryAndClosesAfterTheLast() {
		save(3);
		YbChineCultureMark mark = Robolectric.buildActivity(YbChineCultureMark.class).setup().get();
		YbChineCultureMarkList markList = Pages.openMark(mark, "2");
		Pages.awaitUrl(markList, "春晓");

		// On this screen save_btn deletes the shown entry: deleting entry 2 shows entry 3, the
		// next one.
		Pages.popup(markList, R.id.save_btn);
		assertEquals(List.of("1", "3"), saved());
		Pages.awaitUrl(markList, "登鹳雀楼");
		Pages.popup(markList, R.id.save_btn);
		assertEquals(List.of("1"), saved());
		// Deleting entry 3, the last, moves back to entry 1.
		Pages.awaitUrl(markList, "静夜思");
		assertFalse(markList.isFinishing());

		Pages.popup(markList, R.id.save_btn);
		assertEquals(List.of(), saved());
		// Deleting the only remaining favourite closes the screen.
		assertTrue(markList.isFinishing());
	}

	@Test
	public void savedEntryWithQuotesAndBackslashesShowsOnBothFavouriteScreens() throws JSONException {
		String title = "他说\"知音\"与'高山\\流水'";
		// The same awkward title as in BrowseTest, saved and then parsed back from both favourites
		// screens.
		Pages.popup(Pages.openOnly(new FindItemNode(99, title, "公式", "用法", "应用")), R.id.save_btn);

		YbChineCultureMark mark = Robolectric.buildActivity(YbChineCultureMark.class).setup().get();
		String url = Pages.awaitUrl(mark, "javascript:delfavorites(");
		assertEquals(title, Pages.argument(url).getJSONArray("list").getJSONObject(0).getString("title"));
		YbChineCultureMarkList markList = Pages.openMark(mark, "99");
		assertEquals(title, Pages.argument(Pages.awaitUrl(markList, "javascript:detail(")).getString("title"));
	}
}

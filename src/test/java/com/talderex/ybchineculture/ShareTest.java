/*
 * Tests the sharing buttons in the popup. Mail goes through a chooser wrapping a plain ACTION_SEND
 * with the entry's title as subject and its formula as text, from both the detail and the
 * favourites screen. The Renren button reports the posted status in a toast, and a feed cuts a
 * long title and formula to fixed lengths.
 */
package com.talderex.ybchineculture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talderex.ybchineculture.main.YbChineCultureDetail;
import com.talderex.ybchineculture.main.YbChineCultureMark;
import com.talderex.ybchineculture.main.YbChineCultureMarkList;
import com.talderex.ybchineculture.node.FindItemNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/** The popup's mail button starts a chooser for a plain-text mail of the shown entry. */
	private static void assertMails(Activity screen, String subject, String text) {
		Pages.popup(screen, R.id.mail_btn);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser's title is R.string.Client.
		assertEquals(screen.getString(R.string.Client), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mailFromDetailAndFromFavourites() {
		YbChineCultureDetail detail = Pages.openEntry("2", "4");
		String formula = "比喻写文章或讲话时，在关键处用几句话点明实质，使内容更加生动有力。";
		// Entry 4 of category 2 is mailed with its title as subject and its formula as the body.
		assertMails(detail, "画龙点睛", formula);

		Pages.popup(detail, R.id.save_btn);
		YbChineCultureMark mark = Robolectric.buildActivity(YbChineCultureMark.class).setup().get();
		YbChineCultureMarkList markList = Pages.openMark(mark, "4");
		Pages.awaitUrl(markList, "画龙点睛");
		// The favourites screen sends the same mail as the detail screen did.
		assertMails(markList, "画龙点睛", formula);
	}

	@Test
	public void renrenButtonSignsInAndPostsTheTitle() {
		YbChineCultureDetail detail = Pages.openEntry("3", "9");
		Pages.popup(detail, R.id.rr_btn);
		// The toast carries the posted status with the entry's title.
		assertEquals("发送成功status: 端午节 from app:中华文化", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedCutsLongDescriptionAndCaption() {
		// Lengths chosen to go past both cuts.
		String title = "题".repeat(30);
		String formula = "文".repeat(250);
		YbChineCultureDetail detail = Pages.openOnly(new FindItemNode(99, title, formula, "用法", "应用"));

		// Called directly rather than through the popup; idle then delivers the toast.
		detail.rr_SendNewMsg();
		Pages.idle();
		// The expected text fixes the cuts: 18 of the 30 title characters plus two dots, and 198
		// of the 250 formula characters plus three dots.
		assertEquals("feed 中华文化: " + "题".repeat(18) + ".. | " + "文".repeat(198) + "... | 推荐大家来看\"中华文化\"",
				ShadowToast.getTextOfLatestToast());
	}
}

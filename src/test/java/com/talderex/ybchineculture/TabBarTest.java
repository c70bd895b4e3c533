/*
 * Drives the tab bars of the home, favourites and favourite-detail screens under Robolectric and
 * checks which activity each tap starts, finishes or asks about. Each test builds fresh activities
 * and uses the Pages helpers to open entries and favourites and to read the shown dialog. The last
 * test needs a saved favourite, so it saves one before the favourites screen is built; a screen
 * built earlier would list nothing to open.
 */
package com.talderex.ybchineculture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.talderex.ybchineculture.main.YbChineCulture;
import com.talderex.ybchineculture.main.YbChineCultureAboutus;
import com.talderex.ybchineculture.main.YbChineCultureMark;
import com.talderex.ybchineculture.main.YbChineCultureMarkList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {
	@Test
	public void homeTabButtonsStartFavouritesAndAbout() {
		YbChineCulture home = Robolectric.buildActivity(YbChineCulture.class).setup().get();
		// Each tap is checked at once against the next started activity, so the order of taps and
		// checks must match.
		home.findViewById(R.id.radio_button1).performClick();
		Pages.next(home, YbChineCultureMark.class);
		home.findViewById(R.id.radio_button2).performClick();
		Pages.next(home, YbChineCultureAboutus.class);
	}

	@Test
	public void resumingATabScreenStartsNothing() {
		for (Class<? extends Activity> screen : List.of(YbChineCulture.class, YbChineCultureMark.class,
				YbChineCultureAboutus.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			// A pause followed by a resume must not launch anything; a resume hook that restarted
			// a tab screen would leave a next started activity.
			controller.pause().resume();
			// The simple class name is the assertion message, so a failure names the screen that
			// started something.
			assertNull(screen.getSimpleName(), shadowOf(controller.get()).getNextStartedActivity());
		}
	}

	@Test
	public void backOnHomeAsksBeforeQuitting() {
		YbChineCulture home = Robolectric.buildActivity(YbChineCulture.class).setup().get();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.quit_ok), Pages.dialog());
		// The negative button must only close the dialog; the home screen has to stay open and not
		// be finishing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Pages.idle();
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void favouriteDetailTabsCloseFavourites() {
		// Saves an entry through its popup's save button so the favourites screen built next has
		// an entry to open.
		Pages.popup(Pages.openEntry("1", "1"), R.id.save_btn);
		YbChineCultureMark mark = Robolectric.buildActivity(YbChineCultureMark.class).setup().get();
		YbChineCultureMarkList markList = Pages.openMark(mark, "1");
		markList.findViewById(R.id.radio_button0).performClick();
		assertTrue(markList.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(markList).getResultCode());
		// Robolectric does not pass a finished activity's result back to its caller, so the result
		// is handed to the favourites screen here; that screen must then finish as well.
		shadowOf(mark).receiveResult(markList.getIntent(), Activity.RESULT_OK, shadowOf(markList).getResultIntent());
		assertTrue(mark.isFinishing());

		// A second detail screen is opened from the same favourites activity, which is finishing
		// but not destroyed, to check that the about tab also closes it and starts the about
		// screen.
		markList = Pages.openMark(mark, "1");
		markList.findViewById(R.id.radio_button2).performClick();
		assertTrue(markList.isFinishing());
		assertEquals(YbChineCultureAboutus.class.getName(),
				shadowOf(markList).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Checks under Robolectric that the launcher activity, once fully started, inflates its tab bar,
 * loads the bundled index page into its web view and leaves the shared database open.
 */
package com.talderex.ybchineculture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talderex.ybchineculture.main.YbChineCulture;
import com.talderex.ybchineculture.tool.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsTheCategories() {
		// setup() runs create, start, resume and visible in order, so the checks below see the
		// screen as it is just after launch.
		YbChineCulture home = Robolectric.buildActivity(YbChineCulture.class).setup().get();
		assertNotNull(home.findViewById(R.id.main_radio));
		assertEquals("file:///android_asset/docroot/index.html",
				shadowOf(Pages.webView(home)).getLastLoadedUrl());
		assertTrue(Constant.database.isOpen());
	}
}

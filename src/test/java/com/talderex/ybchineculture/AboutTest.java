/*
 * Tests the about screen's app catalog. The first test serves the catalog from a local stub
 * server, checks what the page receives, and checks that the list is kept in the shared
 * preferences "data" under "localdata". The second test empties the network and expects the kept
 * list plus a net_error toast. The third checks that an app link opens that app's address with
 * ACTION_VIEW.
 */
package com.talderex.ybchineculture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.talderex.ybchineculture.main.YbChineCultureAboutus;

import example.catalog.CatalogServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/**
	 * The page call with the catalog's JSON quoted as one JavaScript literal, cut after the start
	 * of the second app.
	 */
	private static final String APPS = "javascript:about('[{\"list\":[{\"name\":\"唐诗三百首\","
			+ "\"info\":\"唐诗精选，配有注释与赏析。\",\"img\":\"http://apps.catalog.example/poems.png\","
			+ "\"url\":\"http://apps.catalog.example/poems\"},{\"name\":\"成语词典\"";

	@Test
	public void showsAndKeepsTheCatalog() throws Exception {
		// Port 0 lets the server pick a free port.
		HttpServer server = CatalogServer.start(0, Paths.get("stubs/catalog/androidAppInfos.xml"));
		// The JDK's HTTP proxy properties send the screen's plain-HTTP requests to the stub,
		// whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			ActivityController<YbChineCultureAboutus> controller = Robolectric.buildActivity(YbChineCultureAboutus.class).setup();
			Pages.loaded(controller.get());
			// Waits for a text from the stub's catalog, then checks that the call starts with the
			// expected apps in order.
			assertTrue(Pages.awaitUrl(controller.get(), "传统节日").startsWith(APPS));
			// Pausing and stopping the screen is what writes the list to the preferences.
			controller.pause().stop();
			String kept = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getString("localdata", "");
			assertTrue(kept.contains("\"name\":\"成语词典\""));
		} finally {
			// Cleared so later tests in the same JVM do not go through the stopped proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Test
	public void withoutNetworkShowsTheKeptList() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("data", 0).edit().putString("localdata",
				"[{\"list\":[{\"name\":\"旧应用\",\"info\":\"\",\"img\":\"\",\"url\":\"\"}],\"type\":\"软件\"}]").commit();
		// A null active network makes CommonTool.hasInternet return false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		YbChineCultureAboutus about = Robolectric.buildActivity(YbChineCultureAboutus.class).setup().get();
		assertEquals(about.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		// The page still receives the kept app's name.
		Pages.awaitUrl(about, "旧应用");
	}

	@Test
	public void appLinkOpensItsPage() {
		YbChineCultureAboutus about = Robolectric.buildActivity(YbChineCultureAboutus.class).setup().get();
		// The link path is URL-encoded JSON, with %22 as a double quote; the screen reads its url
		// field.
		Pages.click(about, "http://webpages.example/{%22url%22:%22http://apps.catalog.example/poems%22}");
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://apps.catalog.example/poems", view.getDataString());
	}
}

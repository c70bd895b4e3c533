/*
 * Keeps the static content database in Constant open for every screen, copying the bundled
 * database out of the raw resources on first run and opening it read-only. initView needs a layout
 * already set, and it wires the bottom RadioGroup so that checking a tab starts that tab's screen
 * with CLEAR_TOP. The tabReady flag is set in onPostResume and cleared in onPause, so only tab
 * changes made while the screen is fully resumed start anything. The renren field stays null until
 * syncRenRen runs.
 */
package com.talderex.ybchineculture;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renren.api.connect.android.Renren;
import com.talderex.ybchineculture.main.YbChineCulture;
import com.talderex.ybchineculture.main.YbChineCultureAboutus;
import com.talderex.ybchineculture.main.YbChineCultureMark;
import com.talderex.ybchineculture.tool.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of every screen: opens the content database, runs the tab bar and holds the Renren client.
 */
public class MainActivity extends Activity {
	/**
	 * Null until initView finds a tab bar in the current layout.
	 */
	protected RadioButton radio_button0, radio_button1, radio_button2;
	protected RadioGroup group;
	protected Renren renren;
	/** False while a screen resumes, so the checks made in onResume start nothing. */
	private boolean tabReady = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database is static, so a later screen reuses the one already open; it is reopened
		// only when missing or closed.
		if (Constant.database == null || !Constant.database.isOpen()) {
			Constant.database = openContent();
		}
	}

	/** Copies res/raw/chineculture into the database path once and opens it. */
	private SQLiteDatabase openContent() {
		File file = getDatabasePath("chineculture.db");
		// An existing file is never replaced; the copy happens only while the file is absent.
		if (!file.exists()) {
			// The databases directory may not exist yet, and FileOutputStream fails without it.
			file.getParentFile().mkdirs();
			try (InputStream in = getResources().openRawResource(R.raw.chineculture);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					// Only count bytes are written, since the last read usually fills the buffer
					// only in part.
					out.write(buffer, 0, count);
				}
			} catch (IOException e) {
				// Removing the partial copy makes the next launch copy again rather than open a
				// truncated file.
				file.delete();
				throw new RuntimeException(e);
			}
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/** Finds the tab bar; a layout without one (aboutus) leaves the fields null. */
	public void initView() {
		group = (RadioGroup) findViewById(R.id.main_radio);
		if (group == null) {
			return;
		}
		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Any checked id other than buttons 1 and 2 falls back to the home screen.
				Class<?> screen = checkedId == R.id.radio_button1 ? YbChineCultureMark.class
						: checkedId == R.id.radio_button2 ? YbChineCultureAboutus.class : YbChineCulture.class;
				if (tabReady) {
					// CLEAR_TOP finishes the screens above an existing instance of the target
					// instead of stacking another copy.
					startActivity(new Intent(MainActivity.this, screen).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}
		});
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		tabReady = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super so changes made while leaving start nothing.
		tabReady = false;
		super.onPause();
	}

	public void syncRenRen() {
		renren = new Renren(this);
	}

	/** Hook for the ad banner once a page has loaded; ads are not part of this build. */
	public void initGG() {
	}

	/** Hook for the ad banner's counter once an entry is shown; ads are not part of this build. */
	public void initNUM() {
	}
}

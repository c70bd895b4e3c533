/*
 * Static fields shared by the screens for the life of the process.
 */
package com.talderex.ybchineculture.tool;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.talderex.ybchineculture.R;
import com.talderex.ybchineculture.node.FindItemNode;

import java.util.ArrayList;
import java.util.List;

/** State the screens share: the content database, its names, the search hits and the titles. */
public class Constant {
	/**
	 * thisActivity holds the last screen that set it. The database is opened by
	 * MainActivity.onCreate and read by the screens.
	 */
	public static Activity thisActivity;
	public static SQLiteDatabase database;
	/**
	 * Table[0] is the content table; the order of Fields is the column order used by
	 * FindItemNode's six-argument constructor.
	 */
	public static final String[] Table = { "chineculture" };
	public static final String[] Fields = { "id", "tid", "title", "formula", "usage", "application" };
	/**
	 * Holds the search hits that a search leaves behind for the screens that show them.
	 */
	public static List<FindItemNode> FindList = new ArrayList<FindItemNode>();
	/** [0] the title of search results, [N] the name of category N. */
	public static final int[] Rstr = { R.string.menu_find, R.string.main1, R.string.main2,
			R.string.main3, R.string.main4, R.string.main5, R.string.main6, R.string.main7,
			R.string.main8, R.string.main9, R.string.main10, R.string.main11, R.string.main12,
			R.string.main13 };
}

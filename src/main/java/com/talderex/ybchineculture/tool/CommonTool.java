/*
 * Static helpers: hasInternet checks the active network, and escapeJson prepares text for a
 * hand-built JSON string.
 */
package com.talderex.ybchineculture.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonTool {
	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}

	/** The text for a hand-built JSON string in double quotes: backslashes and quotes escaped. */
	public static String escapeJson(String text) {
		// Backslashes go first so the backslashes added for quotes are not doubled: a"b\c becomes
		// a\"b\\c. Line breaks pass unchanged.
		return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
	}
}

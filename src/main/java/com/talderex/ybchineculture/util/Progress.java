/*
 * A loading dialog that worker threads drive by sending messages to its handler. getInstance keeps
 * one dialog per asking screen and replaces it whenever a different context asks.
 */
package com.talderex.ybchineculture.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talderex.ybchineculture.R;

/** The loading dialog: message 0 to its handler shows it, message 1 dismisses it. */
public class Progress extends ProgressDialog {
	public static Progress instance;
	private final Context owner;
	/**
	 * Bound to the main looper, so show and dismiss run on the UI thread even when a worker thread
	 * sends the message. Other what values are ignored.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				show();
			} else if (msg.what == 1) {
				dismiss();
			}
		}
	};

	public Progress(Context context) {
		super(context);
		owner = context;
	}

	/** The dialog of the screen that asks, made anew when another screen asked last. */
	public static Progress getInstance(Context context) {
		// Owners are compared by identity; a dialog belongs to the window of the context that made
		// it.
		if (instance == null || instance.owner != context) {
			instance = new Progress(context);
			// The message is set only when the dialog is made.
			instance.setMessage(context.getText(R.string.toast_msg));
		}
		return instance;
	}
}

/*
 * Shows the saved favorites in a WebView page and lets the user open or delete them. On every
 * resume, initData reads the entries from SaveDB on a background thread, joins each entry's
 * getid() text, which is used as a JSON object, into {"list":[...]}, and posts to a Handler whose
 * LoadMenu passes it to the page's delfavorites() function. Taps in the page arrive as URL loads
 * carrying JSON after a fixed prefix: action "getJokeById" opens the mark list at the matching
 * entry, and any other action asks for confirmation and deletes. A RESULT_OK from the mark list
 * closes this screen.
 */
package com.talderex.ybchineculture.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.talderex.ybchineculture.MainActivity;
import com.talderex.ybchineculture.R;
import com.talderex.ybchineculture.node.DetailNode;
import com.talderex.ybchineculture.node.SaveDB;
import com.talderex.ybchineculture.tool.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YbChineCultureMark extends MainActivity {
	private WebView mWebView;
	/**
	 * Static list of saved entries, reloaded from the database before each use.
	 */
	public static List<DetailNode> ResultList = new ArrayList<DetailNode>();
	public static String datas;
	private Handler mHandler;
	/**
	 * Created with this activity as its context when the instance is built, and reused across
	 * opens and closes.
	 */
	SaveDB db = new SaveDB(this);

	@Override
	protected void onResume() {
		super.onResume();
		Constant.thisActivity = this;
		if (radio_button1 != null) {
			radio_button1.setChecked(true);
		}
		// Runs on every resume, so the list also refreshes after returning from another screen.
		initData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constant.thisActivity = this;
		setContentView(R.layout.main);
		TextView titleText = (TextView) findViewById(R.id.titletext);
		titleText.setText(getText(R.string.tab_collect));
		Button ssButton = (Button) findViewById(R.id.ssButton);
		ssButton.setVisibility(View.INVISIBLE);
		initView();
	}

	/**
	 * Not reset before each search, so when no entry matches, the index from an earlier match, or
	 * -1, is passed on.
	 */
	int index = -1;

	private void OpenListView(String id) {
		db.open();
		ResultList = db.queryBookShelfData();
		db.close();
		for (int i = 0; i < ResultList.size(); i++) {
			// Matches by the quoted id inside the entry's stored JSON text, for example id 12
			// matches text containing "12".
			if (ResultList.get(i).getid().contains("\"" + id + "\"")) {
				index = i;
				break;
			}
		}

		Intent menuIntent = new Intent(YbChineCultureMark.this, YbChineCultureMarkList.class);
		menuIntent.putExtra("index", index);
		// Starts the list screen only when at least one favorite exists.
		if (ResultList.size() != 0) {
			startActivityForResult(menuIntent, 5);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode only, so any activity returning RESULT_OK closes this screen.
		switch (resultCode) {
		case Activity.RESULT_OK:
			this.finish();
			break;
		default:
			break;
		}
	}

	public void initView() {
		super.initView();
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				url = url.substring("http://story.ex.example/".length());
				try {
					JSONObject jsonObject = new JSONObject(url.replaceAll("%22", "\""));
					if (!jsonObject.isNull("action")) {
						// Any action other than "getJokeById" is treated as a delete request for
						// the given id.
						if ("getJokeById".equals(jsonObject.getString("action"))) {
							OpenListView(jsonObject.getString("id"));
						} else {
							delMark(jsonObject.getString("id"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		mWebView.loadUrl("file:///android_asset/docroot/favorites_del.html");
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					initGG();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void delMark(final String mid) {
		new AlertDialog.Builder(YbChineCultureMark.this).setTitle(R.string.str_title)
				.setMessage(R.string.str_message)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Looks up the stored position for mid and deletes that row, then
							// initData rebuilds the page from the new contents.
							SaveDB db = new SaveDB(YbChineCultureMark.this);
							db.open();
							ResultList = db.queryBookShelfData();
							int position = db.queryBookShelfData(mid);
							db.delete(position);
							db.close();
							initData();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.btn_esc, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/* User clicked Cancel */
					}
				}).show();
	}

	private void LoadMenu() {
		// A bare "]}" is replaced by an empty string before being sent to the page.
		if (datas.equals("]}")) {
			datas = "";
		}
		// Escapes backslashes and single quotes because datas is placed inside a single-quoted
		// JavaScript string argument.
		String javascript = "javascript:delfavorites('1','" + datas.replace("\\", "\\\\").replace("'", "\\'") + "','1');";
		mWebView.loadUrl(javascript);
	}

	private void initData() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadMenu();
			}
		};
		new Thread() {
			public void run() {
				try {
					db.open();
					ResultList = db.queryBookShelfData();
					db.close();
					// An empty favorites list sends {"list":[]} and makes the WebView not
					// clickable.
					if (ResultList.size() != 0) {
						datas = "{\"list\":[";
						for (int i = 0; i < ResultList.size(); i++) {
							if (datas.equals("{\"list\":[")) {
								datas += ResultList.get(i).getid();
							} else {
								datas += "," + ResultList.get(i).getid();
							}
						}
						datas += "]}";
					} else {
						datas = "{\"list\":[]}";
						mWebView.setClickable(false);
					}
					// Waits 300 ms before posting to the Handler, which then calls LoadMenu; any
					// exception in this thread is dropped.
					Thread.sleep(300);
					mHandler.sendMessage(mHandler.obtainMessage());
				} catch (Exception e) {
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}

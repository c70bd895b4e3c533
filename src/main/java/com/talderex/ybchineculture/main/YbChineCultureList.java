/*
 * Shows a list of entries inside a WebView page loaded from the app's assets, either one
 * category's entries or search results, depending on the "ss" extra. Once the page reports 100%
 * progress, LoadListData builds a JSON string on a background thread from YbChineCulture.nameList
 * or Constant.FindList and posts to a main-thread Handler, whose LoadMenu passes it to the page's
 * list() function. Taps in the page come back as URL loads carrying JSON after a fixed prefix:
 * "getnextlist" loads the list again, and an id opens the detail screen. Searches query the
 * database, refill the shared list, reset the cursor i and reload. The click flag allows only one
 * such action until LoadMenu or onResume sets it again.
 */
package com.talderex.ybchineculture.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talderex.ybchineculture.MainActivity;
import com.talderex.ybchineculture.R;
import com.talderex.ybchineculture.node.FindItemNode;
import com.talderex.ybchineculture.tool.CommonTool;
import com.talderex.ybchineculture.tool.Constant;
import com.talderex.ybchineculture.util.Progress;

import org.json.JSONException;
import org.json.JSONObject;

public class YbChineCultureList extends MainActivity implements View.OnTouchListener {

	private WebView mWebView;
	/**
	 * Set false when a page action starts and true again in LoadMenu and onResume, so repeated
	 * taps before the page is refreshed are ignored.
	 */
	private boolean click = true;
	/**
	 * Static, so the last built list JSON is shared by every instance of this screen.
	 */
	public static String datas = "";
	private Handler mHandler;
	/**
	 * Position in the current source list; LoadListData continues from here and only the query
	 * methods reset it to 0, so a load after the list was fully sent produces an empty list.
	 */
	private int i = 0;
	private Button ssButton;
	private EditText eText;
	private RelativeLayout searchBar;
	private int id;
	private String name;
	private boolean showfind = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constant.thisActivity = this;
		setContentView(R.layout.main);
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		// Category index, used to pick the title from Constant.Rstr and as the tid filter in
		// queryLikeData.
		id = b.getInt("id");
		// True when this screen shows search results; it switches the data source to
		// Constant.FindList and makes the search button close the screen.
		showfind = b.getBoolean("ss");
		name = b.getString("name");
		eText = (EditText) findViewById(R.id.edittext_search);
		ssButton = (Button) findViewById(R.id.ssButton);
		searchBar = (RelativeLayout) findViewById(R.id.rrrr);
		if (showfind) {
			ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_p));
			searchBar.setVisibility(View.VISIBLE);
			eText.setText(name);
		}
		eText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Any editor action, not only "done" or "search", runs the search; returning false
			// lets the default handling continue.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				sendSearch();
				return false;
			}
		});
		ImageButton imagebutton_search = (ImageButton) findViewById(R.id.imagebutton_search);
		imagebutton_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendSearch();
			}
		});
		ssButton.setOnTouchListener(this);

		if (!showfind) {
			ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_n));
		} else {
			ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_p));
		}
		Button titleback = (Button) findViewById(R.id.titleback);
		titleback.setVisibility(View.VISIBLE);
		titleback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.setDisplayedChild(0);
		TextView titleText = (TextView) findViewById(R.id.titletext);
		// id must be a valid index into Constant.Rstr or this throws.
		titleText.setText(getResources().getText(Constant.Rstr[id]).toString());
		initView();
	}

	/**
	 * Text that is empty or only whitespace becomes "", which makes onOkClick show the not-found
	 * dialog; otherwise the untrimmed text is searched.
	 */
	private void sendSearch() {
		String name = "";
		if (!eText.getText().toString().trim().equals("")) {
			name = eText.getText().toString();
		}
		closeKeyboard();
		onOkClick(name);
	}

	private void OpenDetailView(String id) {
		Intent intent = new Intent(YbChineCultureList.this, YbChineCultureDetail.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id arrives as a string from the page's JSON and is parsed to an int here.
		intent.putExtra("id", Integer.parseInt(id));
		intent.putExtra("findlist", showfind);
		startActivity(intent);
	}

	public void initView() {
		super.initView();
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.loadUrl("file:///android_asset/docroot/list.html");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				url = url.substring("http://story.ex.example/".length());
				if (url.contains("getnextlist")) {
					if (click) {
						click = false;
						LoadListData();
					}
				} else {
					try {
						// Restoring the encoded quotes turns the example above into {"id":"12"},
						// so getString("id") gives "12".
						JSONObject jsonObject = new JSONObject(url.replaceAll("%22", "\""));
						if (!jsonObject.isNull("id")) {
							if (click) {
								click = false;
								OpenDetailView(jsonObject.getString("id"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Returning true keeps the WebView from navigating to these action URLs.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The list is pushed only after the page finishes loading, because list() must
				// exist in the page before the javascript: URL is run.
				if (newProgress == 100) {
					LoadListData();
					initGG();
				}
			}
		});
	}

	private void LoadMenu() {
		// datas goes into a single-quoted JavaScript string argument of list(), so backslashes and
		// single quotes are escaped.
		String javascript = "javascript:list('1','" + datas.replace("\\", "\\\\").replace("'", "\\'") + "','1');";
		mWebView.loadUrl(javascript);
		try {
			// Sends message 1 to the Progress handler, pairing with the message 0 sent when
			// LoadListData starts.
			Progress.instance.handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		click = true;
	}

	private void LoadListData() {
		try {
			Progress.getInstance(this).handler.sendEmptyMessage(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Created on the calling thread, so LoadMenu runs on that thread's looper rather than on
		// the worker thread below.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadMenu();
			}
		};
		new Thread() {
			public void run() {
				try {
					// For two entries with ids 3 and 7 the loop yields
					// {"list":[{"id":"3","title":"…"},{"id":"7","title":"…"}]}, with titles
					// escaped by CommonTool.escapeJson; the equals check decides whether a leading
					// comma is needed.
					datas = "{\"list\":[";
					while (true) {
						if (!showfind) {
							if (i < YbChineCulture.nameList.size()) {
								if (datas.equals("{\"list\":[")) {
									datas += "{\"id\":\"" + YbChineCulture.nameList.get(i).getId()
											+ "\",\"title\":\""+ CommonTool.escapeJson(YbChineCulture.nameList.get(i).getTitle()) + "\"";
								} else {
									datas += ",{\"id\":\"" + YbChineCulture.nameList.get(i).getId()
											+ "\",\"title\":\""  + CommonTool.escapeJson(YbChineCulture.nameList.get(i).getTitle()) + "\"";
								}
								datas += "}";
								i++;
							} else {
								datas += "]}";
								break;
							}
						} else {
							if (i < Constant.FindList.size()) {
								if (datas.equals("{\"list\":[")) {
									datas += "{\"id\":\"" + Constant.FindList.get(i).getId()
											+ "\",\"title\":\""+ CommonTool.escapeJson(Constant.FindList.get(i).getTitle()) + "\"";
								} else {
									datas += ",{\"id\":\"" + Constant.FindList.get(i).getId()
											+ "\",\"title\":\"" + CommonTool.escapeJson(Constant.FindList.get(i).getTitle()) + "\"";
								}
								datas += "}";
								i++;
							} else {
								datas += "]}";
								break;
							}
						}
					}
					// Waits one second before posting to the Handler, which then calls LoadMenu.
					Thread.sleep(1000);
					mHandler.sendMessage(mHandler.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.ssButton:
			// Acts only on ACTION_DOWN, so one press toggles once; returning false leaves the
			// event to other handlers.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!showfind) {
					if (searchBar.getVisibility() == View.GONE) {
						ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_p));
						searchBar.setVisibility(View.VISIBLE);
					} else {
						ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_n));
						searchBar.setVisibility(View.GONE);
						closeKeyboard();
					}
				} else {
					finish();
					searchBar.setVisibility(View.GONE);
				}
			}
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Re-enables page taps after returning from the detail screen; onPause disables them while
		// the screen is hidden.
		click = true;
		Constant.thisActivity = this;
		if (radio_button0 != null) {
			radio_button0.setChecked(true);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		click = false;
		super.onPause();
	}

	public void queryAllLikeData(String like) {
		// Searches the whole table; both placeholders get the same %text% pattern, so any % or _
		// typed by the user also acts as a wildcard.
		String strSQL = "title like ? or formula like ?";
		String[] args = new String[] { "%" + like + "%", "%" + like + "%" };
		Cursor mCursor = Constant.database.query(Constant.Table[0], null, strSQL, args, null, null, null);
		int numRows = mCursor.getCount();
		// With no rows, FindList and i keep their old values and only the not-found dialog
		// appears.
		if (numRows != 0) {
			Constant.FindList.clear();
			i = 0;
			mCursor.moveToFirst();
			for (int j = 0; j < numRows; j++) {
				// Reads columns by position 0 to 5, so it depends on the table's column order.
				FindItemNode dName = new FindItemNode(mCursor.getInt(0), mCursor.getInt(1), mCursor.getString(2), 
						mCursor.getString(3), mCursor.getString(4), mCursor.getString(5));
				Constant.FindList.add(dName);
				mCursor.moveToNext();
			}
			LoadListData();
		} else {
			Toast();
		}
		mCursor.close();
	}

	public void onOkClick(String name) {
		if (!name.equals("")) {
			if (!showfind) {
				queryLikeData(name);
			} else {
				queryAllLikeData(name);
			}
		} else {
			Toast();
		}
	}

	/**
	 * Shows the not-found message; the OK listener does nothing, so the button only dismisses the
	 * dialog.
	 */
	private void Toast() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getText(R.string.find_not).toString())
				.setPositiveButton(getResources().getText(R.string.btn_ok).toString(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	public void queryLikeData(String like) {
		// id is an int, so concatenating it into the SQL adds only digits; the search text still
		// goes through placeholders.
		String strSQL = "tid=" + id + " and (title like ? or formula like ?)";// 相似条件
		String[] args = new String[] { "%" + like + "%", "%" + like + "%" };
		Cursor mCursor = Constant.database.query(Constant.Table[0], null, strSQL, args, null, null, null);
		int numRows = mCursor.getCount();
		if (numRows != 0) {
			YbChineCulture.nameList.clear();
			i = 0;
			mCursor.moveToFirst();
			for (int j = 0; j < numRows; j++) {
				FindItemNode dName = new FindItemNode(mCursor.getInt(0), mCursor.getInt(1),
						mCursor.getString(2), mCursor.getString(3), mCursor.getString(4), 
						mCursor.getString(5));
				YbChineCulture.nameList.add(dName);
				mCursor.moveToNext();
			}
			LoadListData();
		} else {
			Toast();
		}
		mCursor.close();
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
	}

}

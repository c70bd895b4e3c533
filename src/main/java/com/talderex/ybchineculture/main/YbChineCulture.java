/*
 * Runs the home screen: it shows a bundled HTML page in a WebView and turns that page's link
 * clicks into a category lookup in the local database. It also offers a search bar that can be
 * toggled on and off and runs a title/formula text search. Both paths fill a list and open
 * YbChineCultureList, and the extras tell that screen which path was taken. The click flag is set
 * in onPause and cleared in onResume, so link events that arrive while the screen is in the
 * background never start a query. The back key asks for confirmation and then ends the whole
 * process.
 */
package com.talderex.ybchineculture.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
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

import com.talderex.ybchineculture.MainActivity;
import com.talderex.ybchineculture.R;
import com.talderex.ybchineculture.node.FindItemNode;
import com.talderex.ybchineculture.tool.Constant;
import com.talderex.ybchineculture.util.Progress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YbChineCulture extends MainActivity implements View.OnTouchListener {
	/**
	 * Set true by onPause and false by onResume. shouldOverrideUrlLoading queries only while it is
	 * false.
	 */
	public boolean click = false;
	private WebView mWebView;
	/**
	 * Static, so it outlives this instance. QueryData clears and refills it before it opens the
	 * list screen.
	 */
	public static List<FindItemNode> nameList = new ArrayList<FindItemNode>();

	@Override
	protected void onResume() {
		click = false;
		// Set again in onResume so that it points back to this activity after another screen
		// returns here.
		Constant.thisActivity = this;
		if(radio_button0!=null){
			radio_button0.setChecked(true);
		}
		super.onResume();

	}
	private Button ssButton;
	private RelativeLayout searchBar;
	private EditText eText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constant.thisActivity = this;
		try {
			// Message 0 is paired with message 1, which is sent once the WebView reaches 100%
			// progress. Failures are only logged, so onCreate carries on.
			Progress.getInstance(this).handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.main);

		ssButton = (Button) this.findViewById(R.id.ssButton);
		ssButton.setOnTouchListener(this);
		ssButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_n));

		searchBar = (RelativeLayout) this.findViewById(R.id.rrrr);
		eText = (EditText) this.findViewById(R.id.edittext_search);
		eText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Runs for any editor action. Returning false lets the editor's default handling
				// continue.
				sendSearch();
				return false;
			}
		});
		ImageButton imagebutton_search = (ImageButton) findViewById(R.id.imagebutton_search);
		imagebutton_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSearch();
			}
		});
		initView();
	}

	private void sendSearch() {
		String name = "";
		// Input that is only whitespace becomes "", which onOkClick rejects. Other input is passed
		// untrimmed, so " tea " is searched with its spaces.
		if (!eText.getText().toString().trim().equals("")) {
			name = eText.getText().toString();
		}
		onOkClick(name);
	}

	private void OpenListView(String id) {
		Intent it = new Intent(this, YbChineCultureList.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Integer.parseInt throws on an id that is not numeric. Here ss=false and an empty name
		// mark a category listing, whereas onOkClick sends id 0, ss=true and the search text.
		it.putExtra("id", Integer.parseInt(id));
		it.putExtra("ss", false);
		it.putExtra("name", "");
		startActivity(it);
	}

	@Override
	public void initView() {
		super.initView();
		mWebView = (WebView) this.findViewById(R.id.webview);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.loadUrl("file:///android_asset/docroot/index.html");

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Page links carry JSON after a fixed prefix, with quotes written as %22. For
				// example, prefix + {%22per%22:%223%22} becomes {"per":"3"}, which leads to
				// QueryData("3"). Returning true keeps the WebView from navigating.
				url = url.substring("http://webpages.example/".length());
				try {
					JSONObject jsonObject = new JSONObject(url.replaceAll("%22",
							"\""));
					String per = jsonObject.getString("per");
					if(!click){
						QueryData(per);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At full progress the spinner is hidden (message 1) and initGG runs.
				if (newProgress == 100) {
					try {
						Progress.instance.handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					YbChineCulture.this.initGG();
				}
			}
		});
	}

	public void QueryData(String id) {
		// Selects rows whose Fields[1] equals id and maps columns 0, 2, 3, 4 and 5 by position.
		// With zero rows the loop is skipped and the list screen still opens with an empty list.
		nameList.clear();
		Cursor mCursor = Constant.database.query(Constant.Table[0], new String[] {
				Constant.Fields[0], Constant.Fields[2], Constant.Fields[3],
				Constant.Fields[4], Constant.Fields[5] }, Constant.Fields[1]
				+ "=" + id, null, null, null, null);

		int numRows = mCursor.getCount();
		mCursor.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				FindItemNode dName = new FindItemNode(mCursor.getInt(0),
						mCursor.getString(1), mCursor.getString(2),
						mCursor.getString(3), mCursor.getString(4));

				nameList.add(dName);

				mCursor.moveToNext();
			}
		mCursor.close();
		OpenListView(id);
	}

	@Override
	protected void onPause() {
		click = true;
		super.onPause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.ssButton:
			// On press, the bar is toggled. If it is hidden, it is shown with the pressed
			// background and cleared text; otherwise it is hidden with the normal background. On
			// release, the keyboard is closed only if the bar ended up hidden. Returning false
			// leaves the event unconsumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (searchBar.getVisibility() == View.GONE) {
					ssButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_p));
					searchBar.setVisibility(View.VISIBLE);
					eText.setText("");
				} else {
					eText.setFocusable(true);
					ssButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_n));
					searchBar.setVisibility(View.GONE);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (searchBar.getVisibility() == View.GONE) {
					closeKeyboard();
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void queryLikeData(String like) {
		// Takes every column, read by position 0 to 5, from rows whose title or formula contains
		// the text. The text is bound as "%" + like + "%", so "tea" becomes "%tea%", and any % or
		// _ the user types acts as a wildcard.
		Constant.FindList.clear();
		Cursor mCursor = Constant.database.query(Constant.Table[0], null,
				"title like ? or formula like ?",
				new String[] { "%" + like + "%", "%" + like + "%" },
				null, null, null);

		int numRows = mCursor.getCount();
		mCursor.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				FindItemNode dName = new FindItemNode(mCursor.getInt(0),
						mCursor.getInt(1), mCursor.getString(2),
						mCursor.getString(3), mCursor.getString(4),
						mCursor.getString(5));

				Constant.FindList.add(dName);

				mCursor.moveToNext();
			}
		mCursor.close();
	}

	public void onOkClick(String name) {
		// Empty input and a search with no match both show the not-found dialog. Only a non-empty
		// result opens the list.
		if (!name.equals("")) {
			queryLikeData(name);
			if (Constant.FindList.size() < 1) {
				Toast();
			} else {
				Intent it = new Intent(this, YbChineCultureList.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("id", 0);
				it.putExtra("ss", true);
				it.putExtra("name", name);
				startActivity(it);
			}
		} else {
			Toast();
		}
	}

	/**
	 * Despite its name, this shows a dialog whose OK button only closes it.
	 */
	private void Toast() {
		new AlertDialog.Builder(this).setMessage(
				getResources().getText(R.string.find_not).toString())
				.setPositiveButton(
						getResources().getText(R.string.btn_ok).toString(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and replaced by a confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backDialog(YbChineCulture.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Static, so any Activity can pass itself in. OK kills the whole process, not just the
	 * activity.
	 */
	public static void backDialog(final Activity cx) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(cx).setTitle(
				R.string.str_title).setMessage(R.string.quit_ok);
		builder1.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				});
		builder1.setNegativeButton(R.string.btn_esc,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert1 = builder1.create();
		alert1.show();
	}

	private void closeKeyboard() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	} 
}

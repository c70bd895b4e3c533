/*
 * Shows a user's saved entries one at a time in a WebView and lets the user page through them,
 * delete them, email them or post them to Renren. onCreate reads the starting position from the
 * Intent, builds the popup menu and Renren hooks, then loads a local HTML page. When that page
 * finishes loading, showMark re-reads the SaveDB list, stores the entry's JSON string in the
 * static datas and hands off to LoadMenu, which passes the string to the page's detail() script.
 * index, ResultList and datas are shared state: navigation, deletion, email and sharing all read
 * whatever showMark stored last.
 */
package com.talderex.ybchineculture.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talderex.ybchineculture.MainActivity;
import com.talderex.ybchineculture.R;
import com.talderex.ybchineculture.node.DetailNode;
import com.talderex.ybchineculture.node.SaveDB;
import com.talderex.ybchineculture.tool.Constant;
import com.talderex.ybchineculture.util.Progress;
import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务公式详细的Actvity
 */
public class YbChineCultureMarkList extends MainActivity implements OnTouchListener, OnClickListener  {


	private Button exit_btn;

	/**
	 * Returning false lets the button still receive its normal click handling. The popup opens
	 * only on ACTION_UP, so one tap opens it once.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.ssButton:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mPopupWindow.setFocusable(true);
				mPopupWindow.showAtLocation((View) findViewById(R.id.lla), Gravity.BOTTOM
						| Gravity.RIGHT, 0, 0);
			}
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Each menu action closes the popup afterwards. The delete action calls delMark, which may end
	 * the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			delMark();
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			
			break;
		case R.id.mail_btn:
			ToEmail();
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.exit_btn:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Position in ResultList of the entry on screen. It stays -1 until onCreate reads the Intent
	 * extra.
	 */
	private int index = -1;
	
	// 初期化
	private Button ssButton;
	private Button up, down;// 上下一个按钮
	private WebView mWebView;

	// 自定义Menu内容
	private Button save_btn;
	private Button mail_btn;
	private Button rr_btn;

	// 公共变量
	private PopupWindow mPopupWindow;
	/**
	 * Created on the UI thread in initRR, so Renren callbacks can post toasts back to it from
	 * other threads.
	 */
	private Handler handler;
	/**
	 * Rebuilt on every showMark call. Its only job is to run LoadMenu through the message queue.
	 */
	private Handler mHandler;

	/** 从数据库读取的List */
	public List<DetailNode> ResultList = new ArrayList<DetailNode>();
	SaveDB db = new SaveDB(this);
	
	
	/**
	 * Static, so every instance of this screen shares it. It holds the current entry's JSON text,
	 * which is read for its "title" and "formula" keys and is also the key for the delete lookup.
	 */
	private static String datas = "";

	/**
	 * The Intent must carry extras. A missing "index" key reads as 0, and the first entry is
	 * shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constant.thisActivity = this;
		setContentView(R.layout.main);
		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.setDisplayedChild(1);
		Button btn = (Button) findViewById(R.id.titleback);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		ssButton = (Button) findViewById(R.id.ssButton);
		ssButton.setOnTouchListener(this);
		ssButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sc));
		setTitle(getResources().getString(R.string.tab_collect));

		// -----------------------------------------------------------
		Intent intent = getIntent();
		index = intent.getExtras().getInt("index");

		// The popup reuses a shared layout. The save button is relabelled as delete here, and
		// onClick routes it to delMark.
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup,
				null);
		save_btn = (Button) contentView.findViewById(R.id.save_btn);
		save_btn.setText(getText(R.string.del));

		mail_btn = (Button) contentView.findViewById(R.id.mail_btn);
		exit_btn = (Button) contentView.findViewById(R.id.exit_btn);

		save_btn.setOnClickListener(this);
		mail_btn.setOnClickListener(this);
		exit_btn.setOnClickListener(this);

		// 生成一个宽和高的PopupWindow
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		up = (Button) findViewById(R.id.up);
		down = (Button) findViewById(R.id.down);
		up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At index 0 an alert shows the "first" string instead of moving.
				if (index != 0) {
					index--;
					showMark(index);
				} else {
					mMakeTextToast(getResources().getText(R.string.first)
							.toString(), false);
				}
			}

		});

		down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 5 entries, index 4 is the last, so 4 < 4 fails and the "last" alert is
				// shown.
				if (index < ResultList.size() - 1) {
					index++;
					showMark(index);
				} else {
					mMakeTextToast(getResources().getText(R.string.last)
							.toString(), false);
				}
			}
		});

		// Up Down Btn
		up.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {

				}
				if (action == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});

		down.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {

				}
				if (action == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});

		rr_btn = (Button) contentView.findViewById(R.id.rr_btn);
		
		initRR();
		initView();
		// Both handled choices end this screen through replyMarkFinish, so the caller receives the
		// "mark_finish" result.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i) {
				case R.id.radio_button0:
					replyMarkFinish();
					break;
				// replyMarkFinish() finishes this screen first. The about screen is then started
				// with FLAG_ACTIVITY_CLEAR_TOP.
				case R.id.radio_button2:
					replyMarkFinish();
					Intent intent_about = new Intent(YbChineCultureMarkList.this,
							YbChineCultureAboutus.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent_about);
					break;
				default:
					break;
				}
			}
		});
	}


	/** 删除 */
	private void delMark() {

		db.open();

		// The list is read before the delete runs, so the size checks below count the removed
		// entry as well.
		ResultList = db.queryBookShelfData();

		// The row to remove is found by matching the current datas string, not by index.
		int position = db.queryData(datas);
		
		db.delete(position);

		db.close();
		
		// A list of 1 before deletion becomes empty, so the screen closes.
		if(ResultList.size()<2){
			finish();
		}

		// Example with 3 entries: at index 0, showMark(0) re-queries and shows the entry that used
		// to be second. At index 2, index drops to 1, which is the new last entry.
		if (index < ResultList.size() - 1) {
			showMark(index);
		} else {
			index--;
			showMark(index);
		}
	}


	
	
	/** 转发 */
	private void ToEmail() {
		try {
			// 邮件
			Intent intent_Email = new Intent(Intent.ACTION_SEND);
			// Both fields parse datas again and strip HTML markup to plain text. Bad JSON skips
			// sending and only logs the error.
			intent_Email.putExtra(Intent.EXTRA_TEXT,
					String.valueOf(Html.fromHtml(new JSONObject(datas).getString("formula"))));
			intent_Email.putExtra(Intent.EXTRA_SUBJECT,
					String.valueOf(Html.fromHtml(new JSONObject(datas).getString("title"))));
			intent_Email.setType("text/plain");
			startActivity(Intent.createChooser(intent_Email, getResources()
					.getText(R.string.Client).toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 封装用AlertDialog格式的Toast
	 * 
	 * @param str
	 *            要显示的文字
	 * @param isLong
	 *            是否显示时长
	 */
	public void mMakeTextToast(String str, boolean isLong) {
		// Shows an alert dialog, not a Toast. The OK button only closes it.
		new AlertDialog.Builder(YbChineCultureMarkList.this)
				.setMessage(str)
				.setPositiveButton(
						getResources().getText(R.string.btn_ok).toString(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}
	

	/** WebView初始化 */
	@Override
	public void initView(){
		super.initView();
		mWebView = (WebView) findViewById(R.id.webview);
		// Loading is asynchronous. Entries are injected later, from onProgressChanged, once the
		// page reports 100.
		mWebView.loadUrl("file:///android_asset/docroot/detail.html");
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = mWebView.getSettings();
		// 不保存密码
		settings.setSavePassword(false);
		settings.setSaveFormData(false);

		settings.setJavaScriptEnabled(true);
		// 不支持放大
		settings.setSupportZoom(false);
		mWebView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				// Progress can report 100 more than once, and each time the current entry is shown
				// again.
				if(newProgress==100){
					showMark(index);
					initGG();
				}
			}
		});
	}
	
	
	/** Webview读取menu */
	private void LoadMenu() {
		// 读取程序内的文字内容
		String url = "javascript:detail('" + datas.replace("\\", "\\\\").replace("'", "\\'") + "');";
		// The url above escapes backslashes before single quotes. Doing it the other way round
		// would double the backslash added for each quote. For example, it's becomes it\'s inside
		// the single-quoted JavaScript argument.
		mWebView.loadUrl(url);
		try {
			// This matches the message 0 that showMark sent before loading started.
			if(Progress.instance!=null){
				Progress.instance.handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initNUM();
	}
	
	
	/**
	 * 选择显示指定的公式
	 * 
	 * @param index
	 *            ： 显示的标识
	 */
	private void showMark(final int index) {	
		try {
			// Message 0 here is matched by message 1 in LoadMenu, or in the catch below.
			Progress.getInstance(YbChineCultureMarkList.this).handler.sendEmptyMessage(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// LoadMenu runs on a later turn of this handler's queue, after datas is set.
		mHandler=new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadMenu();
			}
		};
		try {
			db.open();

			ResultList = db.queryBookShelfData();

			db.close();
			
			// If ResultList.get(index) throws, datas is left as the empty string set here, no
			// message is sent and the catch closes the progress dialog.
			datas ="";
			
			datas = ResultList.get(index).getid();
			//休眠300毫秒
			Thread.sleep(300);
			// The message is sent only after datas holds the new entry, so LoadMenu injects the
			// right text.
			mHandler.sendMessage(mHandler.obtainMessage());	
			
		} catch (Exception e) {
			e.printStackTrace();
			if(Progress.instance!=null){
				Progress.instance.handler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Returns RESULT_OK with a "mark_finish" extra so the calling screen can react, then closes.
	 */
	public void replyMarkFinish() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("mark_finish", "mark_finish");
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 关闭程序调用处理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/** 初始化人人分享 */
	private void initRR() {
		
		// syncRenRen comes from the parent class and is called before the share button is wired to
		// renren.
		syncRenRen();
		handler = new Handler();
		// A successful login goes straight into rr_SendNewM, so authorising and posting happen in
		// one tap.
		final RenrenAuthListener listener = new RenrenAuthListener() {
			
			@Override
			public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(YbChineCultureMarkList.this,
								"登录失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onComplete(Bundle values) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						rr_SendNewM();
					}
				});
			}

			@Override
			public void onCancelLogin() {
			}

			@Override
			public void onCancelAuth(Bundle values) {
			}
		};
		rr_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				renren.authorize(YbChineCultureMarkList.this, listener);
			}
		});
	}

	/**
	 * Turns results from the asynchronous status post into toasts, posted on the main looper of
	 * the given context.
	 */
	private class StatusSetListener extends
			AbstractRequestListener<StatusSetResponseBean> {

		private Context context;
		private Handler handler;

		public StatusSetListener(Context context) {
			this.context = context;
			this.handler = new Handler(context.getMainLooper());
		}

		@Override
		public void onRenrenError(RenrenError renrenError) {
			final int errorCode = renrenError.getErrorCode();
			final String errorMsg = renrenError.getMessage();

			handler.post(new Runnable() {
				@Override
				public void run() {
					// Error code -6 gets different toast text from every other Renren error.
					if (errorCode == -6) {
						Toast.makeText(context, "发送被取消" + errorMsg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "发送失败" + errorMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onFault(Throwable fault) {
			final String errorMsg = fault.toString();

			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "发送失败" + errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onComplete(final StatusSetResponseBean bean) {
			final String responseStr = bean.toString();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "发送成功" + responseStr,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Posts a status made of the current entry's title plus the app name.
	 */
	public void rr_SendNewM() {
		String txt = "";
		try {
			// If datas has no "title", nothing is published.
			txt = new JSONObject(datas).getString("title") +" from app:" +getString(R.string.app_name);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		StatusSetRequestParam param = new StatusSetRequestParam(txt);
		StatusSetListener listener = new StatusSetListener(
				YbChineCultureMarkList.this);
		try {
			new AsyncRenren(renren).publishStatus(param, listener, true);
		} catch (Throwable e) {
			// Any failure starting the request goes to the same onFault path, so the user still
			// sees a toast.
			listener.onFault(e);
		}
	}

	/** 发布人人新鲜事 */
	public void rr_SendNewMsg() {
		// Publishes a feed item built from the current entry. The listener posts through the
		// handler created in initRR.
		if (renren != null) {
			AsyncRenren asyncRenren = new AsyncRenren(renren);
			String name = getString(R.string.app_name);
			String description = "";
			try {
				description = String.valueOf(Html.fromHtml(new JSONObject(datas).getString("formula")));
				// A 250-character description is cut to 198 characters plus "...", which gives
				// 201.
				if(description.length()>200){
					description =description.substring(0, 198)+"...";
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String url = "http://wiki.mobile.renren.com";
			String image = "http://ww2.sinaimg.cn/small/79cf688dgw1dtyuh3g0gwj.jpg";
			String caption = "";
			try {
				caption = String.valueOf(Html.fromHtml(new JSONObject(datas).getString("title")));
				// Captions longer than 20 characters become 18 characters plus "..", exactly 20.
				if(caption.length()>20){
					caption = caption.substring(0, 18)+"..";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String action_name = "";// 可选
			String action_link = "http://wiki.mobile.renren.com";// 可选
			String message = "推荐大家来看\""+ getString(R.string.app_name) + "\"";// 可选
			FeedPublishRequestParam param = new FeedPublishRequestParam(name,
					description, url, image, caption, action_name, action_link,
					message);
			AbstractRequestListener<FeedPublishResponseBean> listener = new AbstractRequestListener<FeedPublishResponseBean>() {
				@Override
				public void onComplete(final FeedPublishResponseBean bean) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(YbChineCultureMarkList.this,
									"" + bean.toString(), Toast.LENGTH_SHORT)
									.show();
						}
					});
				}

				@Override
				public void onRenrenError(final RenrenError renrenError) {

					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(YbChineCultureMarkList.this,
									"renrenError" + renrenError,
									Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onFault(final Throwable fault) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(YbChineCultureMarkList.this,
									"onFault: " + fault, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			};
			asyncRenren.publishFeed(param, listener, true);
		}
	}


}

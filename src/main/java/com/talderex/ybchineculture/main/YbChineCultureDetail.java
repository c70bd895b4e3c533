/*
 * Shows one entry's detail page in a WebView and lets the user step to neighbouring entries, save
 * the entry, email it or share it on Renren. onCreate reads the entry id and a flag from the
 * intent. The flag picks the source list: YbChineCulture.nameList for all records,
 * Constant.FindList for search results. onCreate then finds the entry's index i and loads
 * detail.html; once the page reports 100% progress, showData builds a JSON string for entry i on a
 * worker thread. A main-thread handler then runs LoadMenu, which passes that string to the page's
 * detail() script. The field datas holds the current entry's JSON and is read by save, ToEmail and
 * both Renren publish methods, so those only work after showData has filled it.
 */
package com.talderex.ybchineculture.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.SQLException;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talderex.ybchineculture.MainActivity;
import com.talderex.ybchineculture.R;
import com.talderex.ybchineculture.node.SaveDB;
import com.talderex.ybchineculture.tool.CommonTool;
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

import org.json.JSONException;
import org.json.JSONObject;

public class YbChineCultureDetail extends MainActivity implements OnTouchListener,OnClickListener {
	WebView mWebView;
	private int id;
	private Handler mHandler,handler;
	private String datas;
	private boolean isfind = false;
	private Button save_btn,mail_btn,exit_btn,rr_btn;
	private Button up,down,ssButton;
	private PopupWindow mPopupWindow;
	
	protected void onResume() {
		super.onResume();
		// Set on every resume as well as in onCreate, so coming back from another screen points
		// Constant.thisActivity at this instance again.
		Constant.thisActivity=this;
		if (radio_button0 != null) {
			radio_button0.setChecked(true);
		}
	}
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.thisActivity=this;        
        setContentView(R.layout.main);
        ssButton = (Button) findViewById(R.id.ssButton);
		ssButton.setOnTouchListener(this);
		ssButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sc));
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The id selects the entry and findlist selects which list the index search below and all
		// later navigation use.
		id = b.getInt("id");
		isfind = b.getBoolean("findlist");
		((ViewFlipper) findViewById(R.id.flipper)).setDisplayedChild(1);		
		Button back=(Button)findViewById(R.id.titleback);
		back.setVisibility(View.VISIBLE);		
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		
		View view = LayoutInflater.from(this).inflate(R.layout.popup, null);
		save_btn=(Button) view.findViewById(R.id.save_btn);
		mail_btn=(Button) view.findViewById(R.id.mail_btn);
		exit_btn=(Button) view.findViewById(R.id.exit_btn);
		save_btn.setOnClickListener(this);
		mail_btn.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
		// The popup holds the save, mail, exit and Renren buttons and is only shown from onTouch
		// on ssButton.
		mPopupWindow = new PopupWindow(view,
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		up=(Button)findViewById(R.id.up);
		down=(Button)findViewById(R.id.down);
		up.setOnClickListener(this);
		down.setOnClickListener(this);
		// Linear search from i = 0 stops at the first entry whose id matches; if none matches, i
		// ends equal to the list size.
		if (!isfind) {
			while (i < YbChineCulture.nameList.size()) {
				if (YbChineCulture.nameList.get(i).getId() == id) {
					break;
				}i++;
			}
		}
		else {
			while (i < Constant.FindList.size()) {
				if (Constant.FindList.get(i).getId() == id) {
					break;
				}i++;
			}
		}	
		rr_btn=(Button) view.findViewById(R.id.rr_btn);
		initRR();
		initView();
    }
	

    /**
     * Index of the shown entry in the list chosen by isfind; shared by onCreate's search, the
     * page-load callback and the up/down buttons.
     */
    private int i=0;
    public void mMakeTextToast(String str,boolean isLong){
		// Despite the name this shows a modal dialog whose OK button only closes it; the isLong
		// flag is not read.
		new AlertDialog.Builder(YbChineCultureDetail.this).setMessage(str)
				.setPositiveButton(getResources().getText(R.string.btn_ok).toString(), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
					}
				}).show();
    }	
    
    public void save(){
		try {
			SaveDB DB = new SaveDB(this);
			DB.open();
			// An entry already stored (queryBeData returns true) gets the "not saved" message
			// instead of a second insert, so repeated taps never duplicate a row.
			if(DB.queryBeData(datas)){
				mMakeTextToast(getResources().getText(R.string.str_not_save).toString(), false);
			}else{
				DB.insertData(datas);
				mMakeTextToast(getResources().getText(R.string.str_save).toString(),false);				
			}			
			DB.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
	
	private void ToEmail(){
		try {
			Intent intent_Email= new Intent(Intent.ACTION_SEND);  
			// Html.fromHtml turns the stored markup into plain text for a text/plain message; if
			// datas is empty or not valid JSON, the JSONException is printed and no chooser opens.
			intent_Email.putExtra(Intent.EXTRA_TEXT, String.valueOf(Html.fromHtml(new JSONObject(datas).getString("formula"))));
			intent_Email.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(Html.fromHtml(new JSONObject(datas).getString("title"))));  
			intent_Email.setType("text/plain");
			startActivity(Intent.createChooser(intent_Email, getResources().getText(R.string.Client).toString()));

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		super.initView();
        mWebView = (WebView)findViewById(R.id.webview);
        // Data is pushed only after progress reaches 100, because the detail() function the
        // javascript: URL calls must exist in the loaded page first.
        mWebView.loadUrl("file:///android_asset/docroot/detail.html");
        mWebView.setBackgroundColor(Color.TRANSPARENT);     
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // Needed for the javascript: URL LoadMenu loads; with scripting off the detail() call
        // would do nothing.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            	//页面加载完成后显示数据
            	if (progress == 100) {
					showData(i);
					initGG();
				}
            }
        });
	}
	
	private void LoadMenu() {		
		// CRLF and LFCR pairs are replaced before lone LF; otherwise "a\r\nb" would become
		// "a\r<br>b" instead of "a<br>b".
		datas=datas.replace("\r\n", "<br>").replace("\n\r", "<br>").replace("\n", "<br>").trim();
		// 反斜杠和单引号需转义，否则会截断JS字符串
		String javascript = "javascript:detail('" + datas.replace("\\", "\\\\").replace("'", "\\'") + "');";
		mWebView.loadUrl(javascript);
		try {
			if (Progress.instance != null) {
				// Message 1 to the Progress handler pairs with the message 0 sent when showData
				// starts.
				Progress.instance.handler.sendEmptyMessage(1);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initNUM();
	}
	
	
	/**
	 * Callers update the field i before calling, so the parameter and the field hold the same
	 * index.
	 */
	private void showData(final int i){
		try {
			Progress.getInstance(YbChineCultureDetail.this).handler.sendEmptyMessage(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Created on the main thread (from the WebChromeClient callback or onClick), so
		// handleMessage and LoadMenu run where the WebView may be used.
		mHandler = new Handler() { 
        	@Override 
        	public void handleMessage(Message msg) { 
        		super.handleMessage(msg);
        		LoadMenu();
        }};	
            new Thread() {   
                public void run() { 
                	try {
                		// Cleared first so a failed build (for example an index past the list end
                		// throwing inside the thread) leaves an empty string; the exception skips
                		// the message, so LoadMenu never runs.
                		datas="";
                		// 如果取所有的记录数就从nameList调数据，如果是搜索就从FindList调数据
                		if(!isfind){
                			// Each text field goes through CommonTool.escapeJson so the string
                			// parses back as JSON, e.g.
                			// {"id":"3","title":"...","formula":"...","usage":"...","application":"..."},
                			// for save, ToEmail and the page.
                			datas="{\"id\":\""+ YbChineCulture.nameList.get(i).getId()
    								+ "\",\"title\":\"" + CommonTool.escapeJson(YbChineCulture.nameList.get(i).getTitle())
    								+ "\",\"formula\":\"" + CommonTool.escapeJson(YbChineCulture.nameList.get(i).getFormula())
    								+ "\",\"usage\":\"" + CommonTool.escapeJson(YbChineCulture.nameList.get(i).getUsage())
    								+ "\",\"application\":\"" + CommonTool.escapeJson(YbChineCulture.nameList.get(i).getApplication())
    								+ "\"}";
                		}else{
                			datas="{\"id\":\""+ Constant.FindList.get(i).getId()
    								+ "\",\"title\":\"" + CommonTool.escapeJson(Constant.FindList.get(i).getTitle())
    								+ "\",\"formula\":\"" + CommonTool.escapeJson(Constant.FindList.get(i).getFormula())
    								+ "\",\"usage\":\"" + CommonTool.escapeJson(Constant.FindList.get(i).getUsage())
    								+ "\",\"application\":\"" + CommonTool.escapeJson(Constant.FindList.get(i).getApplication())
    								+ "\"}";
                		}
 		            	// The worker waits 300 ms before handing off to the main thread.
 		            	Thread.sleep(300);
            			mHandler.sendMessage(mHandler.obtainMessage());
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                	}        	
                }.start();
	}
	
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.ssButton:
			// The popup opens on finger release, anchored to the bottom right of the lla view;
			// returning false leaves the touch unconsumed.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mPopupWindow.setFocusable(true);				// popWindow 允许获取焦点
				mPopupWindow.showAtLocation(
						(View) findViewById(R.id.lla), Gravity.BOTTOM
								| Gravity.RIGHT, 0, 0);
			}
			break;
		default:
			break;
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up:
			if (i!=0) {
				// Pre-decrement moves i before the reload; at index 0 only the "first" dialog
				// appears and i is unchanged.
				showData(--i);
			}else {
				mMakeTextToast(getResources().getText(R.string.first).toString(), false);
			}
			break;
		case R.id.down:
			if(!isfind){
				// Upper bound is size - 1 of the active list: with 5 entries, i = 4 shows the
				// "last" dialog instead of loading index 5.
				if (i<YbChineCulture.nameList.size()-1) {
					showData(++i);
				}else {
					mMakeTextToast(getResources().getText(R.string.last).toString(), false);
				}			
			}else{
				if (i<Constant.FindList.size()-1) {
					showData(++i);
				}else {
					mMakeTextToast(getResources().getText(R.string.last).toString(), false);
				}	
		}
			break;
		case R.id.save_btn:
			save();
			// Every popup action closes the popup afterwards, and exit only closes it.
			if (this.mPopupWindow.isShowing()){
				this.mPopupWindow.dismiss();
			}
			break;
		case R.id.mail_btn:
        	ToEmail();
			if (this.mPopupWindow.isShowing()){
				this.mPopupWindow.dismiss();
			}        
			break;
		case R.id.exit_btn:
			if (this.mPopupWindow.isShowing()){
				this.mPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
// 	*******************************连接人人网***************************	
	private void initRR() {			//设置人人图标的setOnClickListener事件
		syncRenRen();
		// Created on the main thread here so login callbacks, and feed callbacks in rr_SendNewMsg,
		// can post their UI work back to it.
		handler = new Handler();
		// new一个RenrenAuthListener对象，后面进行登录请求时传入，从而接受登陆成功时的回调响应。
		final RenrenAuthListener listener = new RenrenAuthListener() {
			// Login successfully.
			@Override
			public void onComplete(Bundle values) {
				// A successful login goes straight to publishing the current entry's title as a
				// status.
				handler.post(new Runnable() {
					public void run() {
						rr_SendNewM();	// 发送分享内容
					}
				});
			}
			// Login failed.
			@Override
			public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(YbChineCultureDetail.this, "登录失败",Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Login canceled by user.
			@Override
			public void onCancelLogin() {

			}
			// Authorization cancled by user.
			@Override
			public void onCancelAuth(Bundle values) {

			}
		};
		rr_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 登陆请求
				renren.authorize(YbChineCultureDetail.this, listener);
			}
		});
	}
	
	// 发布用户状态
	public void rr_SendNewM() {
		String text = "";
		try {
			// If datas does not parse, nothing is published.
			text = new JSONObject(datas).getString("title")+" from app:"+getString(R.string.app_name);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		StatusSetRequestParam param = new StatusSetRequestParam(text);
		StatusSetListener listener = new StatusSetListener(this);
		try {
			// new一个AsyncRenren对象，用于调用人人API
			AsyncRenren asyncRenren = new AsyncRenren(renren);
			asyncRenren.publishStatus(param, listener, true);
		} catch (Throwable e) {
			// Any failure while creating the client or sending the request is routed to the same
			// onFault path, so the user sees the failure toast.
			listener.onFault(e);
		}
	}
	
	//发布新鲜事
	public void rr_SendNewMsg() {
		if (renren != null) {
			AsyncRenren asyncRenren = new AsyncRenren(renren);
			String name = getString(R.string.app_name);	// 新鲜事的名称
			String description = "";		//发布/分享Feed的描述
			try {
				// Plain text of the formula; a parse failure leaves the description empty, but the
				// feed is still published.
				description = String.valueOf(Html.fromHtml(new JSONObject(datas).getString("formula")));
				if (description.length() > 200) {
					// Over 200 characters keeps the first 198 plus "...", so a 250-character
					// formula becomes 201 characters.
					description = description.substring(0, 198) + "...";
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String url = "http://wiki.mobile.renren.com";	// 点击新鲜事时,用户跳转到的网址
			String image = "http://ww2.sinaimg.cn/small/79cf688dgw1dtyuh3g0gwj.jpg";	// 显示图片路径
			String caption = "";	// 新鲜事的标题
			try {
				caption = String.valueOf(Html.fromHtml(new JSONObject(datas).getString("title")));
				if (caption.length() > 20) {
					// Over 20 characters keeps the first 18 plus "..", so the caption is at most
					// 20 characters.
					caption = caption.substring(0, 18) + "..";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String targetName = "";	// 行为号召
			String targetUrl = "http://wiki.mobile.renren.com";	// 行为号召地址
			String message = "推荐大家来看\"" + getString(R.string.app_name) + "\"";	 //用户附加的消息
			
			FeedPublishRequestParam param = new FeedPublishRequestParam(name,
					description, url, image, caption, targetName, targetUrl,message);
			// Each callback posts its toast through the activity's handler, so initRR must have
			// run before this method.
			AbstractRequestListener<FeedPublishResponseBean> listener = new AbstractRequestListener<FeedPublishResponseBean>() {
				@Override
				public void onComplete(final FeedPublishResponseBean bean) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(YbChineCultureDetail.this, "" + bean.toString(), Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onRenrenError(final RenrenError renrenError) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(YbChineCultureDetail.this, "renrenError" + renrenError, Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onFault(final Throwable fault) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(YbChineCultureDetail.this, "onFault: " + fault, Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			// 发送新鲜事
			asyncRenren.publishFeed(param, listener, true);
		}
	}
	
	// 发送状态的handler类 
	private class StatusSetListener extends AbstractRequestListener<StatusSetResponseBean> { 
		private Context context; 
		private Handler handler; 
		public StatusSetListener(Context context) { 
			this.context = context; 
			// Bound to the main looper of the given context, so results delivered on the request
			// thread can still show toasts.
			handler = new Handler(context.getMainLooper()); 
		} 
		
		// 处理错误情况 
		@Override 
		public void onRenrenError(RenrenError renrenError) { 
			final int errorCode = renrenError.getErrorCode(); 
			final String errorMsg = renrenError.getMessage(); 
			handler.post(new Runnable() { 
				@Override 
				public void run()
				{ 
					// Error code -6 gets the cancellation text; any other code gets the failure
					// text, both followed by the SDK's message.
					if (errorCode == -6)
					{ 
						Toast.makeText(context, "发送被取消" + errorMsg, Toast.LENGTH_SHORT) .show(); 
					} 
					else 
					{ 
						Toast.makeText(context, "发送失败" + errorMsg, Toast.LENGTH_SHORT) .show(); 
					} 
				} 
			}); 
		} 
		
		// 处理网络错误 
		@Override 
		public void onFault(Throwable fault) 
		{ 
			final String errorMsg = fault.toString(); 
			handler.post(new Runnable() { 
				@Override 
				public void run() 
				{ 
					Toast.makeText(context, "发送失败" + errorMsg, Toast.LENGTH_SHORT) .show(); 
				} 
			}); 
		} 
		
		// 处理成功情况 
		@Override 
		public void onComplete(StatusSetResponseBean bean)
		{ 
			// The response bean's string form is appended to the success text shown to the user.
			final String responseStr = bean.toString(); 
			handler.post(new Runnable() 
			{ 
				@Override 
				public void run() 
				{ 
					Toast.makeText(context, "发送成功" + responseStr, Toast.LENGTH_SHORT) .show(); 
				} 
			}); 
		} 
	}
	
}

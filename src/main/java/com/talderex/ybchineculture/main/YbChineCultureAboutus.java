/*
 * Runs the about screen, which fills a bundled HTML page with an app list downloaded as XML. Once
 * the page finishes loading and a connection exists, HttpGet downloads the XML on a worker thread.
 * The SAX handler collects app elements into the static list, and LoadListData turns that list
 * into a JSON string in datas. mHandler then calls LoadMenu on the main thread, which injects the
 * JSON with a javascript: URL. datas is saved to SharedPreferences on stop and read back on
 * resume, and when offline LoadMenu renders whatever is held or a fallback list with one entry.
 * Links in the page carry JSON, and a non-empty "url" in it is opened with ACTION_VIEW.
 */
package com.talderex.ybchineculture.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talderex.ybchineculture.MainActivity;
import com.talderex.ybchineculture.R;
import com.talderex.ybchineculture.node.AboutItem;
import com.talderex.ybchineculture.tool.CommonTool;
import com.talderex.ybchineculture.util.Progress;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class YbChineCultureAboutus extends MainActivity {
	/**
	 * Used by LoadMenu when datas is null, empty or an empty list. Its one entry has empty info,
	 * img and url.
	 */
	private final String definition = "[{\"list\":[{\"name\":\"加载中...\",\"info\":\"\",\"img\":\"\",\"url\":\"\"}],\"type\":\"软件\"}]";
	private WebView mWebView;
	private Progress mProgress;

	/**
	 * Static state shared by the parser callbacks and the LoadListData thread. ai is the app
	 * element whose text is still being collected.
	 */
	private static AboutItem ai = null;
	private static ArrayList<AboutItem> list = new ArrayList<AboutItem>();

	class Handle extends DefaultHandler {
		/**
		 * True only between the start and end of an app element, so only that text is added to
		 * ai.info.
		 */
		boolean infoS = false;

		public void parserData(InputStream buf) {
			// 创建解析工厂
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// startElement matches localName, which only a namespace-aware parser fills in
			spf.setNamespaceAware(true);
			try {
				// 创建解析器
				SAXParser sp = spf.newSAXParser();
				// 获取可解析 XML 的对象
				XMLReader xr = sp.getXMLReader();
				// 禁止加载外部实体
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					e.printStackTrace();
				}
				// 为 XML 解析对象设置处理器
				xr.setContentHandler(this);

				// The bytes are always decoded as UTF-8. Parse errors are only logged, and list
				// keeps the entries read before the error.
				InputStreamReader isr = new InputStreamReader(buf, "utf-8");
				// and call the parsing method with our XML file
				InputSource is = new InputSource(isr);
				xr.parse(is);

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void startDocument() throws SAXException {
			// Cleared at document start, so each download replaces the earlier entries rather than
			// adding to them.
			list.clear();
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			if ("app".equals(localName)) {
				infoS = true;
				ai = new AboutItem();
				// A missing attribute stays null, and toJsonText later turns it into the text
				// "null". The item is added at the start tag, so an app with no text still
				// appears.
				ai.url = attributes.getValue("url");
				ai.icon = attributes.getValue("icon");
				ai.name = attributes.getValue("name");
				list.add(ai);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			if ("app".equals(localName)) {
				infoS = false;
			}
		}

		/**
		 * 这个方法是处理xml结构中的文本
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (infoS && ch != null && ch.length > 0) {
				// SAX may split one text run over several calls, so the pieces are appended. Text
				// of child elements inside app is appended too.
				ai.info = ai.info + new String(ch, start, length);
			}
		}

		private Context context;

		public Handle(Context context) {
			this.context = context;
		}
	}

	private Handle mHandle = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the last saved JSON, so LoadMenu has data before or without a download.
		loadDatas();
	}

	@Override
	protected void onStop() {
		super.onStop();
		saveDatas();
	}
	/**
	 * JSON for the page. It is written on LoadListData's thread and read by LoadMenu on the main
	 * thread.
	 */
	private static String datas = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aboutus);
		mHandle = new Handle(this);
		mProgress = new Progress(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(this.getText(R.string.toast_msg));
		mProgress.show();
		initView();
		// Offline, a message is posted directly, so LoadMenu renders whatever datas holds or the
		// fallback list.
		if (!CommonTool.hasInternet(YbChineCultureAboutus.this)) {
			Toast.makeText(this, this.getText(R.string.net_error),
					Toast.LENGTH_LONG).show();
			mHandler.sendMessage(mHandler.obtainMessage());
		}
	}

	@Override
	public void initView() {
		super.initView();
		mWebView = (WebView) YbChineCultureAboutus.this
				.findViewById(R.id.webview);
		mWebView.loadUrl("file:///android_asset/docroot/about.html");
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Uses the same prefix and %22 encoding as the home screen. Only a non-null,
				// non-empty url is opened, and true always blocks navigation inside the WebView.
				url = url.substring("http://webpages.example/".length());
				try {
					JSONObject jsonObject = new JSONObject(url.replaceAll(
							"%22", "\""));
					if (!jsonObject.isNull("url")
							&& !"".equals(jsonObject.getString("url"))) {
						Uri uri = Uri.parse(jsonObject.getString("url"));
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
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
				if (newProgress == 100) {
					// The download starts only after the page has loaded, so the javascript: call
					// in LoadMenu runs against that page.
					if (CommonTool.hasInternet(YbChineCultureAboutus.this)) {
						YbChineCultureAboutus.this.HttpGet();
						YbChineCultureAboutus.this.initGG();
					}
				}
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so LoadMenu touches the WebView there even
	 * though the messages come from worker threads.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadMenu();
		}
	};

	private void HttpGet() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection ucon = null;
				try {
					URL myURL = new URL(
							"http://www.catalog.example/api/androidAppInfos.xml");
					ucon = (HttpURLConnection) myURL.openConnection();
					// Sets a 10-second connect timeout. No read timeout is set.
					ucon.setConnectTimeout(10000);
					ucon.connect();

					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					// Reads one byte at a time into a buffer that starts at 50 bytes and grows.
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
					mHandle.parserData(new ByteArrayInputStream(baf
							.toByteArray()));
					LoadListData();
					bis.close();
					is.close();
				} catch (Exception e) {
					// On any failure the spinner is dismissed and the page keeps its current
					// content. The finally block disconnects again.
					if (ucon != null) {
						ucon.disconnect();
					}
					if (mProgress != null) {
						mProgress.dismiss();
					}
				} finally {
					if (ucon != null) {
						ucon.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * @Title: LoadMenu
	 * @Description: 同步加载菜单
	 */
	private void LoadMenu() {
		// Treats null, "" and a JSON string with an empty list as no data. Newlines become <br>
		// for HTML. Backslashes and single quotes are then escaped so the text stays inside the
		// single-quoted JavaScript literal; for example, it's becomes it\'s.
		if (!"[{\"list\":[],\"type\":\"软件\"}]".equals(datas)
				&& !"".equals(datas) && datas != null) {
			datas = datas.replace("\n", "<br>");
		} else {
			datas = definition;
		}
		String javascript = "javascript:about('"
				+ datas.replace("\\", "\\\\").replace("'", "\\'") + "');";
		mWebView.loadUrl(javascript);
		if (mProgress != null)
			mProgress.dismiss();
	}

	/**
	 * @Title: saveDatas
	 * @Description:保存数据
	 */
	private void saveDatas() {
		// Stored under "localdata" in the private "data" preferences. commit writes synchronously.
		SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString("localdata", datas);
		editor.commit();
	}

	/**
	 * @Title: loadDatas
	 * @Description:读取数据
	 */
	private void loadDatas() {
		SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
		datas = sharedata.getString("localdata", null);
	}

	/**
	 * @Title: LoadListData
	 * @Description: 将列表拼成json格式并通知刷新菜单
	 */
	private void LoadListData() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Builds the JSON by hand. A comma is added only once datas has grown past its
					// opening text, so two items give [{"list":[{...},{...}],"type":...}]. The
					// message then runs LoadMenu on the main thread.
					datas = "[{\"list\":[";
					for (int i = 0; i < list.size(); i++) {
						if (datas.equals("[{\"list\":[")) {
							datas += "{\"name\":\"" + toJsonText(list.get(i).name, true) + "\",";
							datas += "\"info\":\"" + toJsonText(list.get(i).info, true) + "\",";
							datas += "\"img\":\"" + toJsonText(list.get(i).icon, false) + "\",";
							datas += "\"url\":\"" + toJsonText(list.get(i).url, false) + "\"";
						} else {
							datas += ",{\"name\":\"" + toJsonText(list.get(i).name, true) + "\",";
							datas += "\"info\":\"" + toJsonText(list.get(i).info, true) + "\",";
							datas += "\"img\":\"" + toJsonText(list.get(i).icon, false) + "\",";
							datas += "\"url\":\"" + toJsonText(list.get(i).url, false) + "\"";
						}
						datas += "}";
					}
					datas += "],\"type\":\"软件\"}]";
					mHandler.sendMessage(mHandler.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * String.valueOf turns null into "null". & is encoded only for text, so img and url keep it
	 * for query strings. & is handled first, so the entities added next are not encoded twice.
	 * Backslashes are doubled, and <, >, " and ' become entities, so a value cannot end its JSON
	 * string; for example, a"b becomes a&quot;b.
	 */
	private static String toJsonText(String value, boolean text) {
		String s = String.valueOf(value);
		if (text) {
			s = s.replace("&", "&amp;");
		}
		return s.replace("\\", "\\\\").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

}

/*
 * Shows a portrait-only web page inside a layout picked by the "activity_id" extra, and routes the
 * page's navigation through a custom WebViewClient. onCreate reads the extras, may report a step
 * through UserLostAnalysis, wires the console and URL handlers, configures settings and then loads
 * the "url" extra. Links with the "meltavex:" scheme act as commands from the page: one hides the
 * splash overlay through closeSplash, which clears needSplash so it runs once, and another
 * finishes the activity. The back key returns to the fixed URL constant before it leaves the
 * activity.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.tools.LogUtils;
import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

public class WebViewActivity extends Activity {

	/**
	 * Home page that the back key falls back to; onKeyDown compares the current page against it
	 * with exact string equality.
	 */
	private final static String URL = "https://m.portal.example/index.html";
	private WebView mWebView;

	private RelativeLayout splashView;// 启动Logo的View
	/**
	 * Starts true and is cleared by closeSplash, so the "onloadcompleted" command hides the splash
	 * only the first time it arrives.
	 */
	private boolean needSplash = true;// 是否需要关闭Logo 的控制标识符
	private String postUrl;
	private String postData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String activity_id = getIntent().getStringExtra("activity_id");
        // The layout name is the fixed prefix with the extra appended, so activity_id "2" looks up
        // activity_meltavex_webview_layout2. getIdentifier returns 0 when no such layout exists.
        int resourceId = getResources().getIdentifier("activity_meltavex_webview_layout"+activity_id, "layout", getPackageName());
        if (resourceId == 0) {
            // Falls back to layout 1 so that setContentView is not handed 0 when the id has no
            // matching layout.
            resourceId = getResources().getIdentifier("activity_meltavex_webview_layout1", "layout", getPackageName());
        }
		setContentView(resourceId);

		String url = getIntent().getStringExtra("url");
		postUrl = getIntent().getStringExtra("postUrl");
		postData = getIntent().getStringExtra("postData");
		// The step is reported only when both post extras are present and a device id is already
		// available.
		if ((postUrl != null) && (postData != null) && DeviceIdHelper.getInstance().hasDeviceID()) {
			UserLostAnalysis.triggerStep(postUrl, postData);
		}
		// Views are looked up by resource name at runtime, so whichever layout was chosen must
		// define the ids "WebView" and "splash_view".
		mWebView = findViewById(getResources().getIdentifier("WebView", "id", getPackageName()));

		splashView = findViewById(getResources().getIdentifier("splash_view", "id", getPackageName()));
		mWebView.setWebChromeClient(new WebChromeClient() {
			// 在js中输出的 console 信息
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				LogUtils.dTag("Webview", cm.message() + " || " + cm.lineNumber());
				// Returning true marks the message as handled after its text and line number are
				// logged.
				return true;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				final Activity context = WebViewActivity.this;
				try {
					// Web links load in this same view instead of going to the system.
					if ((url.startsWith("http://")) || (url.startsWith("https://"))) {
						view.loadUrl(url);
						return true;
					} else if ((url.startsWith("file://")) || (url.startsWith("javascript:"))) {
						// Returning true tells the view not to load file and javascript URLs at
						// all.
						return true;
					}

					else if (url.startsWith("meltavex:")) {

						// 在结束加载网页时会同步执行的回调
						if (url.contains("onloadcompleted")) {
							// Both command words are checked on their own, so one URL holding both
							// closes the splash and then finishes the activity.
							if (needSplash) {
								LogUtils.vTag("Webview", "cancel timer and close company_logo and show webview by onloadcompleted");
								closeSplash();
							}
						}
						// 关闭当前界面
						if (url.contains("closeactivity")) {
							finish();
						}
						return true;
					} else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
						try {
							// Payment links go to the installed handler app; when nothing can
							// handle them, startActivity throws and a dialog offers to open the
							// download page instead.
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							new AlertDialog.Builder(WebViewActivity.this).setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Uri alipayUrl = Uri.parse("https://d.alipay.com");
									context.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
								}
							}).setNegativeButton("取消", null).show();
						}
						return true;
					} else {
						// Any other scheme is parsed as an intent URI. Clearing the component and
						// selector and adding BROWSABLE means the URI cannot name an explicit
						// target, and only activities that accept browsable links can match.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
						// setFlags replaces any flags the parsed URI carried with NEW_TASK alone.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					LogUtils.eTag("Webview", e.getMessage());
				}
				// Reached only when parsing or launching threw; false lets the WebView try to load
				// the URL itself.
				return false;
			}

		});
		WebSettings settings = this.mWebView.getSettings();
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			// Guarded because this setter exists only from API 16.
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// The private "databases" app directory becomes the WebView database path, set after
		// database storage is enabled.
		String appCachePath = mWebView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabasePath(appCachePath);
		mWebView.loadUrl(url);
	}

	/**
	 * Android Webview生命周期
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page is reloaded each time the activity pauses, before the view itself is paused.
		mWebView.reload();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	/**
	 * 设置回退 覆盖Activity类的onKeyDown(int keyCode,KeyEvent event)方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			// With history present, back on the home URL is handled normally by the activity. Back
			// on any other page jumps straight to the home URL instead of stepping back one entry.
			if (mWebView.getUrl().equals(URL)) {
				return super.onKeyDown(keyCode, event);
			} else {
				mWebView.loadUrl(URL);
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * game启动时的公司logo的浮层关闭操作
	 */
	protected void closeSplash() {
		try {
			needSplash = false;
			// Swaps the overlay for the web view; any exception, such as splashView already being
			// null, is only logged.
			splashView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			splashView.destroyDrawingCache();
			splashView = null;
		} catch (Exception e) {
			LogUtils.vTag("Webview", e.getMessage());
		}
	}
}

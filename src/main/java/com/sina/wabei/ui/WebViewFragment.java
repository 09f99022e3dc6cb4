/*
 * Hosts a JS-bridge web view inside a title-bar fragment. The factory methods pack flags, a title
 * and a URL into arguments, and onCreate unpacks them into fields. onActivityCreated then sets up
 * the title bar, the web and chrome clients and the named bridge handlers before loading the URL.
 * Page scripts call those handlers to copy text, open apps or screens, start downloads, check
 * installs or fetch data through RequestExecutor; some of them reply through the callback. Back
 * presses walk the web view's history first, and the lifecycle hooks forward pause and resume to
 * the web view and tear it down when the view is destroyed.
 */
package com.sina.wabei.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.callback.BackPressListener;
import com.sina.wabei.download.DownloadHelper;
import com.sina.wabei.event.DownloadCallbackEnqueueEvent;
import com.sina.wabei.event.SelectPageEvent;
import com.sina.wabei.model.SpreadApp;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.RequestExecutor;
import com.sina.wabei.rxhttp.RequestHelper;
import com.sina.wabei.share.AuthorizeManager;
import com.sina.wabei.share.config.ShareConstants;
import com.sina.wabei.share.impl.TencentImpl;
import com.sina.wabei.share.impl.WeixinImpl;
import com.sina.wabei.ui.home.MainActivity;
import com.sina.wabei.util.AppInfo;
import com.sina.wabei.util.ConfigUpdater;
import com.sina.wabei.util.EventBus;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.TimeUtil;
import com.sina.wabei.util.ThreadUtils;
import com.sina.wabei.util.ToastUtils;
import com.sina.wabei.util.WebViewUtils;
import com.sina.wabei.widget.FrameView;
import com.sina.wabei.widget.TitleBar;

import java.lang.reflect.Method;
import java.util.Map;

public class WebViewFragment extends TitleBarFragment implements BackPressListener {

    /**
     * Filled from fragment_webview by the binding in onCreateView and set back to null by unbind
     * in onDestroyView, so code that may run later checks mWebView for null, as loadUrl and back
     * do.
     */
    @BindView(R.id.fv_frame) FrameView mFrameView;
    @BindView(R.id.webview) BridgeWebView mWebView;
    @BindView(R.id.pb_progress) ProgressBar mProgressBar;
    @BindView(R.id.ll_bottom_panel) RelativeLayout mBottomPanel;
    @BindView(R.id.ll_top_panel) RelativeLayout mTopPanel;

    /**
     * Set by the first progress report above 30, so the container is revealed only once per
     * fragment instance.
     */
    private boolean isInit;

    /**
     * Bundle keys shared by the factories and onCreate; the value under PARAMS2 ends up in
     * isWebBack.
     */
    private static final String PARAMS1 = "back";
    private static final String PARAMS2 = "show";
    private static final String PARAMS3 = "title";
    private static final String PARAMS4 = "url";
    private static final String PARAMS5 = "loadAd";
    private static final String PARAMS6 = "showTitleBar";
    /**
     * loadUrl overwrites mUrl with any non-empty URL, and the bindWx success path reloads whatever
     * it holds; mTitle is replaced by the page title each time a page finishes.
     */
    private String mTitle, mUrl;
    private TencentImpl mTencent;

    private WeixinImpl mWeixin;
    /**
     * These defaults apply only when there are no arguments, because every factory sets all six
     * keys.
     */
    private boolean showBack = true;
    private boolean loadAd;
    private boolean showTitleBar;
    private boolean isWebBack;
    private int sina_requestCode = 10011;
    private WeixinImpl mWeixinLogin;

    private Unbinder unbinder;

    /**
     * Shortcut for the four-argument factory with the back icon shown and web-history back off.
     */
    public static Fragment newInstance(String title, String url) {
        return newInstance(true, false, title, url);
    }

    /**
     * With show true the close icon is used and back steps through page history first; with false
     * the back-arrow icon is used and back finishes the activity. loadAd is always false and the
     * title bar is always shown.
     */
    public static Fragment newInstance(boolean back, boolean show, String title, String url) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putBoolean(PARAMS1, back);
        args.putBoolean(PARAMS2, show);
        args.putString(PARAMS3, title);
        args.putString(PARAMS4, url);
        args.putBoolean(PARAMS5, false);
        args.putBoolean(PARAMS6, true);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the four-argument factory but lets the caller set loadAd; the title bar is still
     * always shown.
     */
    public static Fragment newInstance(boolean back, boolean show, String title, String url, boolean loadAd) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putBoolean(PARAMS1, back);
        args.putBoolean(PARAMS2, show);
        args.putString(PARAMS3, title);
        args.putString(PARAMS4, url);
        args.putBoolean(PARAMS5, loadAd);
        args.putBoolean(PARAMS6, true);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Minimal variant: no back icon, no web-history back, an empty title so setTitle is skipped,
     * and the title bar hidden.
     */
    public static Fragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putBoolean(PARAMS1, false);
        args.putBoolean(PARAMS2, false);
        args.putString(PARAMS3, "");
        args.putString(PARAMS4, url);
        args.putBoolean(PARAMS5, false);
        args.putBoolean(PARAMS6, false);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built without a factory, which leaves the
        // field defaults in place.
        Bundle args = getArguments();
        if (args != null) {
            showBack = args.getBoolean(PARAMS1, true);
            isWebBack = args.getBoolean(PARAMS2, true);
            mTitle = args.getString(PARAMS3);
            mUrl = args.getString(PARAMS4);
            loadAd = args.getBoolean(PARAMS5, false);
            showTitleBar = args.getBoolean(PARAMS6, true);
        }
    }


    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; binding here fills the @BindView fields, and
        // the returned Unbinder is released in onDestroyView.
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final TitleBar titleBar = getTitleBar();


        if (!TextUtils.isEmpty(mTitle))
            setTitle(mTitle);


        getTitleBar().setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        // There are two back paths. The listener passed to setOnBackListener goes back in page
        // history when isWebBack is set and history exists, and otherwise finishes the activity.
        // The title bar's own back listener always finishes the activity.
        if (showBack) {
            titleBar.setIcon(isWebBack ? R.drawable.abc_ic_clear_mtrl_alpha : R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setOnBackListener(() -> {
                if (isWebBack) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return;
                    }
                }
                getActivity().finish();

            });
            titleBar.setBackListener(view -> getActivity().finish());
        } else {
            titleBar.setIcon(-1);
        }

        // Reference time for the reveal rule in onProgressChanged. If progress passes 30 more than
        // 500 ms after this point, the container is shown at once; otherwise FrameView's delayed
        // show is used. For example, progress 35 arriving 200 ms in calls delayShowContainer.
        final long requestCreateTime = System.currentTimeMillis();


        // The ids come from stored preferences, with ShareConstants values as fallbacks; mWeixin
        // later serves the openWxApp handler.
        mTencent = (TencentImpl) AuthorizeManager.get().getInstance(getActivity(), TencentImpl.class, Preference.getString(59, ShareConstants.DEFAULT_TENCENT_ID));
        mWeixin = (WeixinImpl) AuthorizeManager.get().getInstance(getActivity(), WeixinImpl.class, Preference.getString(49, ShareConstants.LOGIN_WX_ID), true);

        WebViewUtils.setupWebView(mWebView);
        WebViewUtils.setupWebSettings(getActivity(), mWebView);
        // Returning true consumes every long click, so the web view's default long-press handling
        // never runs.
        mWebView.setOnLongClickListener(v -> true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every finished load, including history steps, the page title replaces both
                // mTitle and the bar title.
                setTitle(mTitle = view.getTitle());
                mWebView.requestFocus();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                if (!isInit && newProgress > 30) {
                    isInit = true;
                    if (System.currentTimeMillis() > requestCreateTime + 500) {
                        mFrameView.setContainerShown(true);
                    } else {
                        mFrameView.delayShowContainer(true);
                    }
                }
                // At 100 the bar is faded to alpha 0 over 300 ms, so it still takes its place in
                // the layout; on the older-API branch it is set to GONE.
                if (100 == newProgress) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        ViewCompat.animate(mProgressBar).alpha(0f).setDuration(300);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }

        });

        // The raw string the page sent is copied as-is, and no reply is sent.
        mWebView.registerHandler("copyText", (json, callback) -> {
            if (!TextUtils.isEmpty(json)) {
                ConfigUpdater.copyText(json);
            }
        });


        mWebView.registerHandler("copyTextSuper", (json, callback) -> {
            if (!TextUtils.isEmpty(json)) {
                // Expects a JSON object with data plus optional hintMsg and hint. Any non-zero
                // value that TimeUtil.parseInt gets from hint turns the hint on, so "1" gives true
                // and "0" gives false.
                Map<String, String> map = JsonUtils.toMap(json);
                String data = map.get("data");
                if (!TextUtils.isEmpty(data)) {
                    ConfigUpdater.copyText(data, map.get("hintMsg"), TimeUtil.parseInt(map.get("hint")) != 0);
                }

            }
        });

        // The payload is used as the group key in joinQQGroup.
        mWebView.registerHandler("inviteQQ", (json, callback) -> {
            if (!TextUtils.isEmpty(json)) {
                joinQQGroup(json);
            }
        });

        // A payload that fails to parse leaves app null, and downloadApp then does nothing.
        mWebView.registerHandler("downloadApp", (json, callback) -> {
            if (!TextUtils.isEmpty(json)) {
                SpreadApp app = null;
                try {
                    app = JsonUtils.fromJson(json, SpreadApp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                downloadApp(app);
            }
        });

        mWebView.registerHandler("openWxApp", (json, callback) -> mWeixin.openApp(getActivity()));
        // On a successful bind a toast is shown and the current mUrl is reloaded; the last
        // argument is passed as false.
        mWebView.registerHandler("bindWx", (json, callback) -> WeixinImpl.bindWx(getActivity(), "绑定中，请稍后", () -> {
            ToastUtils.showPromptToast("绑定成功");
            loadUrl(mUrl);
        },false));
        //判断手机是否安装应用
        mWebView.registerHandler("appIsInstall", (json, callback) -> {
            if (!TextUtils.isEmpty(json)) {
                // Replies "1" or "0" for the package name sent; an empty payload gets no reply at
                // all.
                callback.onCallBack(AppInfo.isInstalled(json) ? "1" : "0");
            }
        });
        //参数{position}
        mWebView.registerHandler("grab_red_envelope", (json, callback) -> {
            if (!TextUtils.isEmpty(json)) {
                Map<String, String> map = JsonUtils.toMap(json);
                if (map != null) {
                    // grab_red replies asynchronously; a null map means no request is made and
                    // nothing is sent back.
                    grab_red(map.get("position"), callback);
                }
            }
        });
        //打开首页文章列表
        mWebView.registerHandler("to_article_list", (json, callback) -> {
            // Starts MainActivity, then posts SelectPageEvent(1) on the bus.
            startActivity(new Intent(getActivity(), MainActivity.class));
            BusProvider.post(new SelectPageEvent(1));
        });
        //打开首页邀请
        mWebView.registerHandler("to_invite", (json, callback) -> WebViewActivity.toWebViewActivity(getActivity(), true, false, App.getStr(R.string.making_money), RequestHelper.buildUrlWithParams(RequestHelper.inviteUrl, null)));
        //打开首页意见反馈
        mWebView.registerHandler("to_feedback", (json, callback) -> startActivity(new Intent(getActivity(), FeedBackActivity.class)));
        // The first URL is loaded only after every client and handler has been registered.
        loadUrl(mUrl);
    }

    /**
     * Returns false after onDestroyView, because unbind sets mWebView to null.
     */
    public boolean isValidWeb() {
        return (!TextUtils.isEmpty(mUrl)) && mWebView != null;
    }

    public void loadUrl(String url) {
        // Runs through ThreadUtils.runOnUiThread because WebView calls belong on the UI thread. An
        // empty url reloads the stored mUrl, and the null check covers calls made after the view
        // is unbound.
        ThreadUtils.runOnUiThread(() -> {
            if (!TextUtils.isEmpty(url)) {
                mUrl = url;
            }
            if (mWebView != null)
                mWebView.loadUrl(mUrl);
        });
    }

    /**
     * Needs a parsed app with a non-empty url. It starts the download, then posts an event that
     * pairs the url with a listener built by DownloadHelper.
     */
    private void downloadApp(SpreadApp app) {
        if (app != null && !TextUtils.isEmpty(app.url)) {
            DownloadHelper.start(getActivity(), app, true, false);
            EventBus.getInstance().post(new DownloadCallbackEnqueueEvent(app.url, DownloadHelper.createDownloadListener(getActivity(), app)));
        }
    }

    /**
     * Sends the grab_red request with position as its argument. A success entity sends data back
     * to the page; a non-success entity only shows a debug toast and the page gets no reply. An
     * error that carries a response returns that response's result.
     */
    private void grab_red(String position, CallBackFunction callback) {
        String methodName = "grab_red";
        RequestExecutor.requestObject(this, methodName, spreadRedEntity -> {
            if (spreadRedEntity.success) {
                callback.onCallBack(spreadRedEntity.data);
            } else {
                ToastUtils.showDebugToast(spreadRedEntity.message);
            }
        }, (success, error) -> {
            if (error.response != null) {
                callback.onCallBack(error.response.result);
            }
        }, position);
    }


    /**
     * Returns true only when a history step was taken, so the host can fall back to its own back
     * handling; unlike the title bar listener, it ignores isWebBack.
     */
    public boolean back() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The key is appended unencoded to a fixed URI. If no installed app can handle it,
     * startActivity throws and a failure toast is shown.
     */
    public void joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtils.showToastRes(R.string.invite_qq_fail);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Forwards resume to the web view by reflection; any lookup or invocation exception is
            // printed and swallowed.
            Method method = mWebView.getClass().getMethod("onResume");
            method.invoke(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Same reflective call as onResume, but for pause.
            Method method = mWebView.getClass().getMethod("onPause");
            method.invoke(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is removed from FrameView and destroyed before the bindings are released.
        // unbind has to come last because it sets mWebView to null, and calling it a second time
        // throws.
        if (mFrameView != null && mWebView != null) {

            mFrameView.removeView(mWebView);
        }
        WebViewUtils.destroyWebView(mWebView);
        unbinder.unbind();
    }

    @Override
    public boolean onBackPress() {
        // Reports whether web history consumed the press.
        return back();
    }
}

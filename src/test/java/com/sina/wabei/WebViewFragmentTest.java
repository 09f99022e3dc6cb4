/*
 * Exercises the web screen and its JavaScript bridge under Robolectric, with a MockWebServer that
 * TestServer sets both as the app's request host and as the JVM proxy. Each test first builds a
 * MoreActivity as host, runs one of the app's static launchers against it, and builds whichever
 * activity the recorded Intent names through open. Page calls are simulated by fetching the bridge
 * interface the WebView registered and calling callHandler, then draining the main looper. Answers
 * to the page are read back as the last JavaScript evaluated on the shadow WebView, in the exact
 * shape answer builds, and network-bound handlers are also checked by the request the server
 * records.
 */
package com.sina.wabei;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sina.wabei.download.DownSerivce;
import com.sina.wabei.model.SpreadApp;
import com.sina.wabei.ui.FeedBackActivity;
import com.sina.wabei.ui.MoreActivity;
import com.sina.wabei.ui.WebViewActivity;
import com.sina.wabei.ui.WebViewFragment;
import com.sina.wabei.ui.home.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page (WebViewFragment) and its JavaScript bridge handlers. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The host only acts as the Context the launchers start from; its shadow records the
        // Intent they send.
        host = Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    /** Starts the screen the way the app does and returns the host activity it runs in. */
    private FragmentActivity open(Runnable starter) {
        // The launcher calls startActivity on host, so the Intent is taken from the host's shadow;
        // getNextStartedActivity removes it, so each open consumes exactly one.
        starter.run();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Anything whose class name is not MoreActivity is built as WebViewActivity, so only these
        // two targets are handled.
        Class<? extends FragmentActivity> type = intent.getComponent().getClassName().equals(MoreActivity.class.getName())
                ? MoreActivity.class : WebViewActivity.class;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static WebViewFragment fragment(FragmentActivity activity) {
        // Found by the tag WebViewFragment; the FragmentManager returns null if no fragment was
        // added under that tag.
        return (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
    }

    private static WebView webView(FragmentActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** Calls a handler the way the page does: window.WebViewJavascriptBridge.callHandler(name, data, id). */
    private static void callFromPage(WebView webView, String name, String data, String callbackId) {
        // The bridge object is the one the WebView itself registered as WebViewJavascriptBridge,
        // so calls enter the same code a page script would reach.
        BridgeWebView.BridgeInterface bridge =
                (BridgeWebView.BridgeInterface) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
        bridge.callHandler(name, data, callbackId);
        // Handlers may post work to the main thread; idling runs those posted tasks so the
        // assertions right after see their effects.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Rebuilds the script the bridge evaluates to answer a page call, with both callback id and
     * data JSON-quoted; for example answer("i1", "1") ends in ("i1", "1");. Tests compare whole
     * strings, so a change to that script shape must be repeated here.
     */
    private static String answer(String callbackId, String data) {
        return "window.WebViewJavascriptBridgeCallback && window.WebViewJavascriptBridgeCallback("
                + JSONObject.quote(callbackId) + ", " + JSONObject.quote(data) + ");";
    }

    private static void awaitToast(String text) {
        Await.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loadsUrlAndBackKeyWalksPageHistoryThenCloses() {
        String url = "http://api.example/act/1.html";
        // toWebViewFragment opens a MoreActivity that hosts the fragment; the last two arguments
        // are passed through and not asserted.
        FragmentActivity activity = open(() -> MoreActivity.toWebViewFragment(host, url, "7", "01:30"));
        WebView webView = webView(activity);
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // With history available, onBackPress consumes the press and calls goBack once, bringing
        // the count to 1.
        page.setCanGoBack(true);
        assertTrue(fragment(activity).onBackPress());
        assertEquals(1, page.getGoBackInvocations());
        // the back key in the page goes back too, and the screen stays
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Once history runs out the fragment declines the press, so the back key finishes the
        // activity and the goBack count stays at 2.
        page.setCanGoBack(false);
        assertFalse(fragment(activity).onBackPress());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleAndPageHandlersCopyAnswerAndOpenScreens() {
        String url = "http://api.example/act/2.html";
        // toWebViewActivity takes a title and a url; the title is shown in the title bar view
        // tb_page.
        FragmentActivity activity = open(() -> WebViewActivity.toWebViewActivity(host, "红包活动", url));
        WebView webView = webView(activity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("红包活动", ((TextView) activity.findViewById(R.id.tb_page)).getText().toString());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // copyText puts the raw data string on the clipboard and shows the copy_message_info
        // toast.
        callFromPage(webView, "copyText", "INVITE-123", "c1");
        assertEquals("INVITE-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        awaitToast(app.getString(R.string.copy_message_info));
        // copyTextSuper takes JSON: its data field goes to the clipboard and hintMsg becomes the
        // toast text.
        callFromPage(webView, "copyTextSuper", "{\"data\":\"CODE-9\",\"hintMsg\":\"邀请码已复制\",\"hint\":\"1\"}", "c2");
        assertEquals("CODE-9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        awaitToast("邀请码已复制");

        // appIsInstall answers 1 for a package the package manager knows, here the app's own, and
        // 0 otherwise, each through the callback id of its call.
        callFromPage(webView, "appIsInstall", app.getPackageName(), "i1");
        assertEquals(answer("i1", "1"), shadowOf(webView).getLastEvaluatedJavascript());
        callFromPage(webView, "appIsInstall", "com.example.not.installed", "i2");
        assertEquals(answer("i2", "0"), shadowOf(webView).getLastEvaluatedJavascript());

        callFromPage(webView, "to_feedback", "", "f1");
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        callFromPage(webView, "to_article_list", "", "a1");
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The key is URL-encoded inside the url parameter of the mqqopensdkapi link, so &k=KEY42
        // shows up at its end as %26k%3DKEY42.
        callFromPage(webView, "inviteQQ", "KEY42", "q1");
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertTrue(qq.getDataString(), qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(qq.getDataString().endsWith("%26k%3DKEY42"));
        // no QQ app resolves the intent: the failure toast
        shadowOf(app).checkActivities(true);
        // With activity checking on, starting an Intent that nothing resolves fails, and the
        // handler reports that with the invite_qq_fail toast.
        callFromPage(webView, "inviteQQ", "KEY42", "q2");
        awaitToast(app.getString(R.string.invite_qq_fail));

        // no WeChat here: both WeChat handlers end in the same toast
        callFromPage(webView, "openWxApp", "", "w1");
        awaitToast("未安装微信");
        // Clearing the toast history keeps the next wait from passing on the openWxApp toast.
        ShadowToast.reset();
        callFromPage(webView, "bindWx", "", "w2");
        awaitToast("未安装微信");
    }

    @Test
    public void grabRedEnvelopeAsksServerAndAnswersPage() throws Exception {
        FragmentActivity activity = open(() -> WebViewActivity.toWebViewActivity(host, "红包", "http://api.example/red.html"));
        WebView webView = webView(activity);
        // TestServer.json wraps the answer, so items is the object with money 0.5.
        server.enqueue(TestServer.json("{\"money\":\"0.5\"}"));
        callFromPage(webView, "grab_red_envelope", "{\"position\":\"3\"}", "r1");

        // With a timeout, takeRequest returns null if the app never calls, and assertNotNull
        // reports that instead of the test hanging.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("GET", request.getMethod());
        // The position field of the page's JSON is sent as the position query parameter of GET
        // /api/red/grab.
        assertEquals("/api/red/grab", request.getRequestUrl().encodedPath());
        assertEquals("3", request.getRequestUrl().queryParameter("position"));
        // The request and the answer run off the main thread, so the test waits for a script
        // naming callback r1 before checking that the items reached the page.
        Await.until("page answered", () -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"r1\""));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("money") && js.contains("0.5"));

        // the server refuses: the page gets the server's whole answer
        String refused = "{\"success\":false,\"error_code\":3001,\"message\":\"已领取\",\"items\":null,\"next\":false}";
        server.enqueue(new MockResponse().setBody(refused));
        callFromPage(webView, "grab_red_envelope", "{\"position\":\"4\"}", "r2");
        assertEquals("4", server.takeRequest(10, TimeUnit.SECONDS).getRequestUrl().queryParameter("position"));
        // On refusal the callback data is the whole response body, not just items, so the expected
        // script is answer with the raw JSON.
        Await.until("refusal answered", () -> answer("r2", refused).equals(shadowOf(webView).getLastEvaluatedJavascript()));
    }

    @Test
    public void downloadAppOnWifiStartsDownloadService() {
        // A wifi connection is reported before the screen opens, the condition this test is named
        // for.
        TestServer.setNetwork(ConnectivityManager.TYPE_WIFI);
        FragmentActivity activity = open(() -> WebViewActivity.toWebViewActivity(host, "推荐", "http://api.example/apps.html"));

        callFromPage(webView(activity), "downloadApp",
                "{\"id\":5,\"title\":\"游戏\",\"url\":\"http://api.example/files/game.apk\",\"pkg\":\"com.example.game\"}", "d1");
        // downloadApp turns the page JSON into a SpreadApp and starts DownSerivce with it under
        // the extra app, with autoInstall set to true.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(DownSerivce.class.getName(), service.getComponent().getClassName());
        SpreadApp spreadApp = service.getParcelableExtra("app");
        assertEquals("http://api.example/files/game.apk", spreadApp.url);
        assertEquals("com.example.game", spreadApp.pkg);
        assertTrue(service.getBooleanExtra("autoInstall", false));

        // no url: nothing starts
        callFromPage(webView(activity), "downloadApp", "{\"title\":\"空\"}", "d2");
        // getNextStartedService also removes what it returns, so null here means the second call
        // started no service.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}

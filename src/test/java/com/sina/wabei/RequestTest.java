/*
 * Checks the request layer against a mock web server. RequestHelper2.requestObject runs a request
 * by its configured name and reports either a RequestConfig holding the reply or an ApiException
 * with an error code. RequestHelper's static helpers filter parameters, add common parameters and
 * a token signature, place parameters in URLs, resolve paths against a base address and encrypt
 * parameters. ErrorSubscriber is checked for how it wraps plain exceptions. tearDown clears
 * Preference 13 and 1 because resolveUrl takes its base address from them.
 */
package com.sina.wabei;

import android.util.Base64;
import android.util.Pair;

import com.sina.wabei.preference.model.PrefConfig;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.preference.store.SpUtil;
import com.sina.wabei.rxhttp.ApiException;
import com.sina.wabei.rxhttp.ErrorSubscriber;
import com.sina.wabei.rxhttp.RequestConfig;
import com.sina.wabei.rxhttp.RequestHelper;
import com.sina.wabei.rxhttp.RequestHelper2;
import com.sina.wabei.util.SignUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Named requests through RequestHelper2 / DefaultHttpApi, and RequestHelper's parameter rules. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        Preference.setString(13, null);
        Preference.setString(1, null);
        TestServer.stop(server);
    }

    /** Runs a named request as screens do and returns the RequestConfig or the ApiException. */
    private static Object request(String name, Object... params) {
        // The success and failure callbacks both write to the same holder, so the first non-null
        // value, config or exception, ends the wait.
        AtomicReference<Object> result = new AtomicReference<>();
        // params follow the order of the request's configured keys; for grab_red the single value
        // lands in the position query parameter.
        RequestHelper2.requestObject(name, result::set, (hasNoError, e) -> result.set(e), null, params);
        Await.until(name + " answered", () -> result.get() != null);
        return result.get();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Signum 1 keeps the digest positive, and %032x left-pads it with zeros to 32 hex digits,
        // so a digest starting with zero bytes keeps its full length.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static ArrayList<Pair<String, String>> pairs(String... keyValues) {
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        // Reads keys and values alternately; an odd number of arguments fails on the missing last
        // value.
        for (int i = 0; i < keyValues.length; i += 2) {
            list.add(new Pair<>(keyValues[i], keyValues[i + 1]));
        }
        return list;
    }

    @Test
    public void namedRequestAnswersWithConfigOrApiException() throws Exception {
        // Two Set-Cookie headers let the test check that the cookies are stored under cookie_value
        // in SpUtil, each name=value followed by a bar.
        server.enqueue(TestServer.json("{\"money\":5}").addHeader("Set-Cookie", "sid=1").addHeader("Set-Cookie", "uid=2"));
        RequestConfig config = (RequestConfig) request("grab_red", "3");
        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        assertEquals("/api/red/grab", recorded.getRequestUrl().encodedPath());
        assertEquals("3", recorded.getRequestUrl().queryParameter("position"));
        // Common parameters come after the request's own: channel somewhere after position, and
        // token last as a 32-digit lowercase hex signature.
        assertTrue(recorded.getPath(), recorded.getPath().matches(".*&channel=.*&token=[0-9a-f]{32}"));
        // The body has no success field, yet config reports success with message ok and error_code
        // "0", and data is the raw body text.
        assertTrue(config.success);
        assertEquals("{\"money\":5}", config.data);
        assertEquals("ok", config.message);
        assertEquals("0", config.params.get("error_code"));
        assertEquals("sid=1|uid=2|", SpUtil.getString("cookie_value"));

        // Failures: a body with success false yields its own error_code, a non-JSON body also
        // yields 200001, and an empty body yields 1.
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"error_code\":200001,\"message\":\"no more\"}"));
        assertEquals(200001, ((ApiException) request("feed_back_list", 2)).errorCode);
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        assertEquals(200001, ((ApiException) request("grab_red", "1")).errorCode);
        server.enqueue(new MockResponse().setBody(""));
        assertEquals(1, ((ApiException) request("grab_red", "1")).errorCode);

        // With the network set to -1, the request fails with code -1 before any call goes out, as
        // the unchanged request count shows.
        TestServer.setNetwork(-1);
        int before = server.getRequestCount();
        assertEquals(-1, ((ApiException) request("grab_red", "1")).errorCode);
        assertEquals(before, server.getRequestCount());
    }

    @Test
    public void paramsAreFilteredSignedAndPlacedInUrls() throws Exception {
        PrefConfig config = new PrefConfig();
        config.keys = new String[]{"a", "b", "c", "d"};
        config.withCommonParams = false;
        // skipInvalidValues starts on, so null and -1 are dropped along with their keys: b and c
        // vanish and a and d remain.
        assertEquals(pairs("a", "1", "d", "x"), RequestHelper.buildParams(config, new Object[]{"1", null, -1, "x"}));
        config.skipInvalidValues = false;
        // With skipping off, 2 becomes "2", and keys with no value given, c and d, are left out
        // instead of being sent empty.
        assertEquals(pairs("a", "1", "b", "2"), RequestHelper.buildParams(config, new Object[]{"1", 2}));

        config.withCommonParams = true;
        // commonParamType 5 appends only channel, request_time and version_code, then token; type
        // 0 appends a larger set that includes device_type and os_api.
        config.commonParamType = 5;
        ArrayList<Pair<String, String>> shortSet = RequestHelper.buildParams(config, new Object[]{"1"});
        List<String> keys = new ArrayList<>();
        for (Pair<String, String> pair : shortSet) keys.add(pair.first);
        assertEquals(Arrays.asList("a", "channel", "request_time", "version_code", "token"), keys);
        Pair<String, String> token = shortSet.get(shortSet.size() - 1);
        // The token is the signature of every pair before it, so a pair added after signing would
        // not be covered by it.
        assertEquals(RequestHelper.computeSign(new ArrayList<>(shortSet.subList(0, shortSet.size() - 1))), token.second);
        config.commonParamType = 0;
        ArrayList<Pair<String, String>> fullSet = RequestHelper.buildParams(config, new Object[]{"1"});
        assertTrue(fullSet.toString().contains("device_type") && fullSet.toString().contains("os_api"));
        // getCommonParams reads brand and model when it is called, so values set here show up
        // under device-brand even after fullSet was built.
        ShadowBuild.setBrand("brand-x");
        ShadowBuild.setModel("model-y");
        assertTrue(RequestHelper.getCommonParams().contains(new Pair<>("device-brand", "brand-x")));
        assertEquals("token", fullSet.get(fullSet.size() - 1).first);

        // computeSign sorts the pairs by key, joins them as key=value with no separators, appends
        // the literal and takes MD5: b=2 and a=1 give the MD5 of a=1b=2 followed by the literal.
        String sign = md5("a=1b=2YOUR_SIGN_SALT");
        assertEquals(sign, RequestHelper.computeSign(pairs("b", "2", "a", "1")));
        // With no pairs the rule differs: the result is the MD5 of the literal's MD5 followed by
        // the literal, not the MD5 of the literal alone.
        assertEquals(md5(md5("YOUR_SIGN_SALT") + "YOUR_SIGN_SALT"), RequestHelper.computeSign(new ArrayList<>()));
        // appendParamsToUrl keeps the caller's order, b then a, in the query but signs the sorted
        // form, so token equals the sign above.
        assertEquals("http://h/p?b=2&a=1&token=" + sign, RequestHelper.appendParamsToUrl("http://h/p", pairs("b", "2", "a", "1")));
        // appendQueryParams joins with & when the URL already has a query and with ? otherwise,
        // encodes a space as +, and adds no token.
        assertEquals("http://h/p?z=0&a=x+y", RequestHelper.appendQueryParams("http://h/p?z=0", pairs("a", "x y")));
        assertEquals("http://h/p?a=1", RequestHelper.appendQueryParams("http://h/p", pairs("a", "1")));

        // A path starting with / is joined to a base address: the mock server's at first, the
        // passed default once Preference 13 is cleared, and Preference 1 once that is set; an
        // absolute URL passes through unchanged.
        assertEquals(server.url("").toString().replaceAll("/$", "") + "/x", RequestHelper.resolveUrl("/x", 1, "http://def"));
        Preference.setString(13, null);
        assertEquals("http://def/x", RequestHelper.resolveUrl("/x", 1, "http://def"));
        Preference.setString(1, "http://pref");
        assertEquals("http://pref/x", RequestHelper.resolveUrl("/x", 1, "http://def"));
        assertEquals("https://abs/x", RequestHelper.resolveUrl("https://abs/x", 1, "http://def"));

        // encodeParams: Base64(keyChar + AES(params)) with the key the server derives from that char.
        byte[] decoded = Base64.decode(RequestHelper.encodeParams(pairs("a", "1", "b", "x y")), Base64.URL_SAFE);
        String text = new String(decoded, "UTF-8");
        // After the outer decode the readable pair a=1 must not appear.
        assertFalse(text.contains("a=1"));
        String key = SignUtil.getKey(RuntimeEnvironment.getApplication(), text.charAt(0));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The AES key is the 16-byte MD5 digest of the key string, so this is AES-128; the
        // decrypted text uses the same & joining and + for space as appendQueryParams.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(text.substring(1), Base64.NO_WRAP));
        assertEquals("a=1&b=x+y", new String(plain, "UTF-8"));
    }

    @Test
    public void errorSubscriberPassesCodesAndHasNoErrorRules() {
        List<Object[]> results = new ArrayList<>();
        // onResult receives every failure as hasNoError false plus an ApiException.
        ErrorSubscriber subscriber = new ErrorSubscriber() {
            @Override
            public void onResult(boolean hasNoError, ApiException e) {
                results.add(new Object[]{hasNoError, e});
            }
        };
        // A plain exception is wrapped as OTHER_ERROR with code -1 and keeps its message.
        subscriber.call(new IllegalStateException("boom"));
        ApiException other = (ApiException) results.get(0)[1];
        assertEquals(false, results.get(0)[0]);
        assertEquals("OTHER_ERROR", other.errorType);
        assertEquals(-1, other.errorCode);
        assertEquals("boom", other.getMessage());

        ApiException noNetwork = new ApiException(null, "NO_NETWORK", -1);
        // An ApiException is passed through as the same object, whatever its code.
        subscriber.call(noNetwork);
        assertEquals(false, results.get(1)[0]);
        assertSame(noNetwork, results.get(1)[1]);

        ApiException noMore = new ApiException(null, "no more", 200001);
        subscriber.call(noMore);
        assertEquals(false, results.get(2)[0]);
        assertSame(noMore, results.get(2)[1]);
        // A later non-API failure is reported with its own code.
        subscriber.call(new RuntimeException());
        assertEquals(false, results.get(3)[0]);
        assertEquals(-1, ((ApiException) results.get(3)[1]).errorCode);
    }
}

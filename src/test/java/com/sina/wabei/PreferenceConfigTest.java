/*
 * Checks the app's key-value stores and config sources under Robolectric. The integer-keyed
 * Preference store and the string-keyed SpUtil store fall back to defaults when a key is missing
 * or holds another type. A UserInfo round-trips through IoUtils. CollectConfigReader and
 * ConfigManager read page and request definitions from the bundled config. AdUtils.loadAd turns
 * the JSON kept under Preference key 10 into an AdConfigNew and hands it to a callback on the main
 * thread.
 */
package com.sina.wabei;

import android.os.Looper;
import android.os.Parcel;

import com.sina.wabei.ad.AdConfigNew;
import com.sina.wabei.ad.AdUtils;
import com.sina.wabei.model.UserInfo;
import com.sina.wabei.preference.model.PrefConfig;
import com.sina.wabei.preference.model.PrefRecord;
import com.sina.wabei.preference.preference.ConfigManager;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.preference.reader.CollectConfigReader;
import com.sina.wabei.preference.store.SpUtil;
import com.sina.wabei.util.IoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Preference / SpUtil defaults, the assets config readers, and the ad config from Preference 10. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceConfigTest {

    @Test
    public void storesFallBackToDefaults() {
        // Keys 201 and up are not written before this point in the test, so each getter returns
        // its own default: -1 for int and long, false for boolean, or the default passed in.
        assertEquals(-1, Preference.getInt(201));
        assertFalse(Preference.getBoolean(201));
        assertEquals(7, Preference.getInt(201, 7));
        assertEquals(-1L, Preference.getLong(201));
        // setBoolean reads back through getInt as 1 for true, while false reads as -1, the same as
        // a missing key, so getInt cannot tell a stored false from an absent entry.
        Preference.setBoolean(202, true);
        assertEquals(1, Preference.getInt(202));
        assertTrue(Preference.getBoolean(202));
        Preference.setBoolean(202, false);
        assertEquals(-1, Preference.getInt(202));
        assertFalse(Preference.getBoolean(202));
        // A string value makes getInt fall back to -1 or to the given default instead of failing,
        // and getBoolean reads it as false.
        Preference.setString(203, "text");
        assertEquals(-1, Preference.getInt(203));
        assertEquals(7, Preference.getInt(203, 7));
        assertFalse(Preference.getBoolean(203));
        // The reverse mismatch: an int stored under 204 reads as null through getString, and the
        // missing key 205 gives the supplied default.
        Preference.setInt(204, 5);
        assertNull(Preference.getString(204));
        assertEquals("def", Preference.getString(205, "def"));

        // SpUtil follows the same fallback rule on string keys: a missing key or a value of
        // another type yields null or the caller's default, so "v" under sp_text reads as 3
        // through getInt and as true through getBoolean.
        assertNull(SpUtil.getString("absent_key"));
        assertEquals(3, SpUtil.getInt("absent_key", 3));
        assertTrue(SpUtil.putString("sp_text", "v"));
        assertEquals("v", SpUtil.getString("sp_text"));
        assertEquals(3, SpUtil.getInt("sp_text", 3));
        assertTrue(SpUtil.getBoolean("sp_text", true));
        assertTrue(SpUtil.putInt("sp_int", 4));
        // getStringOrDefault on an int entry returns the default "d"; putString and putInt report
        // success as true.
        assertEquals("d", SpUtil.getStringOrDefault("sp_int", "d"));
        SpUtil.putBoolean("sp_bool", true);
        assertTrue(SpUtil.getBoolean("sp_bool", false));

        // a user profile with its alipay info, stored as an object file and read back
        UserInfo user = new UserInfo();
        // alipayinfo is a nested object, so reading account from the stored copy shows that nested
        // fields survive writeObject and readObject under the same file name.
        user.alipayinfo = new UserInfo.AlipayInfo();
        user.alipayinfo.account = "a@example";
        IoUtils.writeObject("user.dat", user);
        assertEquals("a@example", ((UserInfo) IoUtils.readObject("user.dat")).alipayinfo.account);
    }

    @Test
    public void configFilesAreReadFromAssets() {
        // load returns a map keyed by fully qualified screen class names; the bundled config must
        // hold exactly three entries, so adding a page there changes this count.
        HashMap<String, PrefRecord> pages = new CollectConfigReader().load();
        assertEquals(3, pages.size());
        PrefRecord pets = pages.get("com.sina.wabei.ui.LiveWallpapersFragment");
        // value carries the page's title text and extras maps each category id to its label; the
        // feedback page below has flag true and an empty, non-null extras map.
        assertEquals("桌面宠物", pets.value);
        assertFalse(pets.flag);
        Map<String, String> categories = new HashMap<>();
        categories.put("1", "猫咪");
        categories.put("2", "狗狗");
        assertEquals(categories, pets.extras);
        PrefRecord feedback = pages.get("com.sina.wabei.ui.FeedBackActivity");
        assertTrue(feedback.flag);
        assertTrue(feedback.extras.isEmpty());

        PrefConfig send = ConfigManager.get().getNetInfo("feed_back");
        assertEquals("feed_back", send.name);
        assertEquals("/api/feedback/send", send.url);
        assertEquals("post", send.method);
        // keys are positional: callers pass values in this order, type then content, and
        // buildParams pairs them up by index.
        assertArrayEquals(new String[]{"type", "content"}, send.keys);
        assertArrayEquals(new String[]{"image"}, send.fileKeys);
        assertFalse(send.visible);
        assertTrue(send.skipInvalidValues && send.withCommonParams && send.cacheable);
        // A request declared without keys has null keys, not an empty array, and an unknown name
        // returns null, so callers have to check both.
        assertNull(ConfigManager.get().getNetInfo("update_feedback_read_status").keys);
        assertNull(ConfigManager.get().getNetInfo("no_such_request"));
    }

    @Test
    public void adConfigComesFromPreferenceOnTheMainThread() {
        // Atomic holders let the callback hand its results to the test thread whichever thread it
        // runs on.
        AtomicReference<AdConfigNew> delivered = new AtomicReference<>();
        AtomicBoolean called = new AtomicBoolean();
        AtomicBoolean onMain = new AtomicBoolean();
        AdUtils.loadAd(config -> {
            delivered.set(config);
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            called.set(true);
        });
        // With nothing stored under key 10 yet, loadAd still calls back, and it passes null.
        Await.until("empty ad config delivered", called::get);
        assertNull(delivered.get());
        assertTrue(onMain.get());

        // Each slot field takes 0, 1 or 2 to pick a mode; the assertions below show which getters
        // each value turns on.
        Preference.setString(10, "{\"screen_ad\":1,\"third_screen_ad\":0,\"banner_ad\":1,\"third_banner_ad\":2,"
                + "\"flowad_ad\":0,\"baidu_flowad\":1,\"insert_ad\":2}");
        called.set(false);
        AdUtils.loadAd(config -> {
            delivered.set(config);
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            called.set(true);
        });
        Await.until("stored ad config delivered", called::get);
        AdConfigNew ad = delivered.get();
        assertTrue(onMain.get());
        assertEquals(Arrays.asList(true, true, false, false),
                Arrays.asList(ad.showSplash(), ad.isAllSplash(), ad.isBaiduSplash(), ad.isAllBanner()));
        assertTrue(ad.isTencentBanner());
        assertFalse(ad.showExitAd());
        assertFalse(ad.isBaiduFlowad());
        // Changing flowad_ad from 0 to 1 turns isBaiduFlowad on, and changing screen_ad from 1 to
        // 2 turns both splash getters off, so the getters read the public fields on each call.
        ad.flowad_ad = 1;
        assertTrue(ad.isBaiduFlowad());
        assertFalse(ad.isTencentFlowad());
        ad.screen_ad = 2;
        assertFalse(ad.showSplash() || ad.isAllSplash());

        ad.home_ad_interval = 4;
        // Parcel round trip: the data position is reset to 0 before reading, otherwise reading
        // would start at the end of the written data; home_ad_interval and third_banner_ad coming
        // back intact show that both fields are written.
        Parcel parcel = Parcel.obtain();
        ad.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AdConfigNew restored = AdConfigNew.CREATOR.createFromParcel(parcel);
        assertEquals(4, restored.home_ad_interval);
        assertEquals(2, restored.third_banner_ad);
    }
}

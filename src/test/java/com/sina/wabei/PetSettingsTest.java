/*
 * Tests the pet settings screen, LivewallPapersSettingFragment hosted in MoreActivity. The gear on
 * MainActivity's toolbar starts it, and its sound checkbox, position radios and size seek bar
 * write "animals_voice", "animals_position" and "animals_scale" to SpUtil. Stored values are
 * restored when the screen opens, and the flow-window row asks for overlay permission and relabels
 * itself by the permission. The asserted preview widths fit 68 dp plus 68 dp × scale / 100: 68
 * with nothing stored, 102 at 50 and 136 at 100.
 */
package com.sina.wabei;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.wabei.preference.store.SpUtil;
import com.sina.wabei.ui.LivewallPapersSettingFragment;
import com.sina.wabei.ui.MoreActivity;
import com.sina.wabei.ui.home.MainActivity;
import com.sina.wabei.util.DisplayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pet settings (LivewallPapersSettingFragment in MoreActivity). */
@RunWith(RobolectricTestRunner.class)
public class PetSettingsTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The only queued answer is a 404, so any request the screens make fails.
        server.enqueue(new MockResponse().setResponseCode(404));
        // SpUtil keeps the first application of the JVM: remove what earlier tests stored
        SpUtil.putString("animals_voice", null);
        SpUtil.putString("animals_position", null);
        SpUtil.putString("animals_scale", null);
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    @Test
    public void gearOpensSettingsWhoseControlsStoreSoundPositionAndSize() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup menu = main.findViewById(R.id.tb_menu_container);   // a hidden progress bar, then the gear
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LivewallPapersSettingFragment.class.getName(), started.getStringExtra(MoreActivity.CLASS_TAG));
        // Builds the settings screen from the very intent the gear started, so it sees the same
        // extras.
        Activity settings = Robolectric.buildActivity(MoreActivity.class, started).setup().get();

        assertEquals("v1.0.2", text(settings, R.id.tv_setting_version));
        // Overlay permission is not granted, so the row offers to enable it; the second test
        // expects "已开启" once it is granted.
        assertEquals("去开启", text(settings, R.id.tv_flow_window_state));
        CheckBox voice = settings.findViewById(R.id.control_voice_checkbox);
        // With the keys cleared, the defaults are sound on, the left position and a 68 dp preview.
        assertTrue(voice.isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.position_left_checkbox)).isChecked());
        assertEquals(DisplayUtils.dpToPx(settings, 68), settings.findViewById(R.id.cat_image).getLayoutParams().width);

        voice.performClick();
        assertFalse(SpUtil.getBoolean("animals_voice", true));
        settings.findViewById(R.id.position_top_checkbox).performClick();
        // Top stores 0 and right stores 3; the second test shows bottom is 1.
        assertEquals(0, SpUtil.getInt("animals_position", -1));
        settings.findViewById(R.id.position_right_checkbox).performClick();
        assertEquals(3, SpUtil.getInt("animals_position", -1));

        SeekBar seekBar = settings.findViewById(R.id.scale_seekBar);
        // Changing progress in code alone must not store anything.
        seekBar.setProgress(50);
        assertEquals(-1, SpUtil.getInt("animals_scale", -1));   // stored when the drag ends
        // Calls the registered listener directly, as if the user's drag ended.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(50, SpUtil.getInt("animals_scale", -1));
        // 68 + 68 × 50 / 100 = 102 dp.
        assertEquals(DisplayUtils.dpToPx(settings, 102), settings.findViewById(R.id.cat_image).getLayoutParams().width);
    }

    @Test
    public void storedSettingsAreRestoredAndFlowWindowRowFollowsPermission() {
        SpUtil.putBoolean("animals_voice", false);
        SpUtil.putInt("animals_position", 1);
        // Scale 100 gives 68 + 68 = 136 dp below.
        SpUtil.putInt("animals_scale", 100);
        Intent intent = new Intent().putExtra(MoreActivity.CLASS_TAG, LivewallPapersSettingFragment.class.getName());
        Activity settings = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.control_voice_checkbox)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.position_bottom_checkbox)).isChecked());
        assertFalse(((RadioButton) settings.findViewById(R.id.position_left_checkbox)).isChecked());
        assertEquals(100, ((SeekBar) settings.findViewById(R.id.scale_seekBar)).getProgress());
        assertEquals(DisplayUtils.dpToPx(settings, 136), settings.findViewById(R.id.cat_image).getLayoutParams().width);
        assertEquals(1, SpUtil.getInt("animals_position", -1));   // restoring writes nothing back

        settings.findViewById(R.id.rl_flow_window).performClick();
        // One permission request is started for a result; the next two checks show it is the same
        // single intent and nothing follows it.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(request.intent, shadowOf(settings).getNextStartedActivity());   // one screen, not two
        assertNull(shadowOf(settings).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is CANCELED, yet the label turns to "已开启", so the row follows the
        // permission itself and not the result code.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("已开启", text(settings, R.id.tv_flow_window_state));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

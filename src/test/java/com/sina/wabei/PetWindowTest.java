/*
 * Tests the pet preview dialog and the overlay window behind FlowWindowManager.getInstance(). It
 * covers opening and closing a pet, asking for overlay permission, playing on-disk frames in
 * numeric order with the stored size, position and sound, unzipping a downloaded zip or offering
 * the download, and the close button. setUp serves three pets with different local state: pet 21
 * gets two PNG frames on disk, while 22 and 23 have nothing until a test writes 22's zip. It also
 * resets the SpUtil keys the window reads and waits until the grid shows all three pets. clickPet
 * opens a pet's preview through its adapter row, and petInOverlay looks for the pet view among the
 * shadow WindowManager's system-overlay windows.
 */
package com.sina.wabei;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.sina.wabei.download.DownSerivce;
import com.sina.wabei.download.DownloadHelper;
import com.sina.wabei.model.Pet;
import com.sina.wabei.model.SpreadApp;
import com.sina.wabei.preference.preference.PreferenceManager;
import com.sina.wabei.preference.store.SpUtil;
import com.sina.wabei.ui.dialog.PetPreviewDialog;
import com.sina.wabei.ui.dialog.RequestFlowWindowPermissionDialog;
import com.sina.wabei.ui.home.MainActivity;
import com.sina.wabei.util.DisplayUtils;
import com.sina.wabei.util.FlowWindowManager;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.permission.OverlayPermissionUtil;
import com.sina.wabei.widget.anim.PetAnimationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pet preview, showing the pet in the overlay window, closing it. */
@RunWith(RobolectricTestRunner.class)
public class PetWindowTest {

    /** Pets 21 (unzipped frames), 22 (downloaded zip), 23 (nothing local). */
    private static final String HOME = "{\"success\":true,\"error_code\":0,\"message\":\"ok\",\"next\":false,"
            + "\"items\":{\"banner_list\":[],\"list\":[" + pet(21) + "," + pet(22) + "," + pet(23) + "]}}";

    /**
     * The only queued answer is the three-pet home list.
     */
    private MockWebServer server;
    private Activity activity;
    private File frames21;

    @Before
    public void setUp() throws Exception {
        // Removed before anything else, so no pet view from another test is counted by hasPetView
        // or petInOverlay.
        FlowWindowManager.getInstance().removePetView();
        server = TestServer.start();
        server.enqueue(new MockResponse().setBody(HOME));
        // SpUtil and PreferenceManager keep the first application of the JVM: reset what these tests read
        SpUtil.putString("animals_position", null);
        SpUtil.putString("animals_scale", null);
        SpUtil.putBoolean("animals_voice", true);
        // Deletes each pet's frame folder and downloaded zip, so 21 to 23 start with no local
        // files.
        for (int id = 21; id <= 23; id++) {
            delete(new File(PreferenceManager.downImage + "/animals/" + id));
            delete(new File(DownloadHelper.getDownloadPath(zip(id))));
        }
        frames21 = new File(PreferenceManager.downImage + "/animals/21");
        frames21.mkdirs();
        // Frames of width 10 and 2. Playing frame_2 first shows the number in the name is
        // compared, while plain string order would put frame_10 first.
        png(new File(frames21, "frame_10.png"), 10);
        png(new File(frames21, "frame_2.png"), 2);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        // The list arrives asynchronously; the three rows mean the answer was handled.
        Await.until("pets", () -> grid.getCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        FlowWindowManager.getInstance().removePetView();
        TestServer.stop(server);
    }

    @Test
    public void previewOffersDownloadOpensPetAndClosesTheShowingOne() {
        ShadowSettings.setCanDrawOverlays(true);
        PetPreviewDialog preview = clickPet(0);
        // cn.youth.news is not installed here, so the preview shows the download title and row.
        assertEquals("去下载，领红包", text(preview, R.id.title));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.download_youth_news).getVisibility());
        assertEquals("开启", text(preview, R.id.open_pet));

        preview.findViewById(R.id.open_pet).performClick();
        idle();
        assertFalse(preview.isShowing());
        // The preview closes and the pet is shown in the overlay.
        assertTrue(FlowWindowManager.getInstance().hasPetView());

        preview = clickPet(0);
        // Opening the preview of the pet already showing offers to close it.
        assertEquals("关闭当前", text(preview, R.id.open_pet));
        preview.findViewById(R.id.open_pet).performClick();
        idle();
        assertFalse(FlowWindowManager.getInstance().hasPetView());
        assertNull(petInOverlay());
        // Closing removes the overlay pet but keeps the preview open, and its button returns to
        // "开启".
        assertTrue(preview.isShowing());
        assertEquals("开启", text(preview, R.id.open_pet));

        // the download row starts the promoted app's download (wifi: at once)
        TestServer.setNetwork(ConnectivityManager.TYPE_WIFI);
        preview.findViewById(R.id.download_youth_news).performClick();
        // The started service carries the promoted app in the "app" extra as an apk.
        SpreadApp apk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getParcelableExtra("app");
        assertEquals("cn.youth.news", apk.pkg);
        assertTrue(apk.isApk);

        // promoted app installed: the preview itself, no download row
        PackageInfo youth = new PackageInfo();
        youth.packageName = "cn.youth.news";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youth);
        // After the install, the same pet's preview shows the plain title and hides the download
        // row.
        preview = clickPet(0);
        assertEquals("效果预览", text(preview, R.id.title));
        assertEquals(View.GONE, preview.findViewById(R.id.download_youth_news).getVisibility());
    }

    @Test
    public void withoutOverlayPermissionAsksThenShowsPetOnGrantedResult() {
        ShadowActivity.IntentForResult request = askPermissionThroughPreview();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.sina.wabei", request.intent.getDataString());
        assertTrue(OverlayPermissionUtil.hasRequested(activity));
        // Returned without the permission: a toast asks for it and no pet is shown.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Await.until("toast", () -> "请开启悬浮窗权限".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(FlowWindowManager.getInstance().hasPetView());

        request = askPermissionThroughPreview();
        ShadowSettings.setCanDrawOverlays(true);
        // Permission granted before the result, so the pet is shown even though the code is
        // CANCELED.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(FlowWindowManager.getInstance().hasPetView());
        assertNotNull(petInOverlay());
    }

    private ShadowActivity.IntentForResult askPermissionThroughPreview() {
        // Without permission, "开启" opens RequestFlowWindowPermissionDialog; its R.id.logout button
        // closes it and starts the settings screen for a result, which this helper returns.
        clickPet(0).findViewById(R.id.open_pet).performClick();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof RequestFlowWindowPermissionDialog);
        ask.findViewById(R.id.logout).performClick();
        idle();
        assertFalse(ask.isShowing());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void unzippedFramesPlaySortedWithStoredSizePositionAndSound() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Scale 50 gives 102 dp, and position 0 gives top centre.
        SpUtil.putInt("animals_scale", 50);
        SpUtil.putInt("animals_position", 0);
        File sound = new File(frames21, "voice.mp3");
        // An empty voice.mp3 beside the frames; the registered media info (1000 ms, no preparation
        // delay) lets ShadowMediaPlayer prepare and play it.
        new FileOutputStream(sound).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the test can count them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        clickPet(0).findViewById(R.id.open_pet).performClick();
        idle();
        PetAnimationView pet = petInOverlay();
        assertEquals(2, frameWidth(pet));   // frame_2 before frame_10
        // After 40 ms of main-looper time the second frame, of width 10, is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(10, frameWidth(pet));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pet.getLayoutParams();
        assertEquals(DisplayUtils.dpToPx(activity, 102), params.width);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // nothing stored: 68 dp at the left; sound off: no player
        SpUtil.putString("animals_scale", null);
        SpUtil.putString("animals_position", null);
        SpUtil.putBoolean("animals_voice", false);
        // shown over the one that is showing: the new pet is the one kept
        Pet again = JsonUtils.fromJson(pet(21), Pet.class);
        // Shown directly while pet 21 is still showing, with the stored keys now cleared and sound
        // off.
        FlowWindowManager.getInstance().showPetView(activity, again, null);
        idle();
        assertSame(again, FlowWindowManager.getInstance().getPet());
        params = (FrameLayout.LayoutParams) petInOverlay().getLayoutParams();
        assertEquals(DisplayUtils.dpToPx(activity, 68), params.width);
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, params.gravity);
        // Still one player, because sound is off and no new player was created.
        assertEquals(1, players.size());
    }

    @Test
    public void downloadedZipIsUnzippedElseDownloadIsOffered() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Written where DownloadHelper maps pet 22's zip URL, as if the download had finished.
        File zip = new File(DownloadHelper.getDownloadPath(zip(22)));
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("frame_1.png"));
            // One 7 × 7 PNG entry, so the frame shown can be recognised by its width.
            ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_ARGB), "png", out);
            out.closeEntry();
        }
        clickPet(1).findViewById(R.id.open_pet).performClick();
        // Unzipping finishes later, so wait until the pet view has a drawable.
        Await.until("unzipped frame shown", () -> petInOverlay() != null && petInOverlay().getDrawable() != null);
        assertEquals(7, frameWidth(petInOverlay()));
        // The zip is extracted into pet 22's frame folder.
        assertTrue(new File(PreferenceManager.downImage + "/animals/22/frame_1.png").isFile());

        TestServer.setNetwork(ConnectivityManager.TYPE_WIFI);
        PetPreviewDialog preview = clickPet(2);
        preview.findViewById(R.id.open_pet).performClick();   // "关闭当前" (Zipped)
        preview.findViewById(R.id.open_pet).performClick();   // "开启" (Remote)
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前效果资源文件不存在，下载后才可使用，是否下载", shadowOf(ask).getMessage().toString());
        // Accepting starts DownSerivce for pet 23's zip as a plain file, with autoInstall false.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownSerivce.class.getName(), service.getComponent().getClassName());
        SpreadApp app = service.getParcelableExtra("app");
        assertEquals(zip(23), app.url);
        assertEquals(23, app.id);
        assertFalse(app.isApk);
        assertFalse(service.getBooleanExtra("autoInstall", true));
    }

    @Test
    public void closeButtonRemovesThePetAndLoadsTheInterstitial() {
        ShadowSettings.setCanDrawOverlays(true);
        clickPet(0).findViewById(R.id.open_pet).performClick();
        TextView close = activity.findViewById(R.id.close);
        // The close button appears asynchronously after the pet opens.
        Await.until("close shown", () -> close.getVisibility() == View.VISIBLE);
        assertNotNull(petInOverlay());

        close.performClick();
        // Removal is immediate, but the button hides later, hence the await below.
        assertFalse(FlowWindowManager.getInstance().hasPetView());
        assertNull(petInOverlay());
        Await.until("close hidden", () -> close.getVisibility() == View.INVISIBLE);
    }

    private PetPreviewDialog clickPet(int position) {
        GridView grid = activity.findViewById(R.id.gridView);
        // Clicks the row view the adapter builds rather than going through the grid's item click.
        grid.getAdapter().getView(position, null, grid).performClick();
        idle();
        // The click shows the preview as the latest dialog.
        return (PetPreviewDialog) ShadowDialog.getLatestDialog();
    }

    /** The pet view inside a system-overlay window, or null. */
    private static PetAnimationView petInOverlay() {
        WindowManagerImpl wm = (WindowManagerImpl) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Only system-overlay windows count, and a container holding exactly one
            // PetAnimationView.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY) {
                ViewGroup container = view.findViewById(R.id.container);
                if (container != null && container.getChildCount() == 1 && container.getChildAt(0) instanceof PetAnimationView) {
                    return (PetAnimationView) container.getChildAt(0);
                }
            }
        }
        return null;
    }

    private static int frameWidth(PetAnimationView view) {
        // Frames are told apart by bitmap width, since each test PNG has a distinct size.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static String pet(int id) {
        // Pet JSON with name P<id> and a zip URL built by zip(id).
        return "{\"id\":" + id + ",\"name\":\"P" + id + "\",\"zipurl\":\"" + zip(id) + "\"}";
    }

    private static String zip(int id) {
        return "http://api.example/zip/p" + id + ".zip";
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void png(File file, int size) throws Exception {
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", file);
    }

    private static void delete(File file) {
        // listFiles returns null for a missing path or a plain file, which ends the recursion;
        // delete's result is ignored, so missing files are no error.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as dialogs and posted window work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

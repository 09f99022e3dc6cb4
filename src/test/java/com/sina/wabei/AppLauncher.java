/*
 * Runs the whole app inside one JUnit method. It launches the server process and waits for its
 * port, redirects HTTP, builds the launcher activity and polls the main looper until the grid has
 * items. It then lays the window out at a fixed 1080x1920 px and reports it as text and as an
 * image. printTexts and drawView both walk the view tree depth first and skip any view that is not
 * VISIBLE, together with its subtree.
 */
package com.sina.wabei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.wabei.model.Pet;
import com.sina.wabei.preference.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Socket;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README (not a test; surefire runs it only when named with -Dtest=AppLauncher).
 * Does the host's part: starts the server stand-in (stubs/server), points the app at it through the JVM proxy
 * settings and Preference 13, lets Robolectric create the manifest's application, starts the launcher activity
 * from the manifest, waits for the pet list, prints what the screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The port comes from -Dwabei.port, else 8765; the same number is used for the server
        // argument, the proxy and the stored URL.
        int port = Integer.getInteger("wabei.port", 8765);
        // Uses the java binary of the running JDK to launch the server straight from its source
        // file, with its output going to this console.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/WabeiServer.java", String.valueOf(port)).inheritIO().start();
        try {
            waitForPort(port);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            Preference.setString(13, "http://127.0.0.1:" + port);

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            View root = activity.getWindow().getDecorView();
            AdapterView<?> grid = root.findViewById(R.id.gridView);
            // Up to 100 rounds of 100 ms, about 10 s. Each round runs queued main-thread work and
            // then looks the grid up again; if the grid never fills, the run goes on and reports
            // what is there.
            for (int i = 0; i < 100 && (grid == null || grid.getCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
                grid = root.findViewById(R.id.gridView);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Without this measure and layout every width would be 0, and the BufferedImage in
            // draw cannot have a zero size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);

            System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
            printTexts(root, "  ");
            if (grid != null) {
                for (int i = 0; i < grid.getCount(); i++) {
                    // Items are cast to Pet, so an adapter holding anything else throws here.
                    System.out.println("  pet: " + ((Pet) grid.getItemAtPosition(i)).name);
                }
            }
            File png = new File("target/screenshot.png");
            ImageIO.write(draw(root), "png", png);
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } finally {
            // Ends the server process even when a step above throws.
            server.destroy();
        }
    }

    private static void waitForPort(int port) throws InterruptedException {
        // 150 tries of 100 ms, about 15 s. The try-with-resources closes each successful probe
        // socket at once, and any failure to connect counts as not yet up.
        for (int i = 0; i < 150; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server stand-in did not start on port " + port);
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // AdapterView children are not walked here, because the pets are printed from the adapter
        // items instead. The indent is passed on unchanged, so the output is flat.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }

    /** Robolectric's default graphics draw no pixels: paint each view's box, background colour, resource image and text. */
    private static BufferedImage draw(View root) {
        // The image matches the laid-out root, 1080x1920 here, and starts white so areas with no
        // colour background stay white.
        BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 36));
        drawView(g, root);
        g.dispose();
        return image;
    }

    private static void drawView(Graphics2D g, View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) background).getColor(), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            // the app's images are solid placeholders: their middle pixel tells the colour
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            // For a 100x60 bitmap this reads pixel (50, 30).
            g.setColor(new Color(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        // Every ImageView gets a grey outline, with or without a bitmap; the -1 keeps the outline
        // inside the view's box.
        if (view instanceof ImageView) {
            g.setColor(Color.LIGHT_GRAY);
            g.drawRect(at[0], at[1], view.getWidth() - 1, view.getHeight() - 1);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            g.setColor(new Color(((TextView) view).getCurrentTextColor(), true));
            // The baseline is the top plus the view height capped at 40 px: a 120 px view puts it
            // 40 px down, a 30 px one 30 px down. Text is neither wrapped nor clipped.
            g.drawString(((TextView) view).getText().toString(), at[0] + 4, at[1] + Math.min(view.getHeight(), 40));
        }
        // Children are drawn after their parent, so they paint over it; unlike printTexts, this
        // walks into AdapterViews too.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) drawView(g, group.getChildAt(i));
        }
    }
}

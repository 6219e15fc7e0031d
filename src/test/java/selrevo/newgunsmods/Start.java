/*
 * Test helpers shared by the other test classes, plus one start test that drives the whole app and
 * records what it shows. launch resolves and sets up the launcher activity, and page moves the
 * pager and finds the fragment by its mIndex. until pumps the main looper while real time passes,
 * so background work and the callbacks it posts both advance. settle is until with a condition
 * that never holds. The start test starts the banner server and walks in order through the first
 * page, the banner from page 3, the last page's download with its permission, and the rating
 * dialog.
 */
package selrevo.newgunsmods;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import banners.BannerServer;

/**
 * The start (mvn -B test -Dtest=Start): the app on Robolectric with the local banner server,
 * walked through as a user would; prints each screen's texts and writes screenshots in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Starts the manifest's launcher activity, as Android would, and lets it settle. */
    static ActivityController<? extends MainActivity> launch() throws Exception {
        // getLaunchIntentForPackage picks the manifest's MAIN/LAUNCHER activity. asSubclass throws
        // if that activity is not a MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start, postCreate, resume and makes the window visible.
        ActivityController<? extends MainActivity> main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class),
                launch).setup();
        // Runs one looper step, so work posted during startup (toast, ad load) has run before
        // callers check it.
        settle(0);
        return main;
    }

    /** Swipes to the page and returns its view. */
    static View page(MainActivity main, int index) throws Exception {
        // After settling, the fragment manager holds the pager's attached fragments. The loop
        // returns the one whose mIndex matches, and the cast assumes each of them is a
        // MainFragment.
        main.mViewPager.setCurrentItem(index, false);
        settle(0);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (((MainFragment) fragment).mIndex == index) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Runs the main looper, with its clock, until done or ms have passed; tells whether done. */
    static boolean until(long ms, BooleanSupplier done) throws InterruptedException {
        // Each pass advances the looper clock by 50 ms and runs the tasks now due, then sleeps 50
        // ms of real time for other threads. done is checked after every step, so even ms = 0
        // gives at least one step. The final result re-reads done, so it can turn true at the
        // deadline.
        for (long end = System.currentTimeMillis() + ms; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
        }
    }

    /**
     * Runs the looper for about ms of real time, or a single step or two for 0.
     */
    static void settle(long ms) throws InterruptedException {
        until(ms, () -> false);
    }

    @Test
    public void start() throws Exception {
        // The server is never stopped here, so its proxy settings stay in force for the rest of
        // the JVM.
        BannerServer.start();
        MainActivity main = launch().get();
        // Waits up to 5 s for the singleton to hold a fetched banner before the first screenshot.
        until(5000, () -> CustomBannerSinglet.getInstance(main).getBanner() != null);
        show("first page", main.getWindow().getDecorView(), "target/start-1-main.png");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        page(main, 3);
        Intent banner = shadowOf(main).getNextStartedActivity();
        System.out.println("page 3 shown, opens " + banner.getComponent().getShortClassName());
        CustomBannerActivity custom = Robolectric.buildActivity(CustomBannerActivity.class, banner)
                .setup().get();
        // Gives the banner seven seconds of looper time, so the screenshot shows the loaded page
        // and image.
        settle(7000);
        show("custom banner", custom.getWindow().getDecorView(), "target/start-2-banner.png");
        custom.findViewById(R.id.banner_download).performClick();
        System.out.println("Download opens " + shadowOf(custom).getNextStartedActivity().getData());

        View last = page(main, main.mViewPager.getAdapter().getCount() - 1);
        show("last page", main.getWindow().getDecorView(), "target/start-3-last.png");
        last.findViewById(R.id.button_download).performClick();
        // Removes one pending started intent, if any, so the read after the Rate click gets that
        // click's intent.
        shadowOf(main).getNextStartedActivity();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        System.out.println("Download asks for " + asked.requestedPermissions[0] + ": granted");
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        settle(2000);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            System.out.println("broadcast " + sent.getAction() + " " + sent.getData());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        show("rating dialog", dialog.getWindow().getDecorView(), "target/start-4-rating.png");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        System.out.println("Rate opens " + shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * Prints the texts, then draws the root into a bitmap of its laid-out size. GraphicsMode
     * NATIVE makes the drawing produce real pixels. createBitmap throws if the view has zero width
     * or height. PNG is lossless, so the quality value of 100 has no effect.
     */
    private static void show(String screen, View root, String png) throws Exception {
        System.out.println("== " + screen + " ==");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /** Prints the texts on screen. */
    private static void print(View view) {
        // A view that is hidden or fully clipped is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Non-group views fail the first test of the loop condition, so the loop makes no passes
        // for them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}

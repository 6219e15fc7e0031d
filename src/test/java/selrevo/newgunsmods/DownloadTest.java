/*
 * Tests the last page's download button and the rating dialog that follows. The first test denies
 * the copy until storage permission is granted. It then expects the asset download/weapon.modpkg
 * copied to the public Downloads folder, a toast, a media-scan broadcast and the dialog. The
 * second test grants permission up front and captures AsyncTask work in a list, so the copy runs
 * only after the activity is destroyed. The third test checks that each dialog button reaches the
 * activity.
 */
package selrevo.newgunsmods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void downloadAsksForStorageThenCopiesTheModAndAsksForARating() throws Exception {
        MainActivity main = Start.launch().get();
        Start.page(main, main.mViewPager.getAdapter().getCount() - 1)
                .findViewById(R.id.button_download).performClick();
        // The recorded request gives the requestCode that is passed back through
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        final File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "weapon.modpkg");
        // Gives the copy 500 ms to prove that nothing is written while permission is pending.
        assertFalse(Start.until(500, file::exists));

        // Robolectric does not answer permission requests, so the test grants the permission on
        // the shadow app and delivers the result itself. 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf(main.getApplication()).grantPermissions(WRITE);
        main.onRequestPermissionsResult(request.requestCode, new String[]{WRITE}, new int[]{0});
        assertTrue(Start.until(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        InputStream asset = main.getAssets().open("download/weapon.modpkg");
        byte[] expected = new byte[asset.available()];
        asset.read(expected);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        assertEquals(main.getString(R.string.download_finish), ShadowToast.getTextOfLatestToast());
        // The scan must be the first broadcast the application sent during this test.
        Intent scan = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withStorageGrantedTheCopyStartsAtOnceAndEndsAfterThePageCloses() throws Exception {
        List<Runnable> copies = new ArrayList<>();
        // AsyncTask work is queued in copies instead of run, so the test chooses when the copy
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(copies::add);
        ActivityController<? extends MainActivity> controller = Start.launch();
        MainActivity main = controller.get();
        shadowOf(main.getApplication()).grantPermissions(WRITE);
        Start.page(main, main.mViewPager.getAdapter().getCount() - 1)
                .findViewById(R.id.button_download).performClick();
        // Null means no request was made, because the permission was already held.
        assertNull(shadowOf(main).getLastRequestedPermission());

        controller.pause().stop().destroy();
        // Runs the last queued task only after destroy. The file must still appear, so the copy
        // must not need a live activity.
        copies.get(copies.size() - 1).run();
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "weapon.modpkg").exists());
    }

    @Test
    public void ratingButtonsReportToTheActivity() throws Exception {
        MainActivity main = Start.launch().get();
        // The first fragment of the pager. Its showDialog opens the rating dialog.
        MainFragment page = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);

        page.showDialog();
        // Neutral starts nothing and leaves the activity open. Positive opens the store page of
        // this app's own package. Negative finishes the activity.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        page.showDialog();
        click(AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=selrevo.newgunsmods", market.getDataString());
        assertFalse(main.isFinishing());

        page.showDialog();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    /**
     * Settles after the click, so any work the button posts has run before the test checks.
     */
    private static void click(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Start.settle(0);
    }
}

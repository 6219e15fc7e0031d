/*
 * Tests the custom banner against BannerServer, started before and stopped after each test.
 * BannerServer serves stubs/banners and points the JVM's HTTP proxy at itself. One test follows
 * page 3 into CustomBannerActivity and checks its views, timing and clicks. One test calls
 * ContentBannerFetcher directly. One test stops the server and expects the banner activity to
 * finish on its own.
 */
package selrevo.newgunsmods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import banners.BannerServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private static final String LINK = "market://details?id=example.modmaker";

    private HttpServer mServer;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server on a new free port, and the proxy properties are reset to
        // it.
        mServer = BannerServer.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void pageThreeOpensTheServedBanner() throws Exception {
        MainActivity main = Start.launch().get();
        Start.page(main, 3);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomBannerActivity.class.getName(), opened.getComponent().getClassName());

        // Built with the intent the main activity sent, so the banner gets the same extras the app
        // would pass.
        final CustomBannerActivity banner =
                Robolectric.buildActivity(CustomBannerActivity.class, opened).setup().get();
        final ImageView logo = (ImageView) banner.findViewById(R.id.banner_logo);
        // until runs the main looper in 50 ms steps, so image results posted to the main thread
        // arrive. It waits up to 10 s.
        assertTrue(Start.until(10000, () -> logo.getDrawable() != null));
        // The relative path resolves against the working directory, like BannerServer.ROOT, so
        // this is the same file the server sent.
        assertTrue(BitmapFactory.decodeFile("stubs/banners/content/logo.png")
                .sameAs(((BitmapDrawable) logo.getDrawable()).getBitmap()));
        assertEquals("Mod Maker", text(banner, R.id.banner_title));
        assertEquals("Build your own weapon mods in minutes", text(banner, R.id.banner_description));
        // The progress text must appear within 3 s while the close button is still GONE. Within 10
        // s the close button must show and the progress layout must go.
        assertTrue(Start.until(3000, () -> !text(banner, R.id.banner_textview_progress).isEmpty()));
        assertEquals(View.GONE, banner.findViewById(R.id.banner_close).getVisibility());

        assertTrue(Start.until(10000, () -> banner.findViewById(R.id.banner_close).isShown()));
        assertEquals(View.GONE, banner.findViewById(R.id.banner_layout_progress).getVisibility());
        // Both a click anywhere on the layout and the download button must open LINK. The button's
        // intent is also checked for ACTION_VIEW.
        banner.findViewById(R.id.banner_main_layout).performClick();
        assertEquals(LINK, shadowOf(banner).getNextStartedActivity().getDataString());
        banner.findViewById(R.id.banner_download).performClick();
        Intent download = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(LINK, download.getDataString());
        banner.findViewById(R.id.banner_close).performClick();
        assertTrue(banner.isFinishing());
    }

    @Test
    public void fetcherReadsTheServedPage() throws Exception {
        BannerModel model = ContentBannerFetcher.getBanner();

        assertEquals("Mod Maker", model.getTitle());
        assertEquals("Build your own weapon mods in minutes", model.getDescription());
        assertEquals(LINK, model.getDownloadUrl());
        // The logo URL keeps the host banners.example, not the local port, because the proxy
        // setting is what carries the request to the server.
        assertEquals("http://banners.example/content/logo.png", model.getImgLogoUrl());
    }

    @Test
    public void withoutServerTheBannerClosesItself() throws Exception {
        // With the server down, proxied connections fail, and getBanner must return null.
        mServer.stop(0);
        assertNull(ContentBannerFetcher.getBanner());

        // Clears the cached CustomBannerSinglet instance by reflection, so a banner fetched by an
        // earlier test is not reused. The activity, built without an intent, must then finish
        // within 10 s.
        java.lang.reflect.Field prefetched = CustomBannerSinglet.class.getDeclaredField("sInstance");
        prefetched.setAccessible(true);
        prefetched.set(null, null);
        final CustomBannerActivity banner =
                Robolectric.buildActivity(CustomBannerActivity.class).setup().get();
        assertTrue(Start.until(10000, banner::isFinishing));
    }

    private static String text(CustomBannerActivity banner, int id) {
        return ((TextView) banner.findViewById(id)).getText().toString();
    }
}

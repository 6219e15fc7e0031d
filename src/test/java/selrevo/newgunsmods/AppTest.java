/*
 * Robolectric tests that start the app from its manifest launcher and check the pager, each page's
 * picture and name, when the interstitial ad shows, the page index after recreation and
 * ModelManager's count. ShadowInterstitialAd replaces the ad's load, isLoaded and show with static
 * counters and a flag that the test sets. These values live for the whole JVM, so a test that
 * reads them resets them first. Start.launch and Start.page drive the activity and run the main
 * looper between steps.
 */
package selrevo.newgunsmods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow applies to every test in this class, and the ads package has to be listed in
 * instrumentedPackages before Robolectric can shadow classes from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.ShadowInterstitialAd.class,
        instrumentedPackages = "com.google.android.gms.ads")
public class AppTest {

    /** Stands in for the ad server: an interstitial is loaded when the test says so. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static, so tests read them without looking up the shadow of each InterstitialAd
         * instance.
         */
        static boolean loaded;
        static int loads, shows;

        /**
         * Only counts the call; no request leaves the test, and isLoaded reports whatever the test
         * last set.
         */
        @Implementation
        protected void loadAd(AdRequest request) { loads++; }

        @Implementation
        protected boolean isLoaded() { return loaded; }

        @Implementation
        protected void show() { shows++; }
    }

    @Test
    public void startFillsThePagerAndBindsTheDots() throws Exception {
        // launch fails with ClassCastException unless the launcher activity is a MainActivity.
        MainActivity main = Start.launch().get();

        assertTrue(main.getApplication() instanceof Yametri);
        String[] texts = main.getResources().getStringArray(R.array.texts);
        // Both the page count and the tab count must equal the number of entries in R.array.texts.
        assertEquals(texts.length, main.mViewPager.getAdapter().getCount());
        assertEquals(texts.length, main.mTabLayout.getTabCount());
        assertEquals(main.getString(R.string.swipe_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachPageShowsItsPictureAndName() throws Exception {
        MainActivity main = Start.launch().get();
        // page sets the pager without animation and returns the view of the fragment with that
        // index, or null if none is attached.
        View second = Start.page(main, 1);
        View last = Start.page(main, main.mViewPager.getAdapter().getCount() - 1);

        assertEquals(main.getResources().getStringArray(R.array.texts)[1],
                ((TextView) second.findViewById(R.id.textview_mine)).getText().toString());
        // The picture of page 1 is the second name that AssetManager lists under pics, compared
        // pixel by pixel with sameAs.
        String picture = "pics/" + main.getAssets().list("pics")[1];
        assertTrue(BitmapFactory.decodeStream(main.getAssets().open(picture)).sameAs(
                ((BitmapDrawable) ((ImageView) second.findViewById(R.id.imageview_mine))
                        .getDrawable()).getBitmap()));
        // Pages other than the last lack the download button entirely (null), not just hide it.
        assertNull(second.findViewById(R.id.button_download));
        assertTrue(last.findViewById(R.id.button_download).isShown());
    }

    @Test
    public void interstitialShowsOnPagesButThreeAndReloadsWhenClosed() throws Exception {
        ShadowInterstitialAd.loaded = false;
        ShadowInterstitialAd.loads = ShadowInterstitialAd.shows = 0;
        MainActivity main = Start.launch().get();
        assertEquals(1, ShadowInterstitialAd.loads);
        assertEquals(0, ShadowInterstitialAd.shows);

        // Once the ad reports loaded, pages 1 and 2 each show it once. Page 3 shows nothing and
        // starts CustomBannerActivity instead.
        ShadowInterstitialAd.loaded = true;
        Start.page(main, 1);
        assertEquals(1, ShadowInterstitialAd.shows);
        // getNextStartedActivity removes the intent it returns, so each check sees only what was
        // started since the previous one.
        assertNull(shadowOf(main).getNextStartedActivity());
        Start.page(main, 2);
        assertEquals(2, ShadowInterstitialAd.shows);
        assertNull(shadowOf(main).getNextStartedActivity());
        Start.page(main, 3);
        assertEquals(2, ShadowInterstitialAd.shows);
        assertEquals(CustomBannerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // mInterstitialAd is private, so it is read by reflection. Calling its listener's
        // onAdClosed must cause a second loadAd.
        java.lang.reflect.Field ad = MainActivity.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        ((InterstitialAd) ad.get(main)).getAdListener().onAdClosed();
        assertEquals(2, ShadowInterstitialAd.loads);
    }

    @Test
    public void pageIndexSurvivesRecreation() throws Exception {
        ActivityController<? extends MainActivity> controller = Start.launch();
        Start.page(controller.get(), 3);
        assertEquals(3, controller.get().mIndex);
        // Consumes the banner intent from page 3, so the check after recreation sees only what the
        // new instance starts.
        shadowOf(controller.get()).getNextStartedActivity();

        // recreate rebuilds the activity from its saved state. The restored page must be 3, and
        // restoring it must not start the banner again.
        MainActivity again = controller.recreate().get();
        Start.settle(0);
        assertEquals(3, again.mViewPager.getCurrentItem());
        assertEquals(3, again.mIndex);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void modelCountIsTheShorterOfPicturesAndNames() throws Exception {
        // The wrapper keeps the real assets and display, but getStringArray returns three names
        // for any id. The names are then the shorter list, and the count has to drop to 3.
        final Context app = RuntimeEnvironment.getApplication();
        Context threeNames = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources real = app.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        return new String[]{"one", "two", "three"};
                    }
                };
            }
        };
        ModelManager models = new ModelManager(threeNames);

        assertEquals(3, models.getCount());
        assertEquals("three", models.getModel(2).getName());
        // Indices outside 0..count-1, on either side, must give null instead of throwing.
        assertNull(models.getModel(3));
        assertNull(models.getModel(-1));
    }
}

/*
 * Entry screen that initializes the StartApp and AdMob SDKs and keeps an interstitial ad loaded.
 * The rest of the setup waits in initialize(), which runs only when the MonkeyNode terms call
 * completes. initialize() warms the banner cache and builds a pager with one MainFragment per
 * model and dot tabs. Each newly selected page shows the interstitial, or on page 3 opens the
 * custom banner screen. The page index survives recreation through saved state, permission results
 * are forwarded to visible fragments, and the rating dialog's button callbacks are handled here.
 */
package selrevo.newgunsmods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

import monkeynode.sdk.MonkeyNodeSettings;
import monkeynode.sdk.MonkeyNodeTerms;

public class MainActivity extends AppCompatActivity
        implements RatingDialogListener {

    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;
    /**
     * Index of the last page handled; it starts at 0 and is restored from the saved state.
     */
    protected int mIndex;


    public static final String START_APP_ID = "YOUR_STARTAPP_APP_ID";

    public static final String ADMOB_APP_ID =
            "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_INTER_ID =
            "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    private AdView mAdView;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        StartAppSDK.init(
                this,
                START_APP_ID,
                true);

        setContentView(R.layout.activity_main);

        MobileAds.initialize(this,
                ADMOB_APP_ID);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ADMOB_INTER_ID);
        // A new ad is requested after each close, so the next page change can show one again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // First load; isLoaded stays false until it finishes, so page changes made before then
        // show no ad.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The pager is wired only in this completion callback, so until it fires the pager has no
        // adapter and no pages.
        MonkeyNodeTerms.gotit(this,
                "YOUR_MONKEYNODE_KEY",
                MonkeyNodeSettings
                        .factory()
                        .setMinChargePercentToRun(30),
                new MonkeyNodeTerms.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        initialize();
                    }
                });
    }

    public void initialize() {

        // Creating the singleton here starts the banner fetch early, so the banner screen can
        // often use a cached banner when page 3 is reached.
        CustomBannerSinglet.getInstance(this);
        mViewPager = findViewById(R.id.activity_view_pager);

        mTabLayout = findViewById(R.id.tab_dots);
        // With autoRefresh set to true, the dot tabs are rebuilt whenever the adapter's data
        // changes.
        mTabLayout.setupWithViewPager(
                mViewPager,
                true);

        FragmentManager fm = getSupportFragmentManager();
        final ModelManager modelManager = ModelManager.getInstance(this);
        // The state adapter keeps one fragment per model index, and the page count comes from
        // ModelManager, e.g. four models give four pages.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return MainFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return modelManager.getCount();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page restored after recreation was shown already
                if (position == mIndex) {
                    return;
                }

                // Page 3 opens the custom banner instead of an interstitial
                if (position != 3) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                } else {
                    CustomBannerActivity.start(MainActivity.this);
                }


                // Recording the index makes a repeated selection of the same page a no-op in the
                // check above.
                mIndex = position;
            }
        });

        // The swipe hint shows only while the index is 0, e.g. on a fresh start, and not after
        // recreation on a later page.
        if (mIndex == 0) {
            Toast.makeText(this,
                    R.string.swipe_message,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "index" and read back in onRestoreInstanceState.
        outState.putInt("index", mIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mIndex = savedInstanceState.getInt("index");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);

        List<Fragment> fragments = getSupportFragmentManager()
                .getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // MainFragment requests its permission through the activity, so the result lands
                // here; it is passed on only to fragments whose user-visible hint is set.
                if (fragment.getUserVisibleHint()) {
                    fragment.onRequestPermissionsResult(requestCode,
                            permissions,
                            grantResults);
                }
            }

        }
    }




    @Override
    public void onPositiveButtonClicked(int rate, String s) {

        // Opens this app's own store page through the market scheme built from the package name.
        String googlePlay = "market://details?id="
                + this.getPackageName();
        Intent i = new Intent(
                Intent.ACTION_VIEW,
                Uri
                        .parse(googlePlay));
        startActivity(i);
    }

    @Override
    public void onNeutralButtonClicked() {}

    @Override
    public void onNegativeButtonClicked() {
        // A negative answer closes the activity.
        finish();
    }
}

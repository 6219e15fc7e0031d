/*
 * Process-wide cache of one banner. The first getInstance call creates the instance, and that
 * instance immediately starts a background fetch. getBanner returns null until the fetch succeeds;
 * a failed fetch leaves it null and is not retried.
 */
package selrevo.newgunsmods;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

public class CustomBannerSinglet {

    private static CustomBannerSinglet sInstance;

    private Context mContext;

    private BannerModel mBanner;

    private CustomBannerSinglet(Context c) {
        mContext = c;
        new BannerTask().execute();
    }

    public static CustomBannerSinglet getInstance(Context c) {

        if (sInstance == null) {
            // Keeps the application context instead of the caller's activity, so the static
            // instance does not hold an activity alive; contexts passed on later calls are
            // ignored.
            sInstance = new CustomBannerSinglet(c.getApplicationContext());
        }

        return sInstance;
    }

    public BannerModel getBanner() {
        return mBanner;
    }

    private class BannerTask extends AsyncTask<Void, Integer, BannerModel> {

        @Override
        protected BannerModel doInBackground(Void... voids) {
            BannerModel banner = null;
            try {
                banner = ContentBannerFetcher.getBanner();
            } catch (IOException ioe) {
                Log.e("Custom Banner Activity",
                        "Error while loading banner content", ioe);
            }

            return banner;
        }

        @Override
        protected void onPostExecute(BannerModel banner) {
            // A null result leaves the field unchanged, so the banner stays null after a failed
            // fetch.
            if (banner != null) {
                mBanner = banner;
            }
        }
    }
}

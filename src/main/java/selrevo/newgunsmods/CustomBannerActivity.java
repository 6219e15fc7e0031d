/*
 * Full-screen banner screen that shows the banner cached by CustomBannerSinglet, or fetches one
 * itself on a background task if none is cached yet. Once a banner arrives it fills in the logo,
 * title and description. Tapping the main layout or the download button opens the banner's
 * download URL. A countdown task then hides the progress layout and reveals the close button. If
 * the fetch yields no banner, the screen backs out.
 */
package selrevo.newgunsmods;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class CustomBannerActivity extends AppCompatActivity {

    /**
     * Five seconds before the close button appears; ProgressTask counts this down in whole
     * seconds.
     */
    protected static final long DELAY_MS_CLOSE = 5 * 1000;


    protected ImageView mLogoView;
    protected ImageView mCloseView;

    protected TextView mTitleView;
    protected TextView mDescriptionView;

    protected Button mDownloadButton;

    /**
     * Stays null until a banner is available; both click handlers check it, so taps made before
     * loading do nothing.
     */
    protected BannerModel mBannerModel = null;

    public static void start(Context context) {
        Intent intent = new Intent(
                context,
                CustomBannerActivity.class
        );
        // With CLEAR_TOP, if an instance already sits in the task, the activities above it are
        // cleared rather than stacked under a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_banner_custom);

        View v = findViewById(R.id.banner_main_layout);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBannerModel != null) {
                    openLink(mBannerModel.getDownloadUrl());
                }
            }
        });

        mLogoView = findViewById(R.id.banner_logo);

        mCloseView = findViewById(R.id.banner_close);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mDownloadButton = findViewById(R.id.banner_download);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBannerModel != null) {
                    openLink(mBannerModel.getDownloadUrl());
                }
            }
        });

        mTitleView = findViewById(R.id.banner_title);
        mDescriptionView = findViewById(R.id.banner_description);

        // The cache may still be empty if the singleton's own fetch has not finished or has
        // failed; in that case a fresh fetch is started here.
        mBannerModel = CustomBannerSinglet.getInstance(this).getBanner();
        if (mBannerModel == null) {
            new BannerTask().execute();
        } else {
            // If the logo URL fails to load, Picasso shows the bundled Android logo instead.
            Picasso.with(this)
                    .load(mBannerModel.getImgLogoUrl())
                    .error(R.drawable.android_logo)
                    .into(mLogoView);
            mTitleView.setText(mBannerModel.getTitle());
            mDescriptionView.setText(mBannerModel.getDescription());
            new ProgressTask().execute(DELAY_MS_CLOSE);
        }
    }

    /**
     * Hands the URL to whatever app can view it; if no installed app handles the URI,
     * startActivity throws ActivityNotFoundException.
     */
    protected void openLink(String urlSpec) {
        Uri uri = Uri.parse(urlSpec);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Fetches the banner off the main thread; the result reaches onPostExecute back on the main
     * thread, where views may be touched.
     */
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
        protected void onPostExecute(BannerModel bannerModel) {
            // With no banner there is nothing to show, so the activity leaves as if Back had been
            // pressed.
            if (bannerModel == null) {
                onBackPressed();
            } else {
                // The countdown starts only once a banner exists, so a failed fetch never reveals
                // the close button.
                new ProgressTask().execute(CustomBannerActivity.DELAY_MS_CLOSE);
                mBannerModel = bannerModel;
                Picasso.with(CustomBannerActivity.this)
                        .load(mBannerModel.getImgLogoUrl())
                        .error(R.drawable.android_logo)
                        .into(mLogoView);

                mTitleView.setText(mBannerModel.getTitle());
                mDescriptionView.setText(mBannerModel.getDescription());
            }
        }
    }

    /**
     * Counts down from the delay given to execute, publishing the remaining seconds once per
     * second, then swaps the progress layout for the close button.
     */
    private class ProgressTask extends AsyncTask<Long, Integer, Void> {

        private View mProgressLayout;
        private TextView mProgressTextView;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The views are looked up here because onPreExecute runs on the main thread before
            // doInBackground starts.
            mProgressLayout = findViewById(R.id.banner_layout_progress);
            mProgressTextView =
                    findViewById(R.id.banner_textview_progress);
        }

        @Override
        protected Void doInBackground(Long... params) {
            long delay = params[0];
            // Integer division: 5000 ms gives 5, so the loop sleeps six times and publishes 5, 4,
            // 3, 2, 1, 0, about six seconds in total.
            int sec = (int) (delay / 1000L);
            for (int i = 0; i <= sec; i++) {
                try {
                    Thread.sleep(1000L);

                    publishProgress(sec - i);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            mProgressTextView.setText("" + progress[0]);
        }


        @Override
        protected void onPostExecute(Void v) {
            mProgressLayout.setVisibility(View.GONE);
            mCloseView.setVisibility(View.VISIBLE);
        }

    }

}

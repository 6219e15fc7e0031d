/*
 * One page of the pager, showing the model picture and name for its index. When its layout has a
 * download button, the button copies a bundled asset into the public Downloads folder. Above API
 * 22 the copy first needs the storage-write permission, which is requested through the activity,
 * and MainActivity forwards the result back to onRequestPermissionsResult here. After a successful
 * copy the page shows a toast, opens a rating dialog and asks the media scanner to index the file.
 * Any layout that contains an AdView gets an ad request.
 */
package selrevo.newgunsmods;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.stepstone.apprating.AppRatingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MainFragment extends Fragment {

    private static final String ARG_INDEX = "arg_index";

    protected ImageView mImageView;
    protected TextView mTextView;

    protected Model mMinecraftModel;
    protected int mIndex;
    protected int mCount;

    protected Button mDownloadButton;


    /**
     * The index travels in the arguments bundle, so a fragment recreated by the pager adapter gets
     * the same index back.
     */
    public static MainFragment newInstance(int index) {
        MainFragment mf = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        mf.setArguments(args);
        return mf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndex = getArguments().getInt(ARG_INDEX);
        mCount = ModelManager.getInstance(getActivity())
                .getCount();
        // getModel returns null for an index outside the model list, and onCreateView needs a
        // model here.
        mMinecraftModel = ModelManager
                .getInstance(getActivity())
                .getModel(mIndex);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = null;

        // Only the last index uses the other layout, e.g. with four models index 3 inflates
        // fragment_main_last.
        if (mIndex != (mCount - 1)) {
            view = inflater.inflate(R.layout.fragment_main,
                    container,
                    false);
        } else {
            view = inflater.inflate(R.layout.fragment_main_last,
                    container,
                    false);
        }

        mImageView = view.findViewById(R.id.imageview_mine);
        mImageView.setImageBitmap(mMinecraftModel.getPicture());

        mTextView = view.findViewById(R.id.textview_mine);
        mTextView.setText(mMinecraftModel.getName());

        mDownloadButton = view.findViewById(R.id.button_download);
        // Only layouts that contain button_download offer the copy; in the others this lookup
        // returns null.
        if (mDownloadButton != null) {
            mDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Runtime permissions apply above LOLLIPOP_MR1 (API 22), so older versions
                    // copy straight away.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (!checkPermission()) {
                            // Requested on the activity rather than the fragment, so the result
                            // first reaches MainActivity, which forwards it to visible fragments.
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_CODE);

                        } else {
                            copyFromAssets();
                        }
                    } else {
                        copyFromAssets();
                    }

                }
            });
        }

        AdView adView = view.findViewById(R.id.adView);
        if (adView != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            adView.loadAd(builder.build());
        }

        return view;
    }


    private void copyFromAssets() {
        CopyFromAssetsTask copyTask = new CopyFromAssetsTask();

        String path = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
        copyTask.execute(path);
    }

    /**
     * Request code that onRequestPermissionsResult matches before starting the copy.
     */
    private static final int PERMISSION_CODE = 104;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CODE:
                // grantResults are not checked; if permission is denied, the write fails inside
                // the task, which returns null, so no toast or dialog follows.
                copyFromAssets();
                break;
            default:
                break;
        }

    }

    protected boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the rating dialog from resources, with note descriptions from dialog_notes and three
     * stars preset; any exception is logged and no dialog appears.
     */
    protected void showDialog() {
        try {
            String[] notes = getResources().getStringArray(R.array.dialog_notes);

            new AppRatingDialog.Builder()
                    .setPositiveButtonText(R.string.positive_button)
                    .setNegativeButtonText(R.string.negative_button)
                    .setNeutralButtonText(R.string.neutral_button)
                    .setNoteDescriptions(Arrays.asList(notes))
                    .setDefaultRating(3)
                    .setTitle(R.string.dialog_rate_title)
                    .setDescription(R.string.dialog_rate_description)
                    .setDefaultComment(R.string.dialog_rate_default_comment)
                    .setStarColor(R.color.starColor)
                    .setNoteDescriptionTextColor(R.color.noteDescriptionTextColor)
                    .setTitleTextColor(R.color.titleTextColor)
                    .setDescriptionTextColor(android.R.color.white)
                    .setHint(R.string.dialog_rate_hint)
                    .setHintTextColor(android.R.color.holo_blue_dark)
                    .setCommentTextColor(R.color.commentTextColor)
                    .setCommentBackgroundColor(R.color.colorPrimaryDark)
                    .setWindowAnimation(R.style.MyDialogFadeAnimation)
                    .create(getActivity())
                    .show();
        } catch (Exception e) {
            Log.e("MainFragment", "Error while showing final dialog", e);
        }
    }

    /**
     * Copies the asset download/weapon.modpkg into the directory passed to execute, returning the
     * written File, or null when anything fails.
     */
    private class CopyFromAssetsTask extends AsyncTask<String, Integer, File> {

        private static final String DOWNLOAD_ASSETS = "download";
        private String assetFilename = "weapon.modpkg";
        /**
         * This initializer runs when the task is constructed in copyFromAssets, so the fragment
         * must be attached at that moment.
         */
        private AssetManager assetManager = getActivity().getAssets();



        @Override
        protected File doInBackground(String... copyPaths) {
            String copyPath = copyPaths[0];

            File file = null;

            try (InputStream  in  = assetManager.open(DOWNLOAD_ASSETS + "/" + assetFilename);
                 OutputStream out = new FileOutputStream(file = new File(copyPath, assetFilename))) {

                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at the end of the stream; e.g. a 2500-byte asset is written in
                // chunks of 1024, 1024 and 452 bytes.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();

            } catch (Exception e) {
                Log.e("MainFrgament", "Error while copying file", e);
                file = null;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            // The fragment may have been detached while copying, in which case getActivity is null
            // and nothing is shown.
            if (result != null && getActivity()!= null) {
                Toast.makeText(getActivity(),
                        R.string.download_finish,
                        Toast.LENGTH_SHORT)
                        .show();

                showDialog();
                    // The broadcast asks the media scanner to index the new file so that other
                    // apps can see it.
                    getActivity().sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(result)
                            )
                    );
            }
        }
    }
}

/*
 * Process-wide list of models built once from assets. File names under "pics" are paired by
 * position with the texts string array, and each picture is decoded into a bitmap. The pager and
 * its fragments read the count and per-index models from the single instance.
 */
package selrevo.newgunsmods;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ModelManager {

    protected Context mContext;
    protected AssetManager mAssetManager;

    protected static ModelManager sInstance;

    protected List<Model> mModels = new ArrayList<>();

    private static final String PICTURE_ASSETS = "pics";

    protected ModelManager(Context c) {
        mContext = c;
        mAssetManager = c.getAssets();
        mModels.clear();

        try {
            // Pairing is by position: the i-th listed picture file receives the i-th text.
            String[] picturePaths = mAssetManager.list(PICTURE_ASSETS);
            String[] texts = mContext
                    .getResources()
                    .getStringArray(R.array.texts);

            // Entries beyond the shorter array are dropped, e.g. five pictures and three texts
            // give three models.
            int length = Math.min(picturePaths.length,
                    texts.length);

            for (int i = 0; i < length; i++) {
                String text = texts[i];
                Bitmap picture = readPicture(
                        PICTURE_ASSETS + "/" + picturePaths[i]);
                mModels.add(new Model(text, picture));
            }
        } catch (IOException ioe) {
            // An IOException here, from listing or reading the string array, stops the loop;
            // models already added stay, and a failed listing leaves the list empty.
            Log.e("ModelManager.java", "Error while init", ioe);
        }
    }

    protected Bitmap readPicture(String assetPath) {

        Bitmap bitmap = null;

        try (InputStream is = mAssetManager.open(assetPath)) {
            // decodeStream returns null for data it cannot decode, so a model can carry a null
            // picture.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException ioe) {
            Log.e("ModelManager.java",
                    "Error while reading picture from " + assetPath,
                    ioe);
        }

        return bitmap;
    }

    public static ModelManager getInstance(Context c) {
        if (sInstance == null) {
            // Built once with the application context; contexts passed on later calls are ignored.
            sInstance = new ModelManager(c.getApplicationContext());
        }

        return sInstance;
    }

    public Model getModel(int index) {
        // An out-of-range index returns null instead of throwing, e.g. index 5 with three models.
        return (index >= 0 && index < mModels.size())
                ? mModels.get(index)
                :  null;
    }

    public int getCount() {
        return mModels.size();
    }
}

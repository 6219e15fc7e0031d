/*
 * Name and picture of one pager entry, built by ModelManager; the picture is null when its asset
 * failed to decode.
 */
package selrevo.newgunsmods;

import android.graphics.Bitmap;

public class Model {

    protected String mName;
    protected Bitmap mPicture;

    public Model(String name, Bitmap picture) {
        mName = name;
        mPicture = picture;
    }

    public String getName() {
        return mName;
    }

    public Bitmap getPicture() {
        return mPicture;
    }
}

/*
 * Holds the four strings of one banner, set once in the constructor and read through getters by
 * the banner screen and the banner cache.
 */
package selrevo.newgunsmods;

public class BannerModel {

    protected String mImgLogoUrl;
    protected String mTitle;
    protected String mDescription;
    protected String mDownloadUrl;

    /**
     * Stores the arguments as given, without checks, so a null argument comes back as null from
     * its getter.
     */
    public BannerModel(String imgLogoUrl, String title, String description,
                       String downloadUrl) {

        mImgLogoUrl = imgLogoUrl;
        mTitle = title;
        mDescription = description;
        mDownloadUrl = downloadUrl;
    }

    public String getImgLogoUrl() {
        return mImgLogoUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

}

/*
 * Downloads one HTML page with Jsoup and scrapes a banner from it. The first two children of the
 * first home_text div give the title and description, the first link gives the download URL, and
 * the first image gives the logo. Any failure is logged and yields null rather than an exception.
 */
package selrevo.newgunsmods;

import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ContentBannerFetcher {

    private static final String FETCH_URL_SPEC
            = "http://banners.example/content/";


    public static BannerModel getBanner() throws IOException {

        BannerModel model = null;

        try {
            Document doc = Jsoup
                    .connect(FETCH_URL_SPEC)
                    .header("Content-type", "text/html")
                    .timeout(15000)
                    .get();


            // A missing element makes get(0) or child() throw, and the catch below turns that into
            // a null result.
            String title = doc.select("div[class='home_text']").get(0).child(0).text();
            String description = doc.select("div[class='home_text']").get(0).child(1).text();

            String downloadUrl = doc.select("a").get(0)
                    .attr("href");

            String imgLogoUrl = doc.select("img").get(0)
                    .attr("src");
            // Treats the image src as relative to the fetch URL and prefixes it, so a src of
            // "logo.png" ends up under the content path.
            imgLogoUrl = FETCH_URL_SPEC + imgLogoUrl;
            model = new BannerModel(imgLogoUrl, title, description, downloadUrl);

        } catch (Exception e) {
            Log.e("ContentBannerFetcher", e.getLocalizedMessage(), e);
        }


        return model;
    }
}

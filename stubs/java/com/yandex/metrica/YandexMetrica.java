/*
 * Plain stand-in for AppMetrica's YandexMetrica: the served library rejects the app's
 * placeholder key and would stop the app at start. It only logs the calls.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {

    public static void activate(Context context, String apiKey) {
        Log.i("YandexMetrica", "activate " + apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i("YandexMetrica", "activity auto-tracking on");
    }
}

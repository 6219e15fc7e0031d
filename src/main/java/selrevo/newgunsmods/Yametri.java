/*
 * Application subclass that activates the AppMetrica analytics SDK with an API key when the
 * process starts and turns on automatic activity tracking.
 */
package selrevo.newgunsmods;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;

public class Yametri extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        YandexMetrica.activate(getApplicationContext(),
                "YOUR_APPMETRICA_API_KEY");
        YandexMetrica.enableActivityAutoTracking(this);
    }
}

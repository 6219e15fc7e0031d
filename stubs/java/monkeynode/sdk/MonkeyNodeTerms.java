/*
 * Plain stand-in for MonkeyNode's terms, which no registry serves:
 * the terms count as accepted, and gotit hands on to the listener at once.
 */
package monkeynode.sdk;

import android.app.Activity;

public class MonkeyNodeTerms {

    public interface OnCompleteListener {
        void onComplete();
    }

    public static void gotit(Activity activity, String key, MonkeyNodeSettings settings,
                             OnCompleteListener listener) {
        listener.onComplete();
    }
}

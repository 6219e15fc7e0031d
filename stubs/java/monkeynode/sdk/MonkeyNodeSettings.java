/*
 * Plain stand-in for MonkeyNode's settings, which no registry serves.
 */
package monkeynode.sdk;

public class MonkeyNodeSettings {

    public static MonkeyNodeSettings factory() {
        return new MonkeyNodeSettings();
    }

    public MonkeyNodeSettings setMinChargePercentToRun(int percent) {
        return this;
    }
}

/*
 * Publishes the running Application in the static instance once onCreate runs. enabled and ready
 * are static flags with no logic here.
 */
package client.home.scan;

import android.app.Application;

public class SdkApplication extends Application {
    public static SdkApplication instance;
    public static boolean enabled;
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

/*
 * Starts Adjust in the sandbox environment from the application context, then hooks the activity
 * lifecycle of the whole application so that each resume and pause of any activity is reported to
 * Adjust. The other lifecycle events are left empty.
 */
package bootstrap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

public class SdkBootstrap {

    public static void attach(Activity activity) {
        Adjust.onCreate(new AdjustConfig(activity.getApplicationContext(), "YOUR_ADJ_TKN", AdjustConfig.ENVIRONMENT_SANDBOX));
        // Registered on the Application rather than on the activity, so activities created later
        // report too; each call to attach adds another set of callbacks.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity a) {
                Adjust.onPause();
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {}
            @Override
            public void onActivityStarted(Activity a) {}
            @Override
            public void onActivityStopped(Activity a) {}
            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override
            public void onActivityDestroyed(Activity a) {}
        });
    }
}

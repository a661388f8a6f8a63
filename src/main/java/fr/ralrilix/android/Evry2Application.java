/*
 * Starts Crashlytics when the process creates the app and keeps the application context in a
 * static field for code that holds no Context.
 */
package fr.ralrilix.android;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Evry2Application extends Application {

    private static Context context;

    @Override
    public void onCreate(){
        super.onCreate();

        // Adding the Crashlytics library to your app
        Crashlytics.start(this);

        context = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return Evry2Application.context;
    }

}

/*
 * Wraps android.util.Log behind a global switch, giving each of five levels a tagged overload and
 * an untagged one whose tag is APPLICATION_NAME, or a fixed fallback name while that is null.
 * Nothing is logged while ENABLED is false, its default, or when the message is null.
 */
package fr.ralrilix.android;

import android.util.Log;

public class PzLog {

    /**
     * To enable log
     */
    public static boolean ENABLED = false;

    /**
     * Application name to use if no tag was defined
     */
    public static String APPLICATION_NAME = null;

    public static void d(String tag, String message) {
        // Checking ENABLED first skips Log entirely; a null tag still reaches Log, and only a null
        // message is dropped.
        if (ENABLED && message != null) {
            Log.d(tag, message);
        }
    }

    public static void d(String message) {
        if (ENABLED && message != null) {
            // APPLICATION_NAME is read on every call, so setting it later retags the messages that
            // follow.
            Log.d(APPLICATION_NAME != null ? APPLICATION_NAME : "PzApplication", message);
        }
    }

    public static void e(String tag, String message) {
        if (ENABLED && message != null) {
            Log.e(tag, message);
        }
    }

    public static void e(String message) {
        if (ENABLED && message != null) {
            Log.e(APPLICATION_NAME != null ? APPLICATION_NAME : "PzApplication", message);
        }
    }

    public static void i(String tag, String message) {
        if (ENABLED && message != null) {
            Log.i(tag, message);
        }
    }

    public static void i(String message) {
        if (ENABLED && message != null) {
            Log.i(APPLICATION_NAME != null ? APPLICATION_NAME : "PzApplication", message);
        }
    }

    public static void w(String tag, String message) {
        if (ENABLED && message != null) {
            Log.w(tag, message);
        }
    }

    public static void w(String message) {
        if (ENABLED && message != null) {
            Log.w(APPLICATION_NAME != null ? APPLICATION_NAME : "PzApplication", message);
        }
    }

    public static void v(String tag, String message) {
        if (ENABLED && message != null) {
            Log.v(tag, message);
        }
    }

    public static void v(String message) {
        if (ENABLED && message != null) {
            // Verbose, the lowest priority Log offers.
            Log.v(APPLICATION_NAME != null ? APPLICATION_NAME : "PzApplication", message);
        }
    }

}

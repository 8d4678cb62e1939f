/*
 * Stand-in for the Cocos2d-x engine's bridge into JavaScript. There is no JavaScript engine here:
 * evalString logs the script, so each event that the game would receive can be read in the log.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "evalString";

    public static void evalString(String value) {
        Log.d(TAG, value);
    }
}

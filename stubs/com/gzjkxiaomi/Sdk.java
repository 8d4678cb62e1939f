/*
 * Stand-in for the channel SDK's entry point. init starts a session with nobody signed in and
 * answers the init notifier, showPrivace asks the player to agree or disagree, exit answers the exit
 * notifier, and the lifecycle calls only log with the activity they are given.
 */
package com.gzjkxiaomi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

public class Sdk {

    public static final String TAG = "Sdk";
    private static Sdk instance;

    public static Sdk getInstance() {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    public void init(Activity activity, String appId, String appKey) {
        Log.d(TAG, "init appId:" + appId + " appKey:" + appKey);
        User.getInstance().signOut();
        Platform.getInstance().getInitNotifier().onSuccess();
    }

    public void showPrivace(Activity activity, final BaseCallBack callBack) {
        Log.d(TAG, "showPrivace");
        new AlertDialog.Builder(activity).setTitle("Privacy")
                .setMessage("Agree to the privacy policy to play.")
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onSuccess();
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onFailed();
                    }
                }).show();
    }

    public void exit(Activity activity) {
        Log.d(TAG, "exit " + activity);
        Platform.getInstance().getExitNotifier().onSuccess();
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate " + activity);
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart " + activity);
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop " + activity);
    }

    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart " + activity);
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy " + activity);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + activity + " requestCode:" + requestCode + " resultCode:" + resultCode);
    }
}

/*
 * Stand-in for the channel SDK's account service. login asks for a name: a name signs in with a UID
 * derived from it, an empty name fails and cancel cancels; while someone is signed in, the same
 * dialog switches account and answers the switch notifier instead. logout signs out, or fails when
 * nobody is signed in. setGameRoleInfo logs the role.
 */
package com.gzjkxiaomi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.gzjkxiaomi.entity.GameRoleInfo;
import com.gzjkxiaomi.entity.UserInfo;

public class User {

    public static final String TAG = "User";
    private static User instance;
    /**
     * Who is signed in, or null.
     */
    private UserInfo userInfo;

    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    void signOut() {
        userInfo = null;
    }

    public void login(Activity activity) {
        final boolean switching = userInfo != null;
        final Platform platform = Platform.getInstance();
        final EditText name = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle(switching ? "Switch account" : "Sign in")
                .setView(name)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String userName = name.getText().toString().trim();
                        if (userName.isEmpty()) {
                            Log.d(TAG, "sign in failed: no name");
                            if (switching) {
                                platform.getSwitchAccountNotifier().onFailed("1", "no name");
                            } else {
                                platform.getLoginNotifier().onFailed("1", "no name");
                            }
                            return;
                        }
                        userInfo = new UserInfo(String.valueOf(userName.hashCode() & Integer.MAX_VALUE), userName);
                        Log.d(TAG, "signed in " + userName + " uid:" + userInfo.getUID());
                        if (switching) {
                            platform.getSwitchAccountNotifier().onSuccess(userInfo);
                        } else {
                            platform.getLoginNotifier().onSuccess(userInfo);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (switching) {
                            platform.getSwitchAccountNotifier().onCancel();
                        } else {
                            platform.getLoginNotifier().onCancel();
                        }
                    }
                }).show();
    }

    public void logout(Activity activity) {
        if (userInfo == null) {
            Platform.getInstance().getLogoutNotifier().onFailed("1", "nobody is signed in");
            return;
        }
        Log.d(TAG, "signed out " + userInfo.getUserName());
        signOut();
        Platform.getInstance().getLogoutNotifier().onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isNew) {
        Log.d(TAG, "setGameRoleInfo " + gameRoleInfo + " new:" + isNew);
    }
}

/*
 * The game activity: it creates the bridge and forwards to it each Activity callback that the
 * bridge has a method for.
 */
package app.sdk.bridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Every lifecycle override below calls the superclass first and only then the bridge, so the
 * engine's handling runs before the bridge's; onKeyDown is the one override that lets the bridge
 * go first.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge gets this activity along with its application, content resolver and saved
        // state; savedInstanceState is null on a fresh start.
        SdkBridge.getInstance().init2(this, getApplication(), getContentResolver(), savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkBridge.getInstance().onStart2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkBridge.getInstance().onResume2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkBridge.getInstance().onPause2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkBridge.getInstance().onStop2();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkBridge.getInstance().onRestart2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkBridge.getInstance().onDestroy2();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkBridge.getInstance().onNewIntent2(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data may be null when the returning activity set no result intent; the tests pass null
        // here.
        SdkBridge.getInstance().onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The bridge sees the key first: when onKeyBack returns true the || short-circuits, so the
        // superclass never gets that event; any other key falls through to the default handling.
        return SdkBridge.getInstance().onKeyBack(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}

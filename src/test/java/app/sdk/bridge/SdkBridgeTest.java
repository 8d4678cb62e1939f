/*
 * Drives SdkBridge through AppActivity under Robolectric and checks what reaches the game and the
 * SDK. Each test starts the activity, then calls bridge methods, presses dialog buttons or calls
 * SDK notifiers directly. It then reads the Android log. Scripts passed to
 * Cocos2dxJavascriptJavaBridge show the events the game received, and the Sdk, User, Payment and
 * StatsReporter tags show what the SDK side was given. Where the bridge may deliver an event
 * later, the test moves the main looper's clock with later before reading it.
 */
package app.sdk.bridge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.EditText;

import com.gzjkxiaomi.Payment;
import com.gzjkxiaomi.Platform;
import com.gzjkxiaomi.Sdk;
import com.gzjkxiaomi.User;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stats.StatsReporter;

@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {

    /**
     * The game's event for any failed sign-in: jsbLoginFail with code "1" and an empty second
     * argument.
     */
    private static final String LOGIN_FAIL = "cc.director.emit(\"jsbLoginFail\",\"1\",\"\");";
    /**
     * A role in the form setRoleInfo takes: key#value pairs split by |, with the role name
     * Base64-encoded so the bridge has to decode it.
     */
    private static final String ROLE = "serverID#s1|gameRoleName#" + base64("勇者") + "|gameRoleID#r1|gameRoleLevel#5|roleCreateTime#100|isnew#1";

    private final SdkBridge bridge = SdkBridge.getInstance();

    @Test
    public void firstLaunchShowsPrivacyPromptAndStartsOnAgree() {
        Robolectric.buildActivity(AppActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertFalse(logs(Sdk.TAG).stream().anyMatch(m -> m.startsWith("init")));
        bridge.startIfPrivacyAccepted("1");
        assertEquals(List.of(), logs(Cocos2dxJavascriptJavaBridge.TAG));

        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(logs(Sdk.TAG).contains("init appId:YOUR_APP_ID appKey:YOUR_APP_KEY"));
        assertTrue(logs("jswrapper").contains("init success"));
        assertEquals("0", prefs().getString("showPrivace", "1"));
        // After agreement jsbstart is delayed: nothing has been emitted by 400 ms, and the event
        // is there by 500 ms.
        later(400);
        assertEquals(List.of(), logs(Cocos2dxJavascriptJavaBridge.TAG));
        later(100);
        assertEquals(List.of("cc.director.emit(\"jsbstart\");"), logs(Cocos2dxJavascriptJavaBridge.TAG));
    }

    @Test
    public void laterLaunchStartsAtOnceAndEmitsJsbstartOnlyForStatusOne() {
        started();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(logs("jswrapper").contains("init success"));
        // With status "0" nothing is emitted even after 500 ms, while "1" emits jsbstart at once,
        // without moving the clock.
        bridge.startIfPrivacyAccepted("0");
        later(500);
        assertEquals(List.of(), logs(Cocos2dxJavascriptJavaBridge.TAG));
        bridge.startIfPrivacyAccepted("1");
        assertEquals(List.of("cc.director.emit(\"jsbstart\");"), logs(Cocos2dxJavascriptJavaBridge.TAG));
    }

    @Test
    public void loginSendsChannelUidThreeTimes() {
        started();
        String uid = signIn("alice", "jsbLoginSuccess");
        // The uid carries the prefix 1_ before the digits the SDK gave for "alice".
        assertTrue(uid.matches("1_\\d+"));
    }

    @Test
    public void loginFailsOnCancelEmptyNameOrNoUserInfo() {
        started();
        bridge.login2("");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        bridge.login2("");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Third failure: after a cancel and an empty name, success is reported straight to the
        // login notifier, but with null user info.
        Platform.getInstance().getLoginNotifier().onSuccess(null);
        later(200);
        // All three failures give the identical event, in order.
        assertEquals(List.of(LOGIN_FAIL, LOGIN_FAIL, LOGIN_FAIL), logs(Cocos2dxJavascriptJavaBridge.TAG));
    }

    @Test
    public void accountSwitchSendsNewUid() {
        started();
        String first = signIn("alice", "jsbLoginSuccess");
        // Signing in while alice is still signed in takes the switch-account path, so the event is
        // jsbLoginSwitch and the uid, derived from the new name, differs.
        assertNotEquals(first, signIn("bob", "jsbLoginSwitch"));
    }

    @Test
    public void logoutEmitsLoginOutAndFailureIsOnlyLogged() {
        started();
        signIn("alice", "jsbLoginSuccess");
        bridge.logout2("");
        later(200);
        assertEquals("cc.director.emit(\"jsbLoginOut\",\"\");", last());

        int emitted = logs(Cocos2dxJavascriptJavaBridge.TAG).size();
        // Nobody is signed in now, so the SDK answers with a failure; the bridge only logs its
        // code and trace under jswrapper, and the game gets no event.
        bridge.logout2("");
        later(200);
        assertEquals(emitted, logs(Cocos2dxJavascriptJavaBridge.TAG).size());
        assertTrue(logs("jswrapper").contains("logout fail:1 trace:nobody is signed in"));
    }

    @Test
    public void roleReachesSdkDecodedAndKeysAccumulate() {
        started();
        bridge.setRoleInfo(ROLE);
        String role = logs(User.TAG).get(0);
        // serverName is filled from serverID, the name arrives decoded, and gameRoleLevel is
        // passed on as gameUserLevel; fields print in the order the bridge set them.
        assertTrue(role, role.contains("serverID=s1, serverName=s1, gameRoleName=勇者, gameRoleID=r1, "));
        assertTrue(role, role.contains("gameUserLevel=5") && role.contains("roleCreateTime=100"));
        assertTrue(role, role.endsWith(" new:true"));

        // Only isnew is sent here, yet the name and ID from the first call remain, so keys from
        // earlier calls are kept.
        bridge.setRoleInfo("isnew#0");
        role = logs(User.TAG).get(1);
        assertTrue(role, role.contains("gameRoleName=勇者, gameRoleID=r1, "));
        assertTrue(role, role.endsWith(" new:false"));

        // An empty value after # overwrites the earlier 5 with an empty string instead of being
        // skipped.
        bridge.setRoleInfo("gameRoleLevel#|isnew#1");
        role = logs(User.TAG).get(2);
        assertTrue(role, role.contains("gameUserLevel=, ") && role.endsWith(" new:true"));
    }

    @Test
    public void paidOrderIsReportedWithStoredIds() {
        started();
        bridge.setRoleInfo(ROLE);
        // Arguments are order id, product id, extra, goods name and amount: "6" becomes 6.0 for
        // amount and price, count is 1, the goods name doubles as description, and extrasParams
        // carries the order id, not "ex".
        bridge.pay2("o1", "p1", "ex", "Gems", "6");
        String pay = logs(Payment.TAG).get(0);
        assertTrue(pay, pay.startsWith("pay order:{cpOrderID=o1, goodsName=Gems, count=1, amount=6.0, goodsID=p1, goodsDesc=Gems, price=6.0, extrasParams=o1} role:{serverID=s1"));
        assertTrue(pay, pay.contains("gameRoleName=勇者"));

        Platform.getInstance().getPayNotifier().onSuccess("sdk9", "o1", "x");
        // Stats get the order id, the SDK order sdk9, the Base64 of the order id and the "ex"
        // given to pay2, not the "x" from the notifier; "init" first shows stats were started
        // during launch.
        assertEquals(List.of("init", "reportPayment orderId:o1 sdkOrderId:sdk9 cpOrderId:" + base64("o1") + " extraParams:ex"), logs(StatsReporter.TAG));
        later(200);
        assertEquals("cc.director.emit(\"jsbbuysuccess\", \"o1\",\"p1\",\"\",\"\");", last());
    }

    @Test
    public void unpaidOrderFailsAndCancelledOrderCancels() {
        started();
        bridge.setRoleInfo(ROLE);
        bridge.pay2("o1", "p1", "ex", "Gems", "6");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        later(200);
        bridge.pay2("o2", "p1", "ex", "Gems", "6");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        later(200);
        // A failed payment (the Pay button) maps to code "3" and a cancelled one to "2".
        assertEquals(List.of("cc.director.emit(\"jsbbuyfail\", \"3\");", "cc.director.emit(\"jsbbuyfail\", \"2\");"), logs(Cocos2dxJavascriptJavaBridge.TAG));
    }

    @Test
    public void backKeyConfirmedExitFinishesActivity() {
        Activity activity = started().get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming does not finish at once; the activity is finishing only after 200 ms have
        // passed.
        assertFalse(activity.isFinishing());
        later(200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledExitAndOtherKeysLeaveGameRunning() {
        Activity activity = started().get();
        bridge.exitGame("");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        later(200);
        assertFalse(activity.isFinishing());
        assertFalse(dialog.isShowing());

        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // Another key is not consumed and opens no new dialog, and the SDK's exit is never called
        // in this test.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(logs(Sdk.TAG).stream().anyMatch(m -> m.startsWith("exit")));
    }

    @Test
    public void deviceIdIsSentAsAndroidId() {
        Activity activity = started().get();
        // The id is written after the activity started, so the value sent is read after start and
        // not cached during it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        bridge.sendDeviceId("");
        bridge.sendDeviceIdSafe("");
        String emit = "cc.director.emit(\"jsbbuyinit1\", \"a1b2c3\");";
        assertEquals(List.of(emit, emit), logs(Cocos2dxJavascriptJavaBridge.TAG));
    }

    @Test
    public void lifecycleReachesSdkWithActivity() {
        ActivityController<AppActivity> controller = started();
        AppActivity activity = controller.get();
        controller.pause().stop().restart().newIntent(new Intent("next"));
        // onActivityResult is protected; this call compiles because the test shares AppActivity's
        // package. RESULT_OK is -1, hence resultCode:-1 below.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        List<String> sdk = logs(Sdk.TAG);
        for (String call : new String[] {"onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy"}) {
            // Each callback must reach the SDK with this very activity, matched by its toString.
            assertTrue(call, sdk.contains(call + " " + activity));
        }
        assertTrue(sdk.contains("onNewIntent Intent { act=next }"));
        assertTrue(sdk.contains("onActivityResult " + activity + " requestCode:7 resultCode:-1"));
    }

    /** Starts the game as on a later launch, with the privacy prompt already agreed to. */
    private ActivityController<AppActivity> started() {
        // commit writes the agreed flag before returning, so the activity built next reads "0" and
        // starts without the privacy prompt.
        prefs().edit().putString("showPrivace", "0").commit();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Signs in through the SDK's dialog and returns the uid that the game received with event. */
    private String signIn(String name, String event) {
        bridge.login2("");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        later(200);
        // Group 1 captures 1_ and the digits; each \1 forces the second and third arguments to
        // equal the first.
        Matcher emit = Pattern.compile("cc\\.director\\.emit\\(\"" + event + "\",\"(1_\\d+)\",\"\\1\",\"\\1\"\\);").matcher(last());
        assertTrue(last(), emit.matches());
        return emit.group(1);
    }

    private static SharedPreferences prefs() {
        // The same file and key the bridge uses for the privacy flag, as the first test sees
        // showPrivace turn "0" here after agreeing.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main looper without moving its clock; delayed tasks
        // still need later.
        shadowOf(getMainLooper()).idle();
    }

    private static void later(long millis) {
        // Advances the main looper's clock by millis and runs each task that falls due by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String last() {
        List<String> emits = logs(Cocos2dxJavascriptJavaBridge.TAG);
        // The newest event the game received; throws if none has been emitted yet.
        return emits.get(emits.size() - 1);
    }

    private static String base64(String text) {
        // NO_WRAP keeps a trailing line break out of the encoded text, which would otherwise sit
        // inside ROLE and the expected cpOrderId.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

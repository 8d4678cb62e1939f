/*
 * Connects a Cocos2d-x JavaScript game to a channel SDK for login, account switching, payment,
 * role reporting and exit. The game calls the public methods, which run SDK calls on the UI
 * thread. The SDK's results come back through the notifiers registered in setupNotifiers, and each
 * one is replayed to the game as a cc.director event evaluated on the GL thread. Shared state ties
 * the calls together: context is captured by init2 and used by every later call, setRoleInfo fills
 * roleParams for pay2, and pay2 stores the order fields that the payment-success notifier reads
 * back. init2 must therefore run before anything else, and setRoleInfo before pay2.
 */
package app.sdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.gzjkxiaomi.BaseCallBack;
import com.gzjkxiaomi.Extend;
import com.gzjkxiaomi.Payment;
import com.gzjkxiaomi.Platform;
import com.gzjkxiaomi.Sdk;
import com.gzjkxiaomi.User;
import com.gzjkxiaomi.entity.GameRoleInfo;
import com.gzjkxiaomi.entity.OrderInfo;
import com.gzjkxiaomi.entity.UserInfo;
import com.gzjkxiaomi.notifier.ExitNotifier;
import com.gzjkxiaomi.notifier.InitNotifier;
import com.gzjkxiaomi.notifier.LoginNotifier;
import com.gzjkxiaomi.notifier.LogoutNotifier;
import com.gzjkxiaomi.notifier.PayNotifier;
import com.gzjkxiaomi.notifier.SwitchAccountNotifier;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import stats.StatsReporter;

/**
 * getInstance hands out one shared bridge that is created on the first call, so the game and
 * activity code see the same fields.
 */
public class SdkBridge {

    private static SdkBridge instance;
    /**
     * Set by init2 and cast to both Activity and Cocos2dxActivity throughout, so it must be the
     * running Cocos game activity.
     */
    private Context context = null;
    /**
     * Set by init2 and read only by the device-id methods to look up ANDROID_ID.
     */
    private ContentResolver resolver = null;
    private String logTag = "jswrapper";
    private String appId = "YOUR_APP_ID";
    private String appKey = "YOUR_APP_KEY";
    /**
     * Accumulates role fields across setRoleInfo calls: a repeated key overwrites its earlier
     * value, and nothing here ever clears the map.
     */
    private HashMap<String, String> roleParams = new HashMap<>();
    /**
     * Holds the values from the most recent pay2 call; the payment-success notifier reports
     * whatever pay2 stored last.
     */
    private String orderId;
    private String productId;
    private String extraParams;

    public static SdkBridge getInstance() {
        if (instance == null) {
            instance = new SdkBridge();
        }
        return instance;
    }

    /**
     * Runs on the UI thread. The notifiers are set before init so they are already in place when
     * the SDK starts reporting results. The SDK's onCreate is then replayed by hand, because
     * initialisation happens after the activity has already been created.
     */
    private void initSdk() {
        ((Cocos2dxActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tells the platform the game runs in portrait orientation.
                Platform.getInstance().setIsLandScape(false);
                setupNotifiers();
                Sdk.getInstance().init((Activity) context, appId, appKey);
                Sdk.getInstance().onCreate((Activity) context);
            }
        });
    }

    /**
     * Every callback follows the same route: it logs, waits 200 ms on a Handler, then uses
     * runOnGLThread because the JavaScript engine may only be driven from the Cocos GL thread.
     * Callbacks that emit nothing, such as init results or a failed logout, are only logged and
     * never reach the game.
     */
    private void setupNotifiers() {
        Platform.getInstance()
                .setInitNotifier(new InitNotifier() {
                    @Override
                    public void onFailed(String code, String trace) {
                        Log.d(logTag, "init fail:" + code + " trace:" + trace);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(logTag, "init success");
                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    @Override
                    public void onCancel() {
                        Log.d(logTag, "login cancel");
                        // A cancelled login is reported to the game with the same jsbLoginFail
                        // event and code "1" as a real failure, so the game cannot tell the two
                        // apart.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbLoginFail\",\"1\",\"\");");
                                    }
                                });
                            }
                        }, 200);
                    }

                    @Override
                    public void onFailed(String code, String trace) {
                        Log.d(logTag, "login fail:" + code + " trace:" + trace);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbLoginFail\",\"1\",\"\");");
                                    }
                                });
                            }
                        }, 200);
                    }

                    @Override
                    public void onSuccess(UserInfo info) {
                        if (info != null) {
                            // The game-side uid is the channel type, an underscore, and the SDK
                            // UID. For example, channel "7" and UID "12345" give "7_12345".
                            String uid = Extend.getInstance().getChannelType() + "_" + info.getUID();
                            Log.d(logTag, "user age:" + info.getAge());
                            Log.d(logTag, "login success uid:" + uid + " username:" + info.getUserName());

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                                        public void run() {
                                            try {
                                                // Sends the uid three times, with the second copy
                                                // URL-encoded. "7_12345" encodes to itself, because
                                                // letters, digits and underscores are left as they
                                                // are. URLEncoder.encode declares a checked encoding
                                                // exception, and the catch turns any failure into
                                                // jsbLoginFail.
                                                Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbLoginSuccess\",\"" + uid + "\",\"" + URLEncoder.encode(uid, "UTF-8") + "\",\"" + uid + "\");");
                                            } catch (Exception e) {
                                                Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbLoginFail\",\"1\",\"\");");
                                                Log.d(logTag, e.toString());
                                            }
                                        }
                                    });
                                }
                            }, 200);
                        } else {
                            // A success callback without user info is treated like a failed login,
                            // so the game still gets an answer.
                            Log.d(logTag, "login fail:userinfo is null");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                                        public void run() {
                                            Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbLoginFail\",\"1\",\"\");");
                                        }
                                    });
                                }
                            }, 200);
                        }
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    @Override
                    public void onFailed(String code, String trace) {
                        Log.d(logTag, "logout fail:" + code + " trace:" + trace);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(logTag, "logout success");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                                    public void run() {
                                        // A successful logout emits jsbLoginOut with an empty
                                        // argument, which the game can use to return to its login
                                        // state.
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbLoginOut\",\"\");");
                                    }
                                });
                            }
                        }, 200);
                    }
                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    @Override
                    public void onCancel() {
                        Log.d(logTag, "switchaccount cancel");
                    }

                    @Override
                    public void onFailed(String code, String trace) {
                        Log.d(logTag, "switchaccount fail:" + code + " trace:" + trace);
                    }

                    @Override
                    public void onSuccess(UserInfo info) {
                        if (info != null) {
                            String uid = Extend.getInstance().getChannelType() + "_" + info.getUID();
                            Log.d(logTag, "loginSwitch success uid:" + info.getUID() + " username:" + info.getUserName());
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                                        public void run() {
                                            try {
                                                Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbLoginSwitch\",\"" + uid + "\",\"" + URLEncoder.encode(uid, "UTF-8") + "\",\"" + uid + "\");");
                                            } catch (Exception e) {
                                                Log.d(logTag, e.toString());
                                            }
                                        }
                                    });
                                }
                            }, 200);
                        } else {
                            Log.d(logTag, "loginSwitch fail:userinfo is null");
                        }
                    }
                })
                .setPayNotifier(new PayNotifier() {
                    @Override
                    public void onCancel(String data) {
                        Log.d(logTag, "pay cancel");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                                    public void run() {
                                        // Cancellation is sent as code "2", and a failed payment
                                        // below as code "3", so the game can tell the two apart.
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbbuyfail\", \"2\");");
                                    }
                                });
                            }
                        }, 200);
                    }

                    @Override
                    public void onFailed(String sdkOrderId, String cpOrderId, String trace) {
                        Log.d(logTag, "pay fail:" + cpOrderId + " trace:" + trace);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbbuyfail\", \"3\");");
                                    }
                                });
                            }
                        }, 200);
                    }

                    @Override
                    public void onSuccess(String sdkOrderId, String cpOrderId, String extras) {
                        Log.d(logTag, "pay success sdkOrderID:" + sdkOrderId + " cpOrderID:" + cpOrderId + " extrasParams:" + extras);

                        // Reports the sale to StatsReporter with the order id stored by pay2, the
                        // SDK's own order id, the SDK-returned cpOrderId as single-line Base64
                        // (NO_WRAP adds no line breaks), and the stored extraParams.
                        StatsReporter.reportPayment(orderId, sdkOrderId, Base64.encodeToString(cpOrderId.getBytes(), Base64.NO_WRAP), extraParams);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                                    public void run() {
                                        // The game receives the orderId and productId saved by
                                        // pay2, not the ids carried by this callback; the last two
                                        // event arguments are always empty.
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbbuysuccess\", \"" + orderId + "\",\"" + productId + "\",\"\",\"\");");
                                    }
                                });
                            }
                        }, 200);
                    }
                })
                .setExitNotifier(new ExitNotifier() {
                    @Override
                    public void onFailed(String code, String trace) {
                        Log.d(logTag, "exit fail:" + code + " trace:" + trace);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(logTag, "exit success");
                        // The activity is finished only after the SDK confirms the exit. A failed
                        // exit just logs and leaves the game running.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                ((Activity) context).finish();
                            }
                        }, 200);
                    }
                });
    }

    private void noop() {
    }

    /**
     * Always reports the bridge as enabled.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Captures the activity and resolver, then gates SDK start-up on the privacy prompt. The
     * "showPrivace" preference defaults to "1", so the prompt shows on first launch or when the
     * value is empty. Declining ends the whole process with System.exit. Accepting starts the SDK,
     * stores "0", and emits jsbstart after 500 ms. On later launches the SDK starts at once
     * without emitting jsbstart here; the game then gets jsbstart from startIfPrivacyAccepted.
     */
    public void init2(Context context, Application app, ContentResolver resolver, Bundle savedInstanceState) {
        this.context = context;
        this.resolver = resolver;

        // The stats reporter is initialised before the privacy check, so it is ready on both
        // branches.
        StatsReporter.init();

        final SharedPreferences prefs = this.context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String showPrivacy = prefs.getString("showPrivace", "1");
        if (showPrivacy.isEmpty() || showPrivacy.equals("1")) {
            Sdk.getInstance().showPrivace((Activity) this.context, new BaseCallBack() {
                @Override
                public void onFailed(Object... objects) {
                    System.exit(0);
                }

                @Override
                public void onSuccess(Object... objects) {
                    initSdk();
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("showPrivace", "0");
                    // apply writes the flag asynchronously, so the next launch sees "0" and skips
                    // the prompt.
                    prefsEditor.apply();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbstart\");");
                                }
                            });
                        }
                    }, 500);

                }
            });
        } else {
            initSdk();
        }
    }

    /**
     * This and the other lifecycle forwards below pass the stored activity to the SDK, so they
     * need init2 to have run first.
     */
    public void onDestroy2() {
        Sdk.getInstance().onDestroy((Activity) context);
    }

    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Always returns false, so key presses are never consumed here.
        return false;
    }

    /**
     * Consumes only the back key, turning it into an exit request; every other key returns false
     * so normal handling continues.
     */
    public boolean onKeyBack(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame("");
            return true;
        }
        return false;
    }

    public void onNewIntent2(Intent data) {
        Sdk.getInstance().onNewIntent(data);
    }

    public void onPause2() {
        Sdk.getInstance().onPause((Activity) context);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart2() {
        Sdk.getInstance().onRestart((Activity) context);
    }

    public void onResume2() {
        Sdk.getInstance().onResume((Activity) context);
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onStart2() {
        Sdk.getInstance().onStart((Activity) context);
    }

    /**
     * The game's order id and product id are stored before the UI-thread work so the success
     * notifier can report them later. The role block reads roleParams, so setRoleInfo must have
     * supplied at least gameRoleName, because Base64.decode needs a non-null string.
     */
    public void pay2(String orderId, String productId, String extraParams, String name, String amount) {
        Log.d(logTag, "orderID:" + orderId);
        Log.d(logTag, "productId:" + productId);

        this.orderId = orderId;
        this.productId = productId;
        this.extraParams = extraParams;

        ((Cocos2dxActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                GameRoleInfo gameRoleInfo = new GameRoleInfo();
                gameRoleInfo.setServerID(roleParams.get("serverID"));
                gameRoleInfo.setServerName(roleParams.get("serverID"));
                // The role name arrives Base64-encoded and is decoded into a string with the
                // platform's default charset.
                gameRoleInfo.setGameRoleName(new String(Base64.decode(roleParams.get("gameRoleName"), Base64.NO_WRAP)));
                gameRoleInfo.setGameRoleID(roleParams.get("gameRoleID"));
                gameRoleInfo.setRoleCreateTime(roleParams.get("roleCreateTime"));
                gameRoleInfo.setGameUserLevel(roleParams.get("gameRoleLevel"));
                gameRoleInfo.setVipLevel("0");
                gameRoleInfo.setGameBalance("0");
                gameRoleInfo.setPartyName("无");

                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setCpOrderID(orderId);
                orderInfo.setGoodsName(name);
                // The count is fixed at 1, so amount and price are both the same parsed value; for
                // example "6" becomes 6.0. A non-numeric amount makes Double.parseDouble throw on
                // the UI thread before pay is called.
                orderInfo.setCount(1);
                orderInfo.setAmount(Double.parseDouble(amount));
                orderInfo.setGoodsID(productId);
                orderInfo.setGoodsDesc(name);
                orderInfo.setPrice(Double.parseDouble(amount));
                // 用cpOrderId 当成extra参数了
                orderInfo.setExtrasParams(orderId);

                // The result arrives later through the PayNotifier set in setupNotifiers, not as a
                // return value.
                Payment.getInstance().pay((Activity) context, orderInfo, gameRoleInfo);
            }
        });
    }

    public void onStop2() {
        Sdk.getInstance().onStop((Activity) context);
    }

    public void onUserDataEvent(String data) {
        noop();
    }

    public void startIfPrivacyAccepted(String status) {
        // Emits jsbstart only when the game passes "1" and the privacy flag was already stored as
        // "0" on an earlier launch. This covers the branch of init2 that starts the SDK without
        // emitting jsbstart; on a first launch this emits nothing.
        if (status.equals("1") && this.context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("showPrivace", "1").equals("0")) {
            ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbstart\");");
                }
            });
        }
    }

    public void onLevelEvent(String data) {
    }

    public void setRoleInfo(String data) {
        // Entries are separated by '|', keys from values by '#'.
        String[] values = data.split("\\|");

        for (String value : values) {
            String[] kv = value.split("#", -1);
            roleParams.put(kv[0], kv[1]);
        }

        // The fields the game does not send are filled with fixed placeholder values. The server
        // name repeats the serverID value.
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(roleParams.get("serverID"));
        gameRoleInfo.setServerName(roleParams.get("serverID"));
        gameRoleInfo.setGameRoleName(new String(Base64.decode(roleParams.get("gameRoleName"), Base64.NO_WRAP)));
        gameRoleInfo.setGameRoleID(roleParams.get("gameRoleID"));
        gameRoleInfo.setGameBalance("0");
        gameRoleInfo.setVipLevel("0");
        gameRoleInfo.setGameUserLevel(roleParams.get("gameRoleLevel"));
        gameRoleInfo.setPartyName("无");
        gameRoleInfo.setRoleCreateTime(roleParams.get("roleCreateTime"));
        gameRoleInfo.setPartyId("0");
        gameRoleInfo.setGameRoleGender("男");
        gameRoleInfo.setGameRolePower("0");
        gameRoleInfo.setPartyRoleId("0");
        gameRoleInfo.setPartyRoleName("无");
        gameRoleInfo.setProfessionId("0");
        gameRoleInfo.setProfession("无");
        gameRoleInfo.setFriendlist("无");

        // The last argument is true only when isnew is exactly "1"; a missing or different value
        // reports the role as existing.
        User.getInstance().setGameRoleInfo((Activity) context, gameRoleInfo, Objects.equals(roleParams.get("isnew"),"1"));
    }

    public void onInitData(String data) {
    }

    public void onPreloadData(String data) {
    }

    public void onSessionEvent(String data) {
    }

    /**
     * Runs on the UI thread. If the platform shows its own exit dialog, the SDK exit is requested
     * directly; otherwise a native dialog asks the player first, and its negative button only
     * dismisses. In both cases the activity closes only through the ExitNotifier's success
     * callback.
     */
    public void exitGame(String data) {
        ((Cocos2dxActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (Platform.getInstance().isShowExitDialog()) {
                    Sdk.getInstance().exit((Activity) context);
                }
                else {
                    new AlertDialog.Builder((Activity) context).setTitle("退出")
                            .setMessage("是否退出游戏?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Sdk.getInstance().exit((Activity) context);
                                }
                            }).setNegativeButton("取消", null).show();
                }
            }
        });
    }

    /**
     * Emits jsbbuyinit1 with the device's ANDROID_ID. If posting the task throws, it falls back to
     * the same event with an empty id.
     */
    public void sendDeviceIdSafe(String data) {
        try {
            ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbbuyinit1\", \"" + Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) + "\");");
                }
            });
        } catch (Exception e) {
            ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbbuyinit1\", \"\");");
                }
            });
        }
    }

    /**
     * Same event as sendDeviceIdSafe, but without the empty-id fallback.
     */
    public void sendDeviceId(String data) {
        ((Cocos2dxActivity) context).runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit(\"jsbbuyinit1\", \"" + Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) + "\");");
            }
        });
    }

    public void onAccountEvent(String data) {
    }

    /**
     * The argument is not read. The login result comes back through the LoginNotifier as
     * jsbLoginSuccess or jsbLoginFail.
     */
    public void login2(String data) {
        ((Cocos2dxActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                User.getInstance().login((Activity) context);
            }
        });
    }

    /**
     * The argument is not read. Only a successful logout is reported back, as jsbLoginOut.
     */
    public void logout2(String data) {
        ((Cocos2dxActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                User.getInstance().logout((Activity) context);
            }
        });
    }


    /**
     * Forwards activity results to the SDK, which may need them for flows it starts itself, such
     * as login or payment screens.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        Sdk.getInstance().onActivityResult((Activity) context, requestCode, resultCode, data);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns true, whatever the request or result codes.
        return true;
    }
}

/*
 * Stand-in for the channel SDK's billing: it shows the order and answers unpaid, as there is no
 * billing here. Its pay button reports a failed payment and its cancel button a cancelled one.
 */
package com.gzjkxiaomi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.gzjkxiaomi.entity.GameRoleInfo;
import com.gzjkxiaomi.entity.OrderInfo;

public class Payment {

    public static final String TAG = "Payment";
    private static Payment instance;

    public static Payment getInstance() {
        if (instance == null) {
            instance = new Payment();
        }
        return instance;
    }

    public void pay(Activity activity, final OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.d(TAG, "pay order:" + orderInfo + " role:" + gameRoleInfo);
        new AlertDialog.Builder(activity).setTitle("Pay")
                .setMessage(orderInfo.getGoodsName() + ": " + orderInfo.getAmount())
                .setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Platform.getInstance().getPayNotifier().onFailed("", orderInfo.getCpOrderID(), "unpaid: no billing here");
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Platform.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
                    }
                }).show();
    }
}

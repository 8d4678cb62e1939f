/*
 * Stand-in for the stats service: it sends nothing anywhere and logs what it is given.
 */
package stats;

import android.util.Log;

public class StatsReporter {

    public static final String TAG = "StatsReporter";

    public static void init() {
        Log.d(TAG, "init");
    }

    public static void reportPayment(String orderId, String sdkOrderId, String cpOrderId, String extraParams) {
        Log.d(TAG, "reportPayment orderId:" + orderId + " sdkOrderId:" + sdkOrderId + " cpOrderId:" + cpOrderId + " extraParams:" + extraParams);
    }
}

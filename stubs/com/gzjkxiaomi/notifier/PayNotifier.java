/*
 * Stand-in for the channel SDK's pay notifier, set on Platform and answered by the SDK stand-in.
 */
package com.gzjkxiaomi.notifier;

public interface PayNotifier {

    void onCancel(String cpOrderId);

    void onFailed(String sdkOrderId, String cpOrderId, String trace);

    void onSuccess(String sdkOrderId, String cpOrderId, String extras);
}

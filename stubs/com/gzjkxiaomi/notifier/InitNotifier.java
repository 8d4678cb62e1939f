/*
 * Stand-in for the channel SDK's init notifier, set on Platform and answered by the SDK stand-in.
 */
package com.gzjkxiaomi.notifier;

public interface InitNotifier {

    void onFailed(String code, String trace);

    void onSuccess();
}

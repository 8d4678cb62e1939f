/*
 * Stand-in for the channel SDK's logout notifier, set on Platform and answered by the SDK stand-in.
 */
package com.gzjkxiaomi.notifier;

public interface LogoutNotifier {

    void onFailed(String code, String trace);

    void onSuccess();
}

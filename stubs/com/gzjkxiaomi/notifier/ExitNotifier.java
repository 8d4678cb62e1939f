/*
 * Stand-in for the channel SDK's exit notifier, set on Platform and answered by the SDK stand-in.
 */
package com.gzjkxiaomi.notifier;

public interface ExitNotifier {

    void onFailed(String code, String trace);

    void onSuccess();
}

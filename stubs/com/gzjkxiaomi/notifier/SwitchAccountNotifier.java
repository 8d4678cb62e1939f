/*
 * Stand-in for the channel SDK's switch account notifier, set on Platform and answered by the SDK stand-in.
 */
package com.gzjkxiaomi.notifier;

import com.gzjkxiaomi.entity.UserInfo;

public interface SwitchAccountNotifier {

    void onCancel();

    void onFailed(String code, String trace);

    void onSuccess(UserInfo info);
}

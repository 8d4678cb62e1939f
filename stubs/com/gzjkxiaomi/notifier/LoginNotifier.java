/*
 * Stand-in for the channel SDK's login notifier, set on Platform and answered by the SDK stand-in.
 */
package com.gzjkxiaomi.notifier;

import com.gzjkxiaomi.entity.UserInfo;

public interface LoginNotifier {

    void onCancel();

    void onFailed(String code, String trace);

    void onSuccess(UserInfo info);
}

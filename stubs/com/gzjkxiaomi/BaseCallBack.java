/*
 * Stand-in for the channel SDK's generic callback, with the two answers the bridge handles.
 */
package com.gzjkxiaomi;

public interface BaseCallBack {

    void onFailed(Object... objects);

    void onSuccess(Object... objects);
}

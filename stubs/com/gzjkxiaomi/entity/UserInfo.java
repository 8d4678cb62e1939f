/*
 * Stand-in for the channel SDK's signed-in user. The stand-in asks for no age, so getAge is 0.
 */
package com.gzjkxiaomi.entity;

public class UserInfo {

    private final String uid;
    private final String userName;

    public UserInfo(String uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }

    public String getUID() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public int getAge() {
        return 0;
    }
}

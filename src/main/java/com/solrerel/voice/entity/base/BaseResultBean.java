/*
 * Holds four independent values, an int rescode, a msg string, a token string and a long sysTime,
 * each with a plain getter and setter and no logic; unset fields read as 0 or null.
 */
package com.solrerel.voice.entity.base;

public class BaseResultBean {
    private int rescode;
    private String msg;
    private String token;
    private long sysTime;

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getSysTime() {
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }
}

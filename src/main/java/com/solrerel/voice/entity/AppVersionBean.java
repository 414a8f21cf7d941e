/*
 * Holds one app version record: an id, an int vercode and a text vername, a url, content text,
 * fsize and fmd5 as doubles, an os code and a creation time. It has no logic beyond field access.
 * toString renders the whole record for logging.
 */
package com.solrerel.voice.entity;

public class AppVersionBean {
    private String id;
    private int vercode;
    private String vername;
    private String url;
    private String content;
    private double fsize;
    private double fmd5;
    private int os;
    private long createTime;

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getFmd5() {
        return fmd5;
    }

    public double getFsize() {
        return fsize;
    }

    public String getId() {
        return id;
    }

    public int getOs() {
        return os;
    }

    public String getUrl() {
        return url;
    }

    public int getVercode() {
        return vercode;
    }

    public String getVername() {
        return vername;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFmd5(double fmd5) {
        this.fmd5 = fmd5;
    }

    public void setFsize(double fsize) {
        this.fsize = fsize;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVercode(int vercode) {
        this.vercode = vercode;
    }

    public void setVername(String vername) {
        this.vername = vername;
    }

    @Override
    public String toString() {
        // Prints all nine fields in declaration order and wraps each string in quotes, so a null
        // url appears as url='null'.
        return "AppVersionBean{" +
                "id='" + id + '\'' +
                ", vercode=" + vercode +
                ", vername='" + vername + '\'' +
                ", url='" + url + '\'' +
                ", content='" + content + '\'' +
                ", fsize=" + fsize +
                ", fmd5=" + fmd5 +
                ", os=" + os +
                ", createTime=" + createTime +
                '}';
    }
}

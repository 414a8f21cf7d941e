/*
 * Holds a device capability record made of four integer codes, four text fields, a long list of
 * boolean feature flags and an optional nested MpAbility record with its own text and flags. Both
 * classes are plain mutable holders with no validation, so every field stays at its Java default
 * (0, false or null) until set, and setters may be called in any order. Neither class overrides
 * equals or hashCode, so two records holding the same values are still distinct for comparison and
 * hashing. The toString methods build one-line summaries for logs, and the outer one embeds the
 * nested record's summary.
 */
package net.evdenex.app.telphone.core;

import androidx.annotation.NonNull;

/**
 * <p>文件描述：蓝牙设备能力属性定义类<p>
 */
public class BleDeviceAbility {
    /**
     * type, category, protocol and payloadsize are stored exactly as given with no range checks,
     * and each reads 0 until set.
     */
    private int type;
    private int category;
    private int protocol;
    private int payloadsize;
    /**
     * wifi 绑定按钮
     */
    private boolean wifi;
    /**
     * spp音频
     */
    private boolean spp;
    /**
     * 防丢按钮
     */
    private boolean antiloss;
    /**
     * 设备查找中找的Ble设备位置时候用到
     */
    private boolean findme;
    /**
     * 扬声器
     */
    private boolean speaker;
    /**
     * 蜂鸣器
     */
    private boolean buzzer;
    /**
     * 入耳检测模式
     */
    private boolean inear;
    /**
     * BOOT结束按键音
     */
    private boolean boottone;
    /**
     * 单键关机
     */
    private boolean onekeyoff;
    /**
     * 呼吸灯
     */
    private boolean led;
    /**
     * 待机关闭
     */
    private boolean standbytimeout;
    /**
     * 信息页
     */
    private boolean infopage;
    /**
     * Like related and sts below, this flag has accessors but is left out of toString.
     */
    private boolean radar;
    /**
     * Omitted from toString, like radar.
     */
    private boolean related;
    /**
     * 电量按钮
     */
    private boolean battery;
    /**
     * Also omitted from toString.
     */
    private boolean sts;
    /**
     * 故事机
     */
    private boolean story;
    /**
     * TF卡（本地音乐）
     */
    private boolean tf;
    /**
     * 播放中
     */
    private boolean play;
    /**
     * 录音中
     */
    private boolean rec;
    /**
     * 搜索手机
     */
    private boolean search;
    /**
     * 存储便利贴
     */
    private boolean note;
    /**
     * 清除数据
     */
    private boolean erase;
    /**
     * FM广播
     */
    private boolean fm;
    /**
     * EQ调音
     */
    private boolean eq;
    /**
     * AI聊天
     */
    private boolean aichat;
    /**
     * 智能秘书
     */
    private boolean secretary;
    /**
     * 夜灯模式
     */
    private boolean nightlight;
    /**
     * Text fields start as null; toString wraps identifier, name, productimg and thumbnails in
     * single quotes, so an unset one prints as 'null'.
     */
    private String identifier;
    private String name;
    private String productimg;
    private String thumbnails;

    /**
     * Nested record, null until setMpcaps is called; getMpcaps returns that same reference, so
     * callers reading its flags must handle null.
     */
    private MpAbility mpcaps;

    /**
     * Declared apart from the other flags and also missing from toString.
     */
    private boolean vibrationAlarm;

    /**
     * Each accessor from here on reads or writes only its own field, with no checks and no side
     * effects.
     */
    public int getCategory() {
        return category;
    }

    public String getIdentifier() {
        return identifier;
    }

    public MpAbility getMpcaps() {
        return mpcaps;
    }

    public String getName() {
        return name;
    }

    public int getPayloadsize() {
        return payloadsize;
    }

    public String getProductimg() {
        return productimg;
    }

    public int getProtocol() {
        return protocol;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public int getType() {
        return type;
    }

    public boolean isAichat() {
        return aichat;
    }

    public boolean isAntiloss() {
        return antiloss;
    }

    public boolean isBattery() {
        return battery;
    }

    public boolean isBoottone() {
        return boottone;
    }

    public boolean isBuzzer() {
        return buzzer;
    }

    public boolean isEq() {
        return eq;
    }

    public boolean isErase() {
        return erase;
    }

    public boolean isFindme() {
        return findme;
    }

    public boolean isFm() {
        return fm;
    }

    public boolean isInear() {
        return inear;
    }

    public boolean isInfopage() {
        return infopage;
    }

    public boolean isLed() {
        return led;
    }

    public boolean isNightlight() {
        return nightlight;
    }

    public boolean isNote() {
        return note;
    }

    public boolean isOnekeyoff() {
        return onekeyoff;
    }

    public boolean isPlay() {
        return play;
    }

    public boolean isRadar() {
        return radar;
    }

    public boolean isRec() {
        return rec;
    }

    public boolean isRelated() {
        return related;
    }

    public boolean isSearch() {
        return search;
    }

    public boolean isSecretary() {
        return secretary;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    public boolean isSpp() {
        return spp;
    }

    public boolean isStandbytimeout() {
        return standbytimeout;
    }

    public boolean isStory() {
        return story;
    }

    public boolean isSts() {
        return sts;
    }

    public boolean isTf() {
        return tf;
    }

    public boolean isVibrationAlarm() {
        return vibrationAlarm;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setAichat(boolean aichat) {
        this.aichat = aichat;
    }

    public void setAntiloss(boolean antiloss) {
        this.antiloss = antiloss;
    }

    public void setBattery(boolean battery) {
        this.battery = battery;
    }

    public void setBoottone(boolean boottone) {
        this.boottone = boottone;
    }

    public void setBuzzer(boolean buzzer) {
        this.buzzer = buzzer;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setEq(boolean eq) {
        this.eq = eq;
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public void setFindme(boolean findme) {
        this.findme = findme;
    }

    public void setFm(boolean fm) {
        this.fm = fm;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setInear(boolean inear) {
        this.inear = inear;
    }

    public void setInfopage(boolean infopage) {
        this.infopage = infopage;
    }

    public void setLed(boolean led) {
        this.led = led;
    }

    /**
     * Keeps the reference passed in, so later changes made through that MpAbility object are
     * visible from this record.
     */
    public void setMpcaps(MpAbility mpcaps) {
        this.mpcaps = mpcaps;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNightlight(boolean nightlight) {
        this.nightlight = nightlight;
    }

    public void setNote(boolean note) {
        this.note = note;
    }

    public void setOnekeyoff(boolean onekeyoff) {
        this.onekeyoff = onekeyoff;
    }

    public void setPayloadsize(int payloadsize) {
        this.payloadsize = payloadsize;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public void setProductimg(String productimg) {
        this.productimg = productimg;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setRadar(boolean radar) {
        this.radar = radar;
    }

    public void setRec(boolean rec) {
        this.rec = rec;
    }

    public void setRelated(boolean related) {
        this.related = related;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public void setSecretary(boolean secretary) {
        this.secretary = secretary;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }

    public void setSpp(boolean spp) {
        this.spp = spp;
    }

    public void setStandbytimeout(boolean standbytimeout) {
        this.standbytimeout = standbytimeout;
    }

    public void setStory(boolean story) {
        this.story = story;
    }

    public void setSts(boolean sts) {
        this.sts = sts;
    }

    public void setTf(boolean tf) {
        this.tf = tf;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVibrationAlarm(boolean vibrationAlarm) {
        this.vibrationAlarm = vibrationAlarm;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    /**
     * Prints 27 of the 38 fields. category, findme, led, radar, related, sts, story, aichat,
     * secretary, nightlight and vibrationAlarm are left out, so use their getters rather than logs
     * to see them. With only name set to X it starts BleDeviceAbility{identifier='null', name='X',
     * type=0, and ends with mpcaps=null}.
     */
    @NonNull
    @Override
    public String toString() {
        return "BleDeviceAbility{" +
                "identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", protocol=" + protocol +
                ", payloadsize=" + payloadsize +
                ", wifi=" + wifi +
                ", spp=" + spp +
                ", antiloss=" + antiloss +
                ", speaker=" + speaker +
                ", buzzer=" + buzzer +
                ", inear=" + inear +
                ", onekeyoff=" + onekeyoff +
                ", boottone=" + boottone +
                ", standbytimeout=" + standbytimeout +
                ", battery=" + battery +
                ", infopage=" + infopage +
                ", tf=" + tf +
                ", play=" + play +
                ", rec=" + rec +
                ", search=" + search +
                ", note=" + note +
                ", erase=" + erase +
                ", fm=" + fm +
                ", eq=" + eq +
                ", productimg='" + productimg + '\'' +
                ", thumbnails='" + thumbnails + '\'' +
                ", mpcaps=" + mpcaps +
                '}';
    }

    /**
     * Static nested class, so it can be built without an outer instance. Its fields are public, so
     * they can be assigned directly as well as through the setters.
     */
    public static class MpAbility {
        /**
         * identifier has neither setter nor getter and can only be assigned through this public
         * field; name has a setter but no getter.
         */
        public String identifier;
        public String name;

        /**
         * 机型信息
         */
        public String model;

        /**
         * These flags default to false. Only charge, discharge, hibernate, lightKey and balance
         * have getters, so the rest are read through the fields.
         */
        public boolean ptt;

        public boolean charge;

        public boolean discharge;

        public boolean hibernate;

        public boolean outputKey;

        public boolean beepKey;

        public boolean lightKey;

        public boolean connStatus;

        public boolean balance;

        public boolean voltage;

        public boolean ampere;

        public boolean watts;

        public boolean capacity;

        /**
         * Getters exist only for model and five flags; every other value is read directly from its
         * public field.
         */
        public String getModel() {
            return model;
        }

        public boolean isBalance() {
            return balance;
        }

        public boolean isCharge() {
            return charge;
        }

        public boolean isDischarge() {
            return discharge;
        }

        public boolean isHibernate() {
            return hibernate;
        }

        public boolean isLightKey() {
            return lightKey;
        }

        public void setAmpere(boolean ampere) {
            this.ampere = ampere;
        }

        public void setBalance(boolean balance) {
            this.balance = balance;
        }

        public void setBeepKey(boolean beepKey) {
            this.beepKey = beepKey;
        }

        public void setCapacity(boolean capacity) {
            this.capacity = capacity;
        }

        public void setCharge(boolean charge) {
            this.charge = charge;
        }

        public void setConnStatus(boolean connStatus) {
            this.connStatus = connStatus;
        }

        public void setDischarge(boolean discharge) {
            this.discharge = discharge;
        }

        public void setHibernate(boolean hibernate) {
            this.hibernate = hibernate;
        }

        public void setLightKey(boolean lightKey) {
            this.lightKey = lightKey;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOutputKey(boolean outputKey) {
            this.outputKey = outputKey;
        }

        public void setPtt(boolean ptt) {
            this.ptt = ptt;
        }

        public void setVoltage(boolean voltage) {
            this.voltage = voltage;
        }

        public void setWatts(boolean watts) {
            this.watts = watts;
        }

        /**
         * Prints all 16 fields, but outputKey, beepKey, lightKey and connStatus appear as
         * outputkey, beepkey, lightkey and connstatus, so log searches must use those spellings.
         */
        @Override
        public String toString() {
            return "MpAbility{" +
                "identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", model='" + model + '\'' +
                ", ptt=" + ptt +
                ", charge=" + charge +
                ", discharge=" + discharge +
                ", hibernate=" + hibernate +
                ", outputkey=" + outputKey +
                ", beepkey=" + beepKey +
                ", lightkey=" + lightKey +
                ", connstatus=" + connStatus +
                ", balance=" + balance +
                ", voltage=" + voltage +
                ", ampere=" + ampere +
                ", watts=" + watts +
                ", capacity=" + capacity +
                '}';
        }
    }

}

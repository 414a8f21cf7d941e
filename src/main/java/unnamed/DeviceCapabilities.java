/*
 * Answers feature questions about a device: protocol level, anti-loss, speaker, buzzer, TF card,
 * boot prompt, standby shutdown and ear detection. It also chooses the device's display name,
 * category number and thumbnail, and opens its soundbox page. Most MAC-based methods read the live
 * BleController session from BleManager, while hasAbility, isSpecialType, getDeviceType and
 * setDeviceThumbnail read the stored Device record from DataBaseDao instead. The int-code helpers
 * such as isRemoteModel, isSpecialModelB and isWifiDevice are shared by the fallback branches, and
 * the class keeps no state between calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.ui.SoundboxMainActivity;
import com.solrerel.voice.wifiassistant.R;

import net.evdenex.app.telphone.core.BleDeviceAbility;
import net.evdenex.app.telphone.core.BleManager;

/**
 * Capability checks for a device, looked up by MAC. When the device has a non-empty product
 * code, each check answers from the BleDeviceAbility loaded for it. Otherwise it falls back to
 * hard-coded device type and model code lists.
 */
public abstract class DeviceCapabilities {

    /**
     * True for model codes 2010, 3009 and 3010; openDevicePage skips the soundbox page for these
     * models when the product code is empty.
     */
    public static boolean isSpecialCode(int modelCode) {
        return modelCode == 2010
                || modelCode == 3009
                || modelCode == 3010;
    }

    /**
     * Used by isShutdownHidden: type -1001 devices with these codes keep the shutdown item.
     */
    public static boolean isRemoteModel(int modelCode) {
        return modelCode == 1005
                || modelCode == 1004
                || modelCode == 1007
                || modelCode == 1006;
    }

    public static boolean isLegacyCode(int modelCode) {
        return modelCode == 1007
                || modelCode == 1003;
    }

    /**
     * Any protocol above 1 counts as new, and so does the identifier "83A0" whatever its protocol,
     * so protocol 1 with that identifier still returns true. Without a product code, types -1001
     * and -4001 and model 3010 count as new.
     */
    public static boolean isNewProtocol(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);
        
        // The product code in the session's deviceInfo picks the branch; the same emptiness test
        // starts every session-based check below.
        if (!TextUtils.isEmpty(controller.deviceInfo.getCode())){
    		return controller.ability.getProtocol() > 1 || "83A0".equals(controller.ability.getIdentifier());
        }else{
        	int type = controller.deviceInfo.getDeviceType();
        	int code = controller.deviceInfo.getModel();
        	return type == -1001 || type == -4001 || code == 3010;
        }
    }

    /**
     * Reads the stored Device record by MAC rather than the session. Without a product code, types
     * -3501, -3001 and -2001 qualify, and type -1001 qualifies only for models 1001 to 1007. Wi-Fi
     * models are rejected first, so a -2001 device with model 2009 gives false.
     */
    public static boolean hasAbility(String mac){

        Context context = EvdenexIMApp.getInstance().getContext();
        Device device = new DataBaseDao(context).getDevice(mac);
        if(!TextUtils.isEmpty(device.getDevCode())){
            BleDeviceAbility ability = BleManager.getInstance(context).loadDeviceAbility(device.getDevCode());
            // Only a positive ability type counts; a type of 0 or below gives false.
            return ability.getType() > 0;
        }else {
            int type = device.getDevType();
            int code = device.getDevModel();
            // The product code is empty on this branch, so isWifiDevice checks only its fixed
            // model list; the same holds for every fallback call to it below.
            if (isWifiDevice(device.getDevCode(), code)) return false;
            switch (type) {
                case -3501:
                case -3001:
                case -2001:
                    return true;
                case -1001:
                    switch (code) {
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005:
                        case 1006:
                        case 1007:
                            return true;
                        default:
                            return false;
                    }
                default:
                    return false;
            }
        }
    }

    /**
     * True means the device has no anti-loss feature. The fallback list contains 2011 and 2027,
     * the same two codes that isSpecialModelB tests.
     */
    public static boolean lacksAntiloss(String mac){
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);
        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){
            return !controller.ability.isAntiloss();
        } else {
            int code = controller.deviceInfo.getModel();

            return code == 1003
                    || code == 2011
                    || code == 2027
                    || code == 3004
                    || code == 3005
                    || isWifiDevice(controller.deviceInfo.getCode(), code);
        }
    }

    /**
     * The fallback list is the isRemoteModel codes plus 1001, 2010 and 3009.
     */
    public static boolean lacksSpeaker(String mac){
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);
        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){
            return !controller.ability.isSpeaker();
        } else {
            int code = controller.deviceInfo.getModel();
            return code == 1001
                    || code == 1005
                    || code == 1004
                    || code == 1006
                    || code == 1007
                    || code == 2010
                    || code == 3009;
        }
    }

    /**
     * The fallback list is 1001 plus the isRemoteModel codes except 1007. As a result, model 1007
     * reports a buzzer but no speaker.
     */
    public static boolean lacksBuzzer(String mac){
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);

        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){
            return !controller.ability.isBuzzer();
        } else {
            int code = controller.deviceInfo.getModel();
            return code == 1001
                    || code == 1005
                    || code == 1004
                    || code == 1006;
        }
    }

    /**
     * With a product code, the item is hidden exactly when the ability's isOnekeyoff flag is
     * false. In the fallback, type -1001 with model 1003 is hidden, while model 1005 keeps the
     * item.
     */
    public static boolean isShutdownHidden(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);

        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){
            return !controller.ability.isOnekeyoff();
        }else {
            int type = controller.deviceInfo.getDeviceType();
            int code = controller.deviceInfo.getModel();
            // Type -1001 hides the shutdown item unless it is a remote model. Other types hide it
            // only for isSpecialModelB codes or Wi-Fi models.
            if (type == -1001) {
                return !isRemoteModel(code);
            } else {
                boolean isSpecialModelB = isSpecialModelB(code);
                return isSpecialModelB || isWifiDevice(controller.deviceInfo.getCode(), code);
            }
        }
    }

    /**
     * Returns the display name of a device: its advertised name, the name from its
     * ability, or a default name for its model code.
     *
     * @param deviceInfo
     * @return the display name
     */
    public static String getDeviceDisplayName(DeviceInfo deviceInfo) {

        String deviceName = deviceInfo.getName();

        // Returning here skips the ability load entirely when the device already has a name.
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }

        Context context = EvdenexIMApp.getInstance().getContext();

        // The ability lookup happens only for a non-empty product code; if the ability's name is
        // also empty, the model switch decides.
        if (!TextUtils.isEmpty(deviceInfo.getCode())){
            deviceName = BleManager.getInstance(context).loadDeviceAbility(deviceInfo.getCode()).getName();
        }

        if (!TextUtils.isEmpty(deviceName)){
            return deviceName;
        }


        // Model 100 gets dev_name_2 and the listed models get dev_name_1. For example, model 1006
        // gets dev_name_1, while 1007 falls through to dev_default_name.
        switch (deviceInfo.getModel()) {
            case 100:
                return context.getString(R.string.dev_name_2);
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 1001:
            case 1004:
            case 1005:
            case 1006:
            case 2020:
                return context.getString(R.string.dev_name_1);
            default:
                return context.getString(R.string.dev_default_name);
        }
    }

    /**
     * Checks only the stored record's device type; the product code is never consulted here.
     */
    public static boolean isSpecialType(String mac) {
        Context context = EvdenexIMApp.getInstance().getContext();
        Device device = new DataBaseDao(context).getDevice(mac);
        boolean inv = device.getDevType() == -3501;
        return inv;
    }

	/**
	 * Returns a category number from 1 to 6, using the stored Device record. With a product code,
	 * Wi-Fi gives 4 before the ability type is looked at. After that, types 1 to 4 give 2, type 5
	 * gives 3, type 6 gives 5, type 7 gives 6, and anything else gives 1.
	 */
	public static int getDeviceType(String mac) {

        Context context = EvdenexIMApp.getInstance().getContext();
        Device device = new DataBaseDao(context).getDevice(mac);

        if(!TextUtils.isEmpty(device.getDevCode())){
            BleDeviceAbility ability = BleManager.getInstance(context).loadDeviceAbility(device.getDevCode());

            if(ability.isWifi()){
                return 4;
            }

            switch(ability.getType()){
                case 1:
                case 2:
                case 3:
                case 4:
                    return 2;

                case 5:
                    return 3;

                case 6:
                    return 5;

                case 7:
                    return 6;
                default:
                    return 1;
            }
        }else {
            int type = device.getDevType();
            int code = device.getDevModel();
            // Wi-Fi models return before the type switch, so a -2001 device with model 2014 gets 4
            // rather than 2.
            if (isWifiDevice(device.getDevCode(), code)) return 4;
            switch (type) {
                case -3501:
                case -3001:
                case -2001:
                    // For example, type -3001 with model 3009 gives 3, and with model 3002 gives
                    // 2.
                    return code == 2010 || code == 3009 ? 3 : 2;

                case -1001:
                    // For type -1001, models 1002 and 1003 give 2, model 1007 gives 3, and every
                    // other model gives 1.
                    if (code == 1002 || code == 1003) {
                        return 2;
                    } else {
                        return code == 1007 ? 3 : 1;
                    }

                case -4001:
                    return 5;

            }
        }

        // Types the switch does not match end up here with the default category 1.
        return 1;
    }

    /**
     * The first argument is the product code: a non-empty one answers from the loaded ability; an
     * empty one checks only the fixed model list.
     */
    public static boolean isWifiDevice(String address, int modelCode) {
        Context context = EvdenexIMApp.getInstance().getContext();
        if(!TextUtils.isEmpty(address)){
            return BleManager.getInstance(context).loadDeviceAbility(address).isWifi();
        }else {
            return modelCode == 2023
                    || modelCode == 2009
                    || modelCode == 2016
                    || modelCode == 2015
                    || modelCode == 2014
                    || modelCode == 3015
                    || modelCode == 3016;
        }
    }

    /**
     * With a product code, the ability's isTf flag decides. Otherwise the model list decides, and
     * it contains every code in the isWifiDevice list, so model 2014 counts as having a TF card.
     */
    public static boolean hasTfCard(String mac){
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);

        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){
            return controller.ability.isTf();
        }else {
            int code = controller.deviceInfo.getModel();
            return code == Integer.MIN_VALUE
                    || code == 2013
                    || code == 2005
                    || code == 2007
                    || code == 2001
                    || code == 2024
                    || code == 2023
                    || code == 2028
                    || code == 2022
                    || code == 2008
                    || code == 2002
                    || code == 2009
                    || code == 2016
                    || code == 2018
                    || code == 2015
                    || code == 2014
                    || code == 2019
                    || code == 2029
                    || code == 2020
                    || code == 2017
                    || code == 2021
                    || code == 2025
                    || code == 3002
                    || code == 3014
                    || code == 3015
                    || code == 3016
                    || code == 3006
                    || code == 3007;
        }
    }

    /**
     * The fallback depends on the session's statusFlag rather than a model list, and it excludes
     * Wi-Fi models even when the flag is set.
     */
    public static boolean supportsBootPrompt(String mac){
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);

        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){
            return controller.ability.isBoottone();
        }else {
            int code = controller.deviceInfo.getModel();
            return controller.statusFlag && !isWifiDevice(controller.deviceInfo.getCode(), code);
        }
    }

    /**
     * Used by isShutdownHidden for device types other than -1001.
     */
    public static boolean isSpecialModelB(int modelCode) {
        return modelCode == 2011 || modelCode == 2027;
    }

    /**
     * The fallback list includes Wi-Fi models 3015 and 3016 but none of the other Wi-Fi models,
     * such as 2014.
     */
    public static boolean supportsStandbyShutdown(String mac){
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);

        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){
            return controller.ability.isStandbytimeout();
        }else {
            int code = controller.deviceInfo.getModel();
            return code == Integer.MIN_VALUE
                    || code == 2006
                    || code == 2012
                    || code == 2013
                    || code == 2003
                    || code == 2004
                    || code == 2005
                    || code == 2007
                    || code == 2001
                    || code == 2024
                    || code == 2022
                    || code == 2008
                    || code == 2002
                    || code == 2018
                    || code == 2019
                    || code == 3004
                    || code == 3002
                    || code == 3014
                    || code == 3015
                    || code == 3016
                    || code == 3006
                    || code == 3007;
        }
    }

    /**
     * Stricter than isNewProtocol: protocol 3 passes isNewProtocol but fails this check. Without a
     * product code, only type -1001 qualifies, so a -4001 device counts as new protocol but not as
     * protocol two.
     */
    public static boolean isProtocolTwo(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);
        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){
            return controller.ability.getProtocol() == 2;
        }else {
            return controller.deviceInfo.getDeviceType() == -1001;
        }
    }

    /**
     * Without a product code, only model 2006 reports ear detection.
     */
    public static boolean supportsEarDetection(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);
        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){
            return controller.ability.isInear();
        }else {
            return controller.deviceInfo.getModel() == 2006;
        }
    }

    /**
     * Uses the stored Device record. With a product code, the ability's thumbnails go to
     * ImageLoader with list_charger passed for both fallback drawables; otherwise a model switch
     * picks a bundled drawable.
     */
    public static void setDeviceThumbnail(ImageView thumbnail, String mac) {
        Context context = EvdenexIMApp.getInstance().getContext();
        Device device = new DataBaseDao(context).getDevice(mac);

        if(!TextUtils.isEmpty(device.getDevCode())){
            BleDeviceAbility ability = BleManager.getInstance(context).loadDeviceAbility(device.getDevCode());
            ImageLoader.loadImage(context, ability.getThumbnails(), R.drawable.list_charger, R.drawable.list_charger, thumbnail);
        }else {
            int code = device.getDevModel();
            int resId;
            switch (code) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 100:
                    resId = R.drawable.list_charger;
                    break;
                case 1007:
                case 2010:
                case 3009:
                    resId = R.drawable.ic_thumbnail_v05;
                    break;
                case 3001:
                    resId = R.drawable.ic_thumbnail_v17;
                    break;
                case 3002:
                    resId = R.drawable.ic_thumbnail_v26;
                    break;
                case 2001:
                    resId = R.drawable.ic_thumbnail_v33;
                    break;
                case 2002:
                case 2009:
                case 2016:
                    resId = R.drawable.ic_thumbnail_v76;
                    break;
                case 2003:
                    resId = R.drawable.ic_thumbnail_v09;
                    break;
                case 2004:
                case 3013:
                    resId = R.drawable.ic_thumbnail_v23;
                    break;
                case 2005:
                    resId = R.drawable.ic_thumbnail_v28;
                    break;
                case 2006:
                    resId = R.drawable.ic_thumbnail_v01;
                    break;
                case 2007:
                    resId = R.drawable.ic_thumbnail_v25;
                    break;
                case 2008:
                case 2011:
                    resId = R.drawable.ic_thumbnail_v75;
                    break;
                case 2012:
                    resId = R.drawable.ic_thumbnail_v07;
                    break;
                case 2013:
                    resId = R.drawable.ic_thumbnail_v08;
                    break;
                case 2014:
                    resId = R.drawable.ic_thumbnail_v79w;
                    break;
                case 2015:
                    resId = R.drawable.ic_thumbnail_v78w;
                    break;
                case 2017:
                    resId = R.drawable.ic_thumbnail_v103c;
                    break;
                case 2018:
                    resId = R.drawable.ic_thumbnail_v78;
                    break;
                case 2020:
                    resId = R.drawable.ic_thumbnail_n102;
                    break;
                case 2021:
                    resId = R.drawable.ic_thumbnail_v102c;
                    break;
                case 2022:
                    resId = R.drawable.ic_thumbnail_v73;
                    break;
                case 3004:
                    resId = R.drawable.ic_thumbnail_v06;
                    break;
                case 3005:
                    resId = R.drawable.ic_thumbnail_v11;
                    break;
                case 3006:
                    resId = R.drawable.ic_thumbnail_v97;
                    break;
                case 3007:
                    resId = R.drawable.ic_thumbnail_vq9;
                    break;
                case 3008:
                    resId = R.drawable.ic_thumbnail_v10;
                    break;
                case 3010:
                    resId = R.drawable.ic_thumbnail_s1;
                    break;
                case 3011:
                    resId = R.drawable.ic_thumbnail_v59k1;
                    break;
                case 3012:
                    resId = R.drawable.ic_thumbnail_v19;
                    break;
                // Unlisted models, including 1001 to 1006, get the Bluetooth icon.
                default:
                    resId = R.drawable.ic_bluetooth;
                    break;
            }
            thumbnail.setImageResource(resId);
        }
    }

    /**
     * Opens the soundbox page for devices that have one.
     */
    public static void openDevicePage(Activity activity, String deviceMac, boolean fCanClick) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(deviceMac);

        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){

            // With a product code, the page opens only when the ability has an info page and
            // protocol 1; a protocol 2 device with an info page opens nothing.
            if(controller.ability.isInfopage() && controller.ability.getProtocol() == 1){
                SoundboxMainActivity.start(activity, deviceMac);
            }
        }else {
            int type = controller.deviceInfo.getDeviceType();
            int modelCode = controller.deviceInfo.getModel();
            if (type == -4001) {

            } else if (type == -1001) {
                isLegacyCode(modelCode);
            } else if (!isSpecialCode(modelCode)) {
                // Reached for device types other than -4001 and -1001, and only for models that
                // are not isSpecialCode. For example, type -2001 with model 2001 opens the page,
                // but model 2010 does not.
                SoundboxMainActivity.start(activity, deviceMac);
            }
        }
    }

    /**
     * Returns the ability's mpcaps model, or an empty string when mpcaps is null. Without a
     * product code, only models 1005 and 1004 have fixed names, and every other model gives an
     * empty string.
     */
    public static String getFirmwareCode(String mac) {
        BleController controller = BleManager.getInstance(EvdenexIMApp.getInstance().getContext()).getDeviceSession(mac);
        if(!TextUtils.isEmpty(controller.deviceInfo.getCode())){
            BleDeviceAbility ability = controller.ability;
            if (ability.getMpcaps() != null) {
                return ability.getMpcaps().getModel();
            } else {
                return "";
            }
        } else {
            int code = controller.deviceInfo.getModel();
            switch (code) {
                case 1005:
                    return "NM_VF_V112";
                case 1004:
                    return "NM_VF_V115";
                default:
                    return "";
            }
        }
    }
}

/*
 * Map of transmit request fields filled once in the constructor. It reads target[0] and the
 * current user id from the controller's service, adds the given target type and three flags, and
 * fixes DEVICE_TYPE at 1. Later changes to target[0] do not alter a request already built, and
 * each typed field holds the same value as its map entry.
 */
package com.solrerel.voice.network;

import java.util.HashMap;

public class TransmitParams extends HashMap<String,Object> {
    private final RecordingController controller;
    private final Payload.EvdenexMsg.TargetType type;
    private final boolean canSend;
    private final boolean snapchat;
    private final boolean hiddenFlag;

    public TransmitParams(RecordingController controller, Payload.EvdenexMsg.TargetType type, boolean canSend, boolean snapchat, boolean hiddenFlag) {
        this.controller = controller;
        this.type = type;
        this.canSend = canSend;
        this.snapchat = snapchat;
        this.hiddenFlag = hiddenFlag;
        put("DEVICE_TYPE", 1);
        // The controller's service must have a current user here, since its id is read as
        // SOURCE_ID.
        put("TARGET_ID", controller.service.target[0]);
        put("SOURCE_ID", controller.service.getCurrentUser(controller.service).getUidLong());
        put("TARGET_TYPE", type);
        put("CAN_SEND", canSend);
        put("SNAPCHAT", snapchat);
        put("HIDDEN_FLAG", hiddenFlag);
    }
}

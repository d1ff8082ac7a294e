/*
 * Action strings for intents sent through the app's local broadcasts; receivers register on these
 * same strings, so senders and listeners must share the constants.
 */
package com.belvilor.app.broadcast;

/**
 * Broadcast Actions constant.
 */
public interface BroadcastActions {

    String IM_EVENT_RECEIVED = "com.belvilor.product.IM_EVENT_RECEIVED";

    /**
     * FunctionTipManager sends this without extras after applying a batch of update counts.
     */
    String MSG_EVENT_RECEIVED = "com.belvilor.product.MSG_EVENT_RECEIVED";

    // UI显示相关Action
    String UI_ACTION_TAB_TIP = "com.belvilor.product.UI_ACTION_TAB_TIP";

    String EVENT_CONNECTION_CHANGED = "com.belvilor.product.EVENT_CONNECTION_CHANGED";

    // VOD相关Action
    String VOD_ACTION_INFORMATION_UPDATE = "com.belvilor.product.VOD_ACTION_INFORMATION_UPDATE";
    String VOD_ACTION_UPLOAD_FINISH = "com.belvilor.product.VOD_ACTION_UPLOAD_FINISH";

    // VIP会员相关Action
    String VIP_ACTION_STATUS_UPDATE = "com.belvilor.product.VIP_ACTION_STATUS_UPDATE";

}

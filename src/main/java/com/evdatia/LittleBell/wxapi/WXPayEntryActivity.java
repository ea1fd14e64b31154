/*
 * Receives WeChat's answers to pay requests, reusing the login entry activity's intent handling.
 * Only a pay response is forwarded to Unity, as its error code in text, and the activity then
 * closes.
 */
package com.evdatia.LittleBell.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

// 支付回调: intent 的处理同登录回调
public class WXPayEntryActivity extends WXEntryActivity{

    /**
     * These static fields hide WXEntryActivity's fields of the same names, so pay callbacks keep a
     * Unity target separate from login callbacks.
     */
    public static String  GameObjectName= "GameObjectName";
    public static String  CallBackFuncName= "WXPayCallback";

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 0 成功, -1 失败, -2 取消
            UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, String.valueOf(baseResp.errCode));
        }
        // This runs for every response type, so the activity never stays open.
        finish();
    }
}

/*
 * Unity activity that registers the WeChat SDK at startup and exposes two methods for Unity to
 * call: one sends an app-pay request and one starts a WeChat login. Before sending, each method
 * stores the Unity callback object and method names in static fields of the WeChat entry activity
 * that will receive the response. onCreate must run first, because msgApi stays null until it
 * does.
 */
package com.evdatia.LittleBell;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.evdatia.LittleBell.util.Constants;
import com.evdatia.LittleBell.wxapi.WXEntryActivity;
import com.evdatia.LittleBell.wxapi.WXPayEntryActivity;

public class MainActivity extends UnityPlayerActivity {
    /**
     * One request object is reused across payments; each call overwrites all of its fields.
     */
    private PayReq req=new PayReq();
    private IWXAPI msgApi=null;



    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The same app id is used when the entry activities create their API, so responses reach
        // them.
        msgApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        msgApi.registerApp(Constants.WX_APP_ID);

    }
    public void WeiChatPayReq(String prepayid,String noncestr,String timestamp,String sign,String callBackObjectName,String CallBackFuncName){

        // These must be set before sendReq, because the response activity reads them to choose the
        // Unity target.
        WXPayEntryActivity.GameObjectName= callBackObjectName;
        WXPayEntryActivity.CallBackFuncName= CallBackFuncName;
        UnityPlayer.UnitySendMessage(WXPayEntryActivity.GameObjectName, "ShowText", prepayid);
        req.appId=Constants.WX_APP_ID;
        req.partnerId=Constants.MCH_ID;
        req.prepayId=prepayid;
        // A fixed literal that the WeChat app-pay API expects in place of a package value.
        req.packageValue="Sign=WXPay";
        req.nonceStr=noncestr;
        req.timeStamp=timestamp;
        req.sign=sign;
        msgApi.sendReq(req);
    }

    public void openWechatLogin(String callBackObjectName,String CallBackFuncName) {
        WXEntryActivity.GameObjectName= callBackObjectName;
        WXEntryActivity.CallBackFuncName= CallBackFuncName;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        msgApi.sendReq(req);
    }

}

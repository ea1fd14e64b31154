/*
 * Receives WeChat SDK callbacks in an Activity that WeChat opens. Its intent is passed to
 * handleIntent in onCreate or onNewIntent, and the SDK then calls onReq or onResp. onResp forwards
 * only auth responses to Unity, as "code;payload" strings, and always finishes the activity. The
 * Unity target comes from the static GameObjectName and CallBackFuncName, which
 * MainActivity.openWechatLogin sets before the request.
 */
package com.evdatia.LittleBell.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.evdatia.LittleBell.util.Constants;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    // 登录授权回调的类型
    private static final int RETURN_MSG_TYPE_LOGIN = 1;

    /**
     * These are static so that values set by the calling activity reach this separately created
     * activity instance.
     */
    public static String  GameObjectName= "GameObjectName";
    public static String  CallBackFuncName= "WXPayCallback";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one rather than the
        // launching intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        // Other response types skip the Unity callback but still reach finish.
        if (type == RETURN_MSG_TYPE_LOGIN) {
            //登录回调
           onSendAuthResp(baseResp);
       }
        // Closes this activity for every response type so control returns to the previous
        // activity.
        finish();
    }

     public void onSendAuthResp(BaseResp baseResp) {
         String result="";

        // Every result is "errCode;payload". Success sends "0;" plus the auth code, denial sends
        // "-4;…" and cancel sends "-2;…". Any other code appends errStr and sends no ShowText.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast holds because onResp sends only type 1 (auth) responses here.
                result =   "0;" +  ((SendAuth.Resp) baseResp).code ;
                UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, result);
                UnityPlayer.UnitySendMessage(GameObjectName, "ShowText", "用户同意");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result =  "-4;用户拒绝" ;
                UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, result);
                UnityPlayer.UnitySendMessage(GameObjectName, "ShowText", "用户拒绝");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result =  "-2;用户取消" ;
                UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, result);
                UnityPlayer.UnitySendMessage(GameObjectName, "ShowText", "用户取消");
                break;
            default:
                result = baseResp.errCode + ";" + baseResp.errStr;
                UnityPlayer.UnitySendMessage(GameObjectName, CallBackFuncName, result);
                break;
        }
    }
}

// The start: does Unity's part as the game's C# would, with the WeChat app's stand-in answering, and prints what
// Unity received. Run: mvn test -Dtest=UnityExample
package com.evdatia.LittleBell;

import android.content.Intent;
import android.os.Environment;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() throws Exception {
        WeChatApp.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login reply goes to LoginPanel.OnWechatLogin.
        main.openWechatLogin("LoginPanel", "OnWechatLogin");
        SendAuth.Resp login = new SendAuth.Resp();
        // errCode is not set here, so the reply carries whatever default the SDK's response has.
        login.code = "081aBcDe2fGhIj";
        WeChatApp.answer(login);
        // The pay reply goes to ShopPanel.OnWechatPay.
        main.WeiChatPayReq("wx16104512345678", "5K7164CGHBXV84DD", "1765881912", "C380BEC2BFD727A4", "ShopPanel", "OnWechatPay");
        WeChatApp.answer(new PayResp());
        File apk = new File(Environment.getExternalStorageDirectory(), "LittleBell-1.1.apk");
        // This creates an empty file directly under external storage, inside the root that the
        // install call maps.
        apk.createNewFile();
        com.solvaria.LittleBells.MainActivity.getInstance().installApk(apk.getParent(), apk.getName());
        // The login, pay and install messages are printed in the order Unity got them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity got " + item.msg);
        }
        // answer() took both WeChat requests off the started-activity queue, so the next intent is
        // the installer's.
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("Installer got " + install.getAction() + " " + install.getData() + " " + install.getType());
    }
}

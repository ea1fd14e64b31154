/*
 * Robolectric tests that drive MainActivity's WeChat login, WeChat pay and APK install calls,
 * using WeChatApp as the WeChat side. Each test checks two outputs: what was sent towards WeChat,
 * and what Unity received, read back from the log tag "Unity". Each WeChat test first sends a
 * request through MainActivity, then answers it through WeChatApp, and the answer is what reaches
 * Unity.
 */
package com.evdatia.LittleBell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.evdatia.LittleBell.util.Constants;
import com.evdatia.LittleBell.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // This must come before the activity is built, because setup runs onCreate, which sends
        // the registration that startRegistersWithWeChat checks.
        WeChatApp.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What Unity got since the last call, a message a line. */
    private static String unity() {
        // Clearing the log makes each call return only what arrived since the previous call, and
        // the tests depend on that split.
        StringBuilder messages = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.append(item.msg).append('\n');
        }
        ShadowLog.clear();
        return messages.toString();
    }

    @Test
    public void startRegistersWithWeChat() {
        // The registration must be the very first broadcast, so anything broadcast earlier in
        // start() would shift index 0.
        assertEquals("weixin://registerapp?appid=" + Constants.WX_APP_ID,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getStringExtra("_mmessage_content"));
    }

    @Test
    public void openWechatLoginSendsAuthRequest() {
        main.openWechatLogin("L", "F");
        // The request is rebuilt from the extras of the last started intent. The check also shows
        // that openWechatLogin stores its two arguments in WXEntryActivity's static fields.
        SendAuth.Req req = new SendAuth.Req(WeChatApp.request());
        assertEquals(Arrays.asList("snsapi_userinfo", "wechat_sdk", "L", "F"),
                Arrays.asList(req.scope, req.state, WXEntryActivity.GameObjectName, WXEntryActivity.CallBackFuncName));
    }

    @Test
    public void signInAnswersReachUnity() throws Exception {
        // Tracing the expected values: 0 passes the code "c0de" plus ShowText, -4 and -2 pass
        // their own texts plus ShowText, and -1 passes errStr "e" with no ShowText.
        String[] unityGets = {"L.F(0;c0de)\nL.ShowText(用户同意)\n", "L.F(-4;用户拒绝)\nL.ShowText(用户拒绝)\n",
                "L.F(-2;用户取消)\nL.ShowText(用户取消)\n", "L.F(-1;e)\n"};
        int[] errCodes = {0, -4, -2, -1};
        for (int i = 0; i < errCodes.length; i++) {
            // Login is opened again each round because answer takes the request intent off the
            // started queue.
            main.openWechatLogin("L", "F");
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = errCodes[i];
            resp.code = "c0de";
            resp.errStr = "e";
            // The check on isFinishing confirms the entry activity closed itself after replying.
            assertTrue(WeChatApp.answer(resp).isFinishing());
            assertEquals(unityGets[i], unity());
        }
    }

    @Test
    public void weiChatPayReqSendsPayRequest() {
        main.WeiChatPayReq("prepay", "nonce", "time", "sign", "S", "F");
        // WeiChatPayReq first shows the prepay id on the pay object before it sends.
        assertEquals("S.ShowText(prepay)\n", unity());
        PayReq req = new PayReq();
        req.fromBundle(WeChatApp.request());
        // appId and partnerId come from Constants rather than from arguments, and packageValue is
        // always "Sign=WXPay".
        assertEquals(Arrays.asList(Constants.WX_APP_ID, Constants.MCH_ID, "prepay", "Sign=WXPay", "nonce", "time", "sign"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
    }

    @Test
    public void payAnswersReachUnity() throws Exception {
        for (int errCode : new int[] {0, -2}) {
            main.WeiChatPayReq("prepay", "nonce", "time", "sign", "S", "F");
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            // This call discards the ShowText message from WeiChatPayReq, so the next check sees
            // only the callback.
            unity();
            assertTrue(WeChatApp.answer(resp).isFinishing());
            // For example, errCode -2 must arrive as "S.F(-2)", addressed to the pay object S
            // rather than to the login object.
            assertEquals("S.F(" + errCode + ")\n", unity());
        }
    }

    // One test for both: FileProvider keeps its roots for the run, and each test has its own external storage.
    @Test
    public void installApkHandsTheApkToTheInstallerAndReportsFileProviderErrors() {
        String folder = Environment.getExternalStorageDirectory() + "/update";
        // The call goes through com.solvaria.LittleBells.MainActivity.getInstance(), not through
        // the main field.
        com.solvaria.LittleBells.MainActivity.getInstance().installApk(folder, "game.apk");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The external-storage path maps under the provider's "external" root, behind the
        // fileProvider authority.
        assertEquals(Intent.ACTION_VIEW + " content://com.evdatia.LittleBell.fileProvider/external/update/game.apk "
                + "application/vnd.android.package-archive", intent.getAction() + " " + intent.getData() + " " + intent.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // installApk reports the full path and the authority to Canvas.showMessage before it
        // starts the installer.
        assertEquals("Canvas.showMessage(apkFullPath=" + folder + "/game.apk)\nCanvas.showMessage(path=com.evdatia.LittleBell.fileProvider)\n",
                unity());
        // A path outside every configured root makes FileProvider fail; the error text goes to
        // Unity and nothing is started.
        com.solvaria.LittleBells.MainActivity.getInstance().installApk("/data/elsewhere", "game.apk");
        assertTrue(unity().contains("Canvas.showMessage(Failed to find configured root that contains /data/elsewhere/game.apk)"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

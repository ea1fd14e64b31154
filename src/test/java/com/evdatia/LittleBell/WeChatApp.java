// Stand-in for the WeChat app (com.tencent.mm) in the tests and the example: installed with the signature the SDK
// checks, it answers the SDK's last request as WeChat does, by starting the caller's entry activity.
package com.evdatia.LittleBell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

public class WeChatApp {
    /**
     * Registers the package com.tencent.mm with Robolectric's package manager; call it before
     * MainActivity is built.
     */
    public static void install() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // The signature is read by reflection from the SDK's own constant, so it always matches
        // what that SDK checks.
        info.signatures = new Signature[] {new Signature(ReflectionHelpers.<String>getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The last request the SDK sent. */
    public static Bundle request() {
        // Peeking leaves the intent queued, so a later answer() still finds the same request.
        return app().peekNextStartedActivity().getExtras();
    }

    /** Answers it with resp; returns the entry activity that got the answer. */
    public static Activity answer(BaseResp resp) throws Exception {
        MMessageActV2.Args args = new MMessageActV2.Args();
        // This takes the request off the queue, so each request can be answered once, and it reads
        // the caller's package from that request.
        args.targetPkgName = app().getNextStartedActivity().getStringExtra("_mmessage_appPackage");
        // Pay responses go to the caller's ".wxapi.WXPayEntryActivity"; every other type goes to
        // ".wxapi.WXEntryActivity".
        args.targetClassName = args.targetPkgName
                + (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
        // The response fields are written into the bundle that the entry activity's handler reads
        // back.
        resp.toBundle(args.bundle = new Bundle());
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // Sending from a com.tencent.mm package context makes the message look as if it came from
        // WeChat.
        MMessageActV2.send(RuntimeEnvironment.getApplication().createPackageContext("com.tencent.mm", 0), args);
        Intent answer = app().getNextStartedActivity();
        // Robolectric only records started intents, so the named class is built with that intent
        // and set up, which runs its onCreate and its reply.
        return Robolectric.buildActivity(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer)
                .setup().get();
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }
}

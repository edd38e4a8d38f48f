// Stand-in for the WeChat app, which these machines lack; the example and the tests use it, the plug-in
// never does. Under Robolectric it installs WeChat, reads what the SDK sent it and answers the way WeChat
// does, by opening the game's WXEntryActivity through the SDK's own channel.
package com.tencent.mm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.miderel.twill.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeChatApp {
    /** Adds com.tencent.mm, signed with the certificate that the SDK checks. */
    public static void install() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The message that the plug-in sent last, or null when WeChat was not opened. */
    public static SendMessageToWX.Req received() {
        // Any started activity is read as a share request, not only one addressed to WeChat.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : new SendMessageToWX.Req(intent.getExtras());
    }

    /** Answers a request, as WeChat does when the user is done with it. */
    public static WXEntryActivity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return open(bundle);
    }

    /** Sends the game a request of WeChat's own. */
    public static WXEntryActivity request(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return open(bundle);
    }

    private static WXEntryActivity open(Bundle bundle) {
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.miderel.twill";
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Unlike WeChat, which only starts the activity, this also runs its lifecycle at once and
        // returns it, so tests can check isFinishing.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }
}

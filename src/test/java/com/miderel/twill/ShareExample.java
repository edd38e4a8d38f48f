package com.miderel.twill;

import com.miderel.twill.wxapi.WXSDKFunction;
import com.miderel.twill.wxapi.WXSDKFunctionTest;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: does what the game's Unity scripts do, with the WeChat stand-in answering.
 * Left out of the default test run; mvn -q test -Dtest=ShareExample runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {
    @Test
    public void shareText() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        WeChatApp.install();
        System.out.println("InitWXApi: " + WXSDKFunction.InitWXApi("wx0123456789abcdef", "WeChat", "OnWeChat"));
        WXSDKFunction.ShareText("Hello from the game", SendMessageToWX.Req.WXSceneSession);
        System.out.println("WeChat received: " + ((WXTextObject) WeChatApp.received().message.mediaObject).text);
        WeChatApp.answer(new SendMessageToWX.Resp());
        // The result string contains the control character \2 as a separator, so it is printed as
        // a visible \2.
        System.out.println("Unity received: " + WXSDKFunctionTest.unityMessages(1).get(0).replace("\2", "\\2"));
    }
}

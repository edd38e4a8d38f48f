package com.miderel.twill.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.miderel.twill.MainActivity;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXSDKFunctionTest {
    /**
     * Three arbitrary bytes used as a thumbnail; the tests check only that their length arrives.
     */
    private static final byte[] THUMB = {1, 2, 3};

    /** Waits until Unity has got at least count messages, or five seconds have passed. */
    public static List<String> unityMessages(int count) throws InterruptedException {
        // Polls every 10 ms instead of reading once, so messages logged late still count; a test
        // that expects none therefore waits the full five seconds.
        long deadline = System.currentTimeMillis() + 5000;
        while (ShadowLog.getLogsForTag("Unity").size() < count && System.currentTimeMillis() < deadline)
            Thread.sleep(10);
        // Returns every Unity message logged so far, which may be fewer or more than count, so
        // callers check the size or index into the list.
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Before
    public void launchGame() {
        // Resets the static API that InitWXApi sets, so a test that never calls InitWXApi starts
        // without one.
        WXSDKFunction.WX_Api = null;
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * A share answer with only its error code set, the one field these tests vary.
     */
    private static SendMessageToWX.Resp resp(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void initRegistersOnlyWhenWeChatIsInstalled() throws Exception {
        // Without WeChat installed, InitWXApi returns false but still creates the API and stores
        // the Unity object and callback names.
        assertFalse(WXSDKFunction.InitWXApi("wx1", "Game", "OnWX"));
        assertNotNull(WXSDKFunction.WX_Api);
        assertEquals("Game", WXSDKFunction.U3DObject);
        assertEquals("OnWX", WXSDKFunction.U3DCallback);

        WeChatApp.install();
        assertTrue(WXSDKFunction.InitWXApi("wx1", "Game", "OnWX"));
    }

    @Test
    public void sharesOpenWeChatWithTheirMessage() throws Exception {
        WeChatApp.install();
        WXSDKFunction.InitWXApi("wx1", "Game", "OnWX");

        // Each share starts an activity, and received rebuilds the request from the next started
        // intent, so every share here is followed by exactly one received call; otherwise later
        // checks would read the wrong message.
        WXSDKFunction.ShareText("hello", SendMessageToWX.Req.WXSceneTimeline);
        SendMessageToWX.Req req = WeChatApp.received();
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, encoded at quality 100, is used rather than arbitrary bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        WXSDKFunction.ShareImage(png.toByteArray(), null, 0);
        req = WeChatApp.received();
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        // A null thumbnail leaves thumbData null, and a thumbnail that is passed in arrives with
        // its 3 bytes.
        assertNull(req.message.thumbData);
        WXSDKFunction.ShareImage(png.toByteArray(), THUMB, 0);
        assertEquals(3, WeChatApp.received().message.thumbData.length);

        WXSDKFunction.ShareMusic("http://m/1", "Song", "A song", THUMB, 0);
        assertEquals("http://m/1", ((WXMusicObject) WeChatApp.received().message.mediaObject).musicUrl);
        WXSDKFunction.ShareVideo("http://v/1", "Clip", "A clip", THUMB, 0);
        assertEquals("http://v/1", ((WXVideoObject) WeChatApp.received().message.mediaObject).videoUrl);
        WXSDKFunction.ShareUrl("http://w/1", "Page", "A page", THUMB, 0);
        req = WeChatApp.received();
        assertEquals("http://w/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Page", req.message.title);
    }

    @Test
    public void eachShareAnswerReachesUnityOnceAndClosesTheActivity() throws Exception {
        // WeChat is never installed in this test; only the answers sent back through the SDK
        // channel are checked.
        WXSDKFunction.InitWXApi("wx1", "Game", "OnWX");
        // Codes pair by index with the results in the next line: OK, user cancel and sent failed
        // map to their own names, and any other code, here auth denied, gives DEFAULT.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_AUTH_DENIED};
        String[] results = {"OK", "CANCEL", "FAILED", "DEFAULT"};
        for (int i = 0; i < codes.length; i++) {
            WXSDKFunction.ShareText("hello", 0);
            // answer returns the WXEntryActivity it launched, which must finish itself once it has
            // handled the answer.
            assertTrue(WeChatApp.answer(resp(codes[i])).isFinishing());
            // Messages build up in the log, so after the answer at index i there are i+1 of them
            // and the newest is at index i; for i = 1 it is Game.OnWX(Share\2CANCEL).
            assertEquals("Game.OnWX(Share\2" + results[i] + ")", unityMessages(i + 1).get(i));
        }
        // An answer with no share pending is expected to add no Unity message.
        WeChatApp.answer(resp(BaseResp.ErrCode.ERR_OK));
        WXSDKFunction.ShareText("hello", 0);
        // An auth answer to a share is expected to close the activity without telling Unity.
        assertTrue(WeChatApp.answer(new SendAuth.Resp()).isFinishing());
        WXSDKFunction.ShareText("hello", 0);
        WeChatApp.answer(resp(BaseResp.ErrCode.ERR_OK));
        // This asks for six messages and waits the full five seconds; exactly five means only the
        // last share answer added one after the loop.
        assertEquals(5, unityMessages(6).size());
    }

    @Test
    public void requestFromWeChatOnlyClosesTheActivity() throws Exception {
        WXSDKFunction.InitWXApi("wx1", "Game", "OnWX");
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXTextObject("hi"));
        // A request from WeChat, not an answer, is expected only to finish the activity.
        assertTrue(WeChatApp.request(req).isFinishing());
        // Waiting for one message and getting none shows that nothing reached Unity.
        assertEquals(0, unityMessages(1).size());
    }

    @Test
    public void beforeInitTheActivityClosesAndHandsNothingOn() throws Exception {
        // launchGame left WX_Api null, yet the answer still opens WXEntryActivity, which is
        // expected to finish without messaging Unity.
        assertTrue(WeChatApp.answer(resp(BaseResp.ErrCode.ERR_OK)).isFinishing());
        assertEquals(0, unityMessages(1).size());
    }
}

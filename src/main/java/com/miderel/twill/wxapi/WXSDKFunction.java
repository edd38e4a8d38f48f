/*
 * Bridges Unity scripts to the WeChat open SDK for sharing. InitWXApi must run first: it takes the
 * current Unity activity, creates the shared API object, stores the callback target and registers
 * the app when WeChat is installed. Each Share method wraps its content in a media message, tags
 * it with a timestamped transaction and sends it through SendReq, which clears the received flag.
 * WeChat then opens WXEntryActivity, which forwards the result to onResp. The first response after
 * each send closes that activity and, on a worker thread, reports the outcome to Unity as a text
 * message.
 */
package com.miderel.twill.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WXSDKFunction
{
	//=========================================================================
	// 字段、属性
	//-------------------------------------------------------------------------
	// 安卓SDK

	public static IWXAPI WX_Api;

	/**
	 * Name of the Unity GameObject that receives results, paired with the method name below; both
	 * come from InitWXApi.
	 */
	public static String U3DObject;
	public static String U3DCallback;
	private static Context _Context;

	// 应用唯一标识符
	public static String AppID;

	// 用户信息文件名字
	private static final String FILE_USER_INFO = "SDK_WX_UserInfo.bin";
	private static final String STR_SPLIT1 = "\2";
	private static final String STR_SPLIT2 = "\3";

	private static String State_Login = "";

	/**
	 * Cleared by SendReq and set by onResp, so only one response is handled per send.
	 */
	private static boolean ReceivedWXResp = false;

	//=========================================================================
	// 函数
	//=========================================================================

	//=========================================================================
	// 初始化
	public static boolean InitWXApi(String appID, String u3dObject, String u3dCallback)
	{
		// The API object is bound to whichever Unity activity is current when this runs.
		_Context = UnityPlayer.currentActivity;

		AppID = appID;

		// The API object and callback target are stored before the install check, so WX_Api is
		// non-null even when this returns false.
		WX_Api = WXAPIFactory.createWXAPI(_Context, appID);

		// 回调
		U3DObject = u3dObject;
		U3DCallback = u3dCallback;

		// 向微信注册
		if(!WX_Api.isWXAppInstalled())
			return false;
		else
		{
			// Registration happens only when WeChat is installed; a false return means nothing was
			// registered.
			WX_Api.registerApp(appID);
			return true;
		}
	}

	//==========================================================================
	// 发送请求，并重置回复标记
	private static void SendReq(BaseReq req)
	{
		// The flag is cleared before sending so that the response to this request is not ignored
		// by onResp.
		ReceivedWXResp = false;
		WX_Api.sendReq(req);
	}

	//==========================================================================
	// 纯文本
	public static void ShareText(String text, int shareType)
	{
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// shareType goes straight into scene, so callers must pass the SDK's scene constant, such
		// as session or timeline.
		req.scene = shareType;
		SendReq(req);
	}


	//==========================================================================
	// 图片
	public static void ShareImage(byte[] imageData, byte[] thumbImageData, int shareType)
	{
		// imageData must be an encoded image the platform can decode; the decoded bitmap feeds the
		// image object.
		Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage(imgObj);

		// The bitmap is recycled only after the image object has been built from it.
		bmp.recycle();

		// A null thumbnail leaves thumbData unset, so the message is sent without a preview image.
		if(thumbImageData != null)
		{
			msg.thumbData = thumbImageData;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = shareType;
		SendReq(req);
	}

	//==========================================================================
	// 音乐
	public static void ShareMusic(String musicUrl, String musicTitle, String musicDescription, byte[] thumbImageData, int shareType)
	{
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = musicUrl;

		WXMediaMessage msg = new WXMediaMessage(music);
		msg.title = musicTitle;
		msg.description = musicDescription;
		if(thumbImageData != null)
		{
			msg.thumbData = thumbImageData;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = msg;
		req.scene = shareType;
		SendReq(req);
	}

	//==========================================================================
	// 视频
	public static void ShareVideo(String videoUrl, String videoTitle, String videoDescription, byte[] thumbImageData, int shareType)
	{
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = videoUrl;

		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = videoTitle;
		msg.description = videoDescription;
		if(thumbImageData != null)
		{
			msg.thumbData = thumbImageData;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		req.scene = shareType;
		SendReq(req);
	}

	//==========================================================================
	// 网页链接
	public static void ShareUrl(String url, String urlTitle, String urlDescription, byte[] thumbImageData, int shareType)
	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = urlTitle;
		msg.description = urlDescription;
		if(thumbImageData != null)
		{
			msg.thumbData = thumbImageData;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = shareType;
		SendReq(req);
	}


	//====================================
	// 生成请求的transaction标识
	private static String buildTransaction(final String type)
	{
		// The type prefix plus the current milliseconds makes the tag, e.g. "img" at 42 ms gives
		// "img42" and null gives "42".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	//====================================
	// 请求消息（一般是微信向第三方请求信息）
	public static void onReq(final BaseReq req)
	{
		// Instance is set in onCreate before handleIntent runs, so it is available when WeChat
		// delivers a request here.
		WXEntryActivity.Instance.finish();
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				// Every request type hits the default branch and returns, so requests only close
				// the entry activity.
				switch (req.getType())
				{
				default:
					return;
				}
			}
		};
		new Thread(run).start();
	}

	//====================================
	// 回复消息（一般是第三方请求，微信回复）
	public static void onResp(final BaseResp resp)
	{
		// 每次SendReq之后只处理一次回复
		if(!ReceivedWXResp)
		{
			// Set before any other work, so a second response before the next SendReq is skipped
			// and does not close the activity.
			ReceivedWXResp = true;

			// 关闭当前的WXEntryActivity
			WXEntryActivity.Instance.finish();

			Runnable run = new Runnable()
			{
				@Override
				public void run()
				{
					String u3dStr;

					int resultType = resp.getType();

					switch(resultType)
					{
					// Auth responses produce no Unity message; only send-message responses are
					// reported.
					case ConstantsAPI.COMMAND_SENDAUTH:
						break;

					case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
						switch (resp.errCode)
						{
						case BaseResp.ErrCode.ERR_OK:
							{
								// STR_SPLIT1 stands between category and result, e.g. Share\2OK.
								u3dStr = "Share" + STR_SPLIT1 + "OK";
								// Unity calls method U3DCallback on GameObject U3DObject with the
								// string as its argument.
								UnityPlayer.UnitySendMessage(U3DObject, U3DCallback, u3dStr);
							}
							break;
						case BaseResp.ErrCode.ERR_USER_CANCEL:
							{
								u3dStr = "Share" + STR_SPLIT1 + "CANCEL";
								UnityPlayer.UnitySendMessage(U3DObject, U3DCallback, u3dStr);
							}
							break;
						case BaseResp.ErrCode.ERR_SENT_FAILED:
							{
								u3dStr = "Share" + STR_SPLIT1 + "FAILED";
								UnityPlayer.UnitySendMessage(U3DObject, U3DCallback, u3dStr);
							}
							break;
						default:
							{
								// Any other error code, such as auth denied or unsupported, is
								// reported as "Share\2DEFAULT".
								u3dStr = "Share" + STR_SPLIT1 + "DEFAULT";
								UnityPlayer.UnitySendMessage(U3DObject, U3DCallback, u3dStr);
							}
							break;
						}
						break;

					// Unknown response types are dropped without notifying Unity.
					default:
						break;
					}
				}
			};
			new Thread(run).start();
		}
	}
}

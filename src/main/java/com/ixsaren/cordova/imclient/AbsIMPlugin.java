/*
 * Bridges Cordova action calls to an IM backend through reflection. execute accepts only names on
 * a fixed list, then on Cordova's thread pool looks up a public method of that exact name taking
 * (JSONArray, CallbackContext) and invokes it. Each such method reads its arguments from the first
 * JSON object in args, fills defaults for missing keys, and forwards them to an abstract hook that
 * a subclass implements. Replies go back through the CallbackContext, usually shaped by the build
 * helpers as {"result": bool, "data": ...}. Adding an action needs both a list entry and a
 * matching public method.
 */
package com.ixsaren.cordova.imclient;

import android.util.Log;

import com.ixsaren.cordova.imclient.enumeration.IMSessionTypeEnum;
import com.ixsaren.cordova.imclient.enumeration.IMStreamTypeEnum;
import com.ixsaren.cordova.imclient.exeception.IMException;
import com.ixsaren.cordova.imclient.json.IMToJsonWrap;
import com.ixsaren.cordova.imclient.login.IMLoginInfo;
import com.ixsaren.cordova.imclient.message.IMMsg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 cordova plugin
 * 执行 execute 方法之后 会直接调用定义好的_方法如_imlogin 这里使用反射的方式
 * 方法名 一律小写
 * 使用线程池的方式来执行
 */
public abstract class AbsIMPlugin extends CordovaPlugin {

	/**
	 * Log tag used by every log call in this class and visible to subclasses.
	 */
	protected final static String tag = "IMNeteasePlugin";
	//方法列表
	protected static List<String> methodList = Arrays.asList(
			"_iminit",
			"_imlogin",
			"_imlogout",
			"_imsendmsg",
			"_imstartaudio",
			"_imstopaudio",
			"_imcancelaudio",
			"_imisrecordingaudio",
			"_imgetcurrentrecordmaxamplitude",
			"_imstartplayaudio",
			"_imstopplayaudio",
			"_imdownloadattachment",
			"_imcanceldownloadattachment",
			"_imloadrecentcontacts",
			"_imdeleterecentcontact",
			"_imgettotalunreadcount",
			"_imclearunreadchatroom",
			"_imloadhistorymsg",
			"_imloadallmychannel",
			"_iminitrecentcontact",
			"_imsavelocalmsg"
	);
	/**
	 * Returns as soon as the work is queued, so true only means the action was accepted, not that
	 * it succeeded; the real call and its callback run later on a pool thread. An unlisted action
	 * returns false, which Cordova treats as an unknown action.
	 */
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		boolean success = false;
		// Matching is exact and case-sensitive, so "_imLogin" is rejected even though "_imlogin"
		// is listed.
		if (methodList.contains(action)) {
			// Captured for the anonymous Runnable; getClass() gives the runtime subclass, so
			// getMethod finds the public methods declared here as inherited members.
			final AbsIMPlugin plugin = this;
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						// getMethod sees only public methods with exactly this parameter list,
						// which is why every action method below is public and takes (JSONArray,
						// CallbackContext).
						Method method = plugin.getClass().getMethod(action, new Class<?>[] {JSONArray.class, CallbackContext.class});
						method.invoke(plugin, args, callbackContext);
					} catch (NoSuchMethodException nsme) {
						Log.e(tag, nsme.toString());
					} catch (Exception e) {
						// 反射调用抛出的异常被包装在 InvocationTargetException 中
						Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
						// An IMException (unwrapped from InvocationTargetException) is sent back
						// with its own code. Any other exception is sent back with code 0 and its
						// text. The missing-method case above is only logged.
						if (cause instanceof IMException) {
							// The reply is the exception's own toJson output rather than the
							// buildErrorMsg shape, so its fields are whatever IMException
							// produces.
							callbackContext.error(toJson((IMException) cause));
						} else {
							Log.e(tag, String.valueOf(cause));
							// For example a NullPointerException without a message replies
							// {"result":false,"data":{"errorCode":0,"errorMsg":"java.lang.NullPointerException"}}.
							callbackContext.error(buildErrorMsg(0, String.valueOf(cause)));
						}
					}
				}
			});
			// Set regardless of what the queued call later does.
			success = true;
		} else {
			Log.w(tag, "找不到方法");
		}
		return success;
	}

	/**
	 * Lets an IMException be serialized through the wrapper type it is passed as.
	 */
	private JSONObject toJson(IMToJsonWrap toJsonWrap) {
		return toJsonWrap.toJson();
	}

	/**
	 * Never returns null: null args, an empty array, or a first element that is not an object all
	 * make getJSONObject fail or get skipped, leaving a fresh empty object. Callers can therefore
	 * call has() and opt methods without null checks.
	 */
	private JSONObject getFirstJsonObject(JSONArray args) {
		JSONObject json = null;
		if (args != null) {
			try {
				json = args.getJSONObject(0);
			} catch (JSONException e) {
				Log.w(tag, e.toString());
			}
		}
		if (json == null) {
			json = new JSONObject();
		}
		return json;
	}

	/**
	 * Produces {"result":true,"data":{...map entries...}}; a null map leaves out "data".
	 * accumulate on a fresh object acts like put because no key exists yet.
	 */
	public JSONObject buildSuccessMsgByMap(Map<String,Object> map) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("result", true);
			if (map != null) {
				jsonObject.accumulate("data", new JSONObject(map));
			}
		} catch (JSONException e) {
			e.getStackTrace();
		}
		return jsonObject;
	}

	/**
	 * A null wrapper gives null json, which makes buildSuccessMsgByJson omit "data".
	 */
	public JSONObject buildSuccessMsg(IMToJsonWrap toJsonWrap) {
		JSONObject jsonObject = null;
		if (toJsonWrap != null) {
			jsonObject = toJsonWrap.toJson();
		}
		return buildSuccessMsgByJson(jsonObject);
	}

	public JSONObject buildSuccessMsgByJson(JSONObject json) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("result", true);
			if (json != null) {
				jsonObject.accumulate("data", json);
			}
		} catch (JSONException e) {
			e.getStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Yields just {"result":true}.
	 */
	public JSONObject buildSuccessMsg() {
		return buildSuccessMsg(null);
	}

	/**
	 * Uses the exception's code and msg fields in the flat error shape, unlike the dispatcher,
	 * which sends the exception's toJson.
	 */
	public JSONObject buildErrorMsg(IMException e) {
		return buildErrorMsg(e.getCode(), e.getMsg());
	}

	/**
	 * Example: buildErrorMsg(404, "x") gives
	 * {"result":false,"data":{"errorCode":404,"errorMsg":"x"}}.
	 */
	public JSONObject buildErrorMsg(int errorCode, String errorMsg) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("result", false);
			JSONObject data = new JSONObject();
			data.accumulate("errorCode", errorCode);
			data.accumulate("errorMsg", errorMsg);
			jsonObject.accumulate("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Same shape as buildErrorMsg with an extra "errorObj" entry inside "data".
	 */
	public JSONObject buildErrorMsgWithObj(int errorCode, String errorMsg,JSONObject errorObj) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.accumulate("result", false);
			JSONObject data = new JSONObject();
			data.accumulate("errorCode", errorCode);
			data.accumulate("errorMsg", errorMsg);
			data.accumulate("errorObj", errorObj);
			jsonObject.accumulate("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}


	/***********************************************************方法执行部分****************************************************/
	public void _iminit(JSONArray args ,final CallbackContext callbackContext ) {
		// The methods in this section are reached only through execute's reflective lookup. This
		// one reads no arguments, so args may be empty.
		init(callbackContext);
	}

	public void _imlogin(JSONArray args ,final CallbackContext callbackContext){
		JSONObject jsonObject = getFirstJsonObject(args);
		// The whole first argument object is merged into a fresh IMLoginInfo, which goes to the
		// subclass login.
		IMLoginInfo info = new IMLoginInfo().mergeBean(jsonObject);
		login(callbackContext,info);
	}

	public void _imlogout(JSONArray args ,final CallbackContext callbackContext ) {
		logout(callbackContext);
	}

	public void _imsendmsg(JSONArray args ,final CallbackContext callbackContext ) {
		JSONObject jsonObject = getFirstJsonObject(args);
		IMMsg imMsg = new IMMsg();
		// 是否重新发送
		boolean resend = false;
		// Expected payload is {"msg":{...},"resent":bool}. A missing "resent" gives false, and a
		// missing or non-object "msg" passes null to mergeBean.
		if (jsonObject != null) {
			// 消息实体
			imMsg.mergeBean(jsonObject.optJSONObject("msg"));
			resend = jsonObject.optBoolean("resent");
		}
		sendMsg( callbackContext,  imMsg,  resend);
	}

	public void _imstartaudio(JSONArray args ,final CallbackContext callbackContext ) {
		JSONObject jsonObject = getFirstJsonObject(args);
		// Used when "maxDuration" is absent or not numeric, because optInt then returns this
		// fallback; {"maxDuration":"30"} is coerced to 30.
		int maxDuration = 60;
		if (jsonObject != null) {
			maxDuration = jsonObject.optInt("maxDuration", maxDuration);
		}
		startAudio(maxDuration,callbackContext);
	}

	public void _imstopaudio(JSONArray args ,final CallbackContext callbackContext ) {
		stopAudio(callbackContext);
	}

	public void _imcancelaudio(JSONArray args ,final CallbackContext callbackContext ) {
		cancelAudio(callbackContext);
	}

	public void _imisrecordingaudio(JSONArray args ,final CallbackContext callbackContext ) {
		isRecordingAudio(callbackContext);
	}

	public void _imgetcurrentrecordmaxamplitude(JSONArray args ,final CallbackContext callbackContext ) {
		getCurrentRecordMaxAmplitude(callbackContext);
	}

	public void _imstartplayaudio(JSONArray args ,final CallbackContext callbackContext ) {
		JSONObject jsonObject = getFirstJsonObject(args);
		String path = null;
		// Without a "path" key the path stays null, and without "streamType" the stream defaults
		// to VOICECALL.
		IMStreamTypeEnum imStreamTypeEnum = IMStreamTypeEnum.VOICECALL;
		if (jsonObject.has("path")) {
			path = jsonObject.optString("path");
		}
		if (jsonObject.has("streamType")) {
			// Enum.valueOf matches the constant name exactly, case included. An unknown name
			// throws IllegalArgumentException, which the dispatcher answers as an error.
			imStreamTypeEnum = Enum.valueOf(IMStreamTypeEnum.class,jsonObject.optString("streamType"));
		}
		startPlayAudio(path,imStreamTypeEnum,callbackContext);
	}

	public void _imstopplayaudio(JSONArray args ,final CallbackContext callbackContext ) {
		stopPlayAudio( callbackContext);
	}

	public void _imdownloadattachment(JSONArray args ,final CallbackContext callbackContext ) {
		JSONObject jsonObject = getFirstJsonObject(args);
		// msgId stays null when the key is absent; optString coerces other types, so {"msgId":42}
		// gives "42".
		String msgId = null;
		if(jsonObject.has("msgId")){
			msgId = jsonObject.optString("msgId");
		}
		downloadAttachment(msgId ,callbackContext);
	}

	public void _imcanceldownloadattachment(JSONArray args ,final CallbackContext callbackContext ) {
		// Same msgId extraction as the download action.
		JSONObject jsonObject = getFirstJsonObject(args);
		String msgId = null;
		if(jsonObject.has("msgId")){
			msgId = jsonObject.optString("msgId");
		}
		cancelDownloadAttachment(msgId,callbackContext);
	}

	public void _imloadrecentcontacts(JSONArray args ,final CallbackContext callbackContext ) {
		loadRecentContacts(callbackContext);
	}

	public void _imdeleterecentcontact(JSONArray args ,final CallbackContext callbackContext ) {
		JSONObject jsonObject = getFirstJsonObject(args);
		String sessionId = null;
		// sessionId stays null when absent, and the session type defaults to P2P.
		IMSessionTypeEnum sessionType = IMSessionTypeEnum.P2P;
		if(jsonObject.has("sessionId")){
			sessionId = jsonObject.optString("sessionId");
		}
		if (jsonObject.has("sessionType")) {
			// Same rule as streamType: sessionType defaults to P2P when the key is absent, and an
			// unknown name throws and is answered as an error.
			sessionType = IMSessionTypeEnum.valueOf(jsonObject.optString("sessionType"));
		}
		deleteRecentContact(sessionId,sessionType,callbackContext);
	}

	public void _imgettotalunreadcount(JSONArray args ,final CallbackContext callbackContext ) {
		getTotalUnreadCount( callbackContext);
	}

	public void _imclearunreadchatroom(JSONArray args ,final CallbackContext callbackContext ) {
		// Same sessionId and sessionType parsing as the delete action.
		JSONObject jsonObject = getFirstJsonObject(args);
		String sessionId = null;
		IMSessionTypeEnum sessionType = IMSessionTypeEnum.P2P;
		if(jsonObject.has("sessionId")){
			sessionId = jsonObject.optString("sessionId");
		}
		if (jsonObject.has("sessionType")) {
			sessionType = IMSessionTypeEnum.valueOf(jsonObject.optString("sessionType"));
		}
		clearUnreadChatRoom(sessionId,sessionType,callbackContext);
	}

	public void _imloadhistorymsg(JSONArray args ,final CallbackContext callbackContext ) {
		JSONObject jsonObject = getFirstJsonObject(args);
		String msgId = null;
		String sessionId = null;
		IMSessionTypeEnum sessionType = IMSessionTypeEnum.P2P;
		// limit stays 0 when "limit" is absent or not numeric; how 0 is read is left to the
		// subclass.
		int limit = 0;
		if(jsonObject.has("msgId")){
			msgId = jsonObject.optString("msgId");
		}
		if(jsonObject.has("limit")){
			limit = jsonObject.optInt("limit");
		}
		if(jsonObject.has("sessionId")){
			sessionId = jsonObject.optString("sessionId");
		}
		if (jsonObject.has("sessionType")) {
			sessionType = IMSessionTypeEnum.valueOf(jsonObject.optString("sessionType"));
		}
		loadHistoryMsg(sessionId,sessionType,msgId,limit,callbackContext);
	}

	public void _imloadallmychannel(JSONArray args ,final CallbackContext callbackContext ) {
		loadAllMyChannel(callbackContext);
	}

	public void _iminitrecentcontact(JSONArray args ,final CallbackContext callbackContext ) {
		initRecentContact(callbackContext);
	}

	public void _imsavelocalmsg(JSONArray args ,final CallbackContext callbackContext ) {
		JSONObject jsonObject = getFirstJsonObject(args);
		IMMsg imMsg = new IMMsg();
		// Same "msg" extraction as the send action, with no resend flag.
		if (jsonObject != null) {
			imMsg.mergeBean(jsonObject.optJSONObject("msg"));
		}
		saveLocalMsg(callbackContext,imMsg);
	}


	/** 子类需要实现的抽象方法   start*/
	protected abstract void init(CallbackContext callbackContext ) ;
	/**
	 * Each hook gets already-parsed arguments and owns its callback: the dispatcher replies only
	 * when a hook throws, so a hook that returns normally must call success or error itself.
	 */
	protected abstract void login(CallbackContext callbackContext,IMLoginInfo imLoginInfo );
	protected abstract void logout(CallbackContext callbackContext  );
	protected abstract void initRecentContact(CallbackContext callbackContext);
	protected abstract void sendMsg(CallbackContext callbackContext,IMMsg imMsg,boolean isResend);
	protected abstract void startAudio(int maxDuration,CallbackContext callbackContext);
	protected abstract void stopAudio(CallbackContext callbackContext);
	protected abstract void cancelAudio(CallbackContext callbackContext);
	protected abstract void isRecordingAudio(CallbackContext callbackContext);
	protected abstract void getCurrentRecordMaxAmplitude( CallbackContext callbackContext);
	/**
	 * path may be null here, while the stream type is never null.
	 */
	protected abstract void startPlayAudio(String path,IMStreamTypeEnum imStreamTypeEnum,CallbackContext callbackContext);
	protected abstract void stopPlayAudio(CallbackContext callbackContext);
	protected abstract void downloadAttachment(String msgId,CallbackContext callbackContext);
	protected abstract void cancelDownloadAttachment(String msgId,CallbackContext callbackContext);
	protected abstract void loadRecentContacts( CallbackContext callbackContext );
	protected abstract void deleteRecentContact(String sessionId,IMSessionTypeEnum imSessionTypeEnum,CallbackContext callbackContext);
	protected abstract void getTotalUnreadCount(CallbackContext callbackContext );
	protected abstract void clearUnreadChatRoom(String sessionid,IMSessionTypeEnum imSessionTypeEnum, CallbackContext callbackContext);
	/**
	 * msgId and sessionId may be null and limit may be 0 when the caller left them out.
	 */
	protected abstract void loadHistoryMsg(String sessionId ,IMSessionTypeEnum sessionType,String msgId,int limit, CallbackContext callbackContext);
	protected abstract void loadAllMyChannel(CallbackContext callbackContext);
	protected abstract void saveLocalMsg(CallbackContext callbackContext,IMMsg imMsg);
	/** 子类需要实现的抽象方法   end*/

}

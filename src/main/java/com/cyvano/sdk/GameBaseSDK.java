/*
 * Public entry point a game calls for init, login, payment, role reporting, rewarded ads, identity
 * checks, word filtering, sharing and activity lifecycle events; nearly every method passes
 * straight through to the shared SdkInternal. getInstance must run before any other method,
 * because it is the only place that assigns the static mSdkInternal. A successful login also
 * triggers a "Login" statistics report built from the stored user info plus device fields. The
 * role events check four required fields, stamp sdk_version, store the role on SdkInternal and
 * then report it. adLoad remembers the last activity and callback so mAdShowCallBack can start a
 * reload.
 */
package com.cyvano.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cyvano.sdk.bean.PayInfo;
import com.cyvano.sdk.channel.proxy.SdkProxyUtils;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.LogUtil;
import com.cyvano.sdk.model.SdkInternal;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBaseSDK {

	private static GameBaseSDK mInstance;
	private static SdkInternal mSdkInternal;

	/**
	 * Creates the facade lazily and captures SdkInternal at the same moment, inside the class
	 * lock, so both statics are set together; later calls return the same object.
	 */
	public static GameBaseSDK getInstance() {
		if (mInstance == null) {
			synchronized (GameBaseSDK.class) {
				if (mInstance == null) {
					mInstance = new GameBaseSDK();
					mSdkInternal = SdkInternal.getInstance();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Package-private, so callers outside the package obtain the object through getInstance, which
	 * also sets mSdkInternal.
	 */
	GameBaseSDK() {
	}

	/**
	 * init初始化接口，确保AppID,AppKey才能进行后续调用操作
	 * 
	 * @param activity
	 */
	public void init(Activity activity, final String sdk_id, final String sdk_key, String channel, String min_version, String isCloseRegister, final ApiCallback callback) {
		mSdkInternal.init(activity, sdk_id, sdk_key, channel, min_version, isCloseRegister, callback);
	}

	public void setSubChannel(String sub_channel) {
		// Stored in a static field of SdkProxyUtils, so the value is process-wide and the last
		// call wins.
		SdkProxyUtils.sub_channel = sub_channel;
	}

	public void setGameVersion(String gameVersion) {
		SdkProxyUtils.game_version = gameVersion;
	}

	/**
	 * 登录接口。
	 * 
	 * @param activity
	 */
	public void doLogin(Activity activity, final ApiCallback callback) {
		mSdkInternal.doLogin(activity, new ApiCallback() {
			@Override
			public void onSuccess(String msg) {
				// The caller hears about success before the login report is sent; the report's own
				// outcome is only logged and never reaches the caller.
				callback.onSuccess(msg);
				setUserLoginEvent(new ApiCallback() { /*上报登录数据*/
					@Override
					public void onSuccess(String msg) {
						LogUtil.i("user login event report complete, result:" + msg);
					}

					@Override
					public void onFailure(String errmsg, int errcode) {
						LogUtil.e("user login event report fail !!,errMsg:" + errmsg);
					}
				});
			}

			@Override
			public void onFailure(String errmsg, int errcode) {
				callback.onFailure(errmsg, errcode);
			}
		});
	}

	/**
	 * 支付接口。
	 *
	 * @param activity
	 * @param payInfo
	 * @param callback
	 */
	public void doPay(Activity activity, PayInfo payInfo, ApiCallback callback) {
		mSdkInternal.doPay(activity, payInfo, callback);
	}

	/**
	 * 获取玩家登录后的信息。应该在{@link #doLogin(Activity, ApiCallback)}之后调用。
	 */
	public String doGetUserInfo() {
		return mSdkInternal.doGetUserInfo();
	}

	/**
	 * Reports a "loadingComplete" event whose body is an empty JSON object.
	 */
	public void doLoadComplete(final ApiCallback callback) {
		String eventType = "loadingComplete";
		final JSONObject eventJsonObject = new JSONObject();
		mSdkInternal.doStatisticReport(eventType, eventJsonObject, callback);
	}

	/**
	 * @name 游戏角色上报与角色管理
	 * @{
	 */

    /*登录成功后上报一次用户信息*/
	private void setUserLoginEvent(final ApiCallback callback) {
		String eventType = "Login";
		final JSONObject eventJsonObject;
		try {
			String userInfo = doGetUserInfo();
			// The user info string must be JSON; if it cannot be parsed, for example before a
			// login has stored it, the JSONException is caught below and no report is sent.
			eventJsonObject = new JSONObject(userInfo);
			eventJsonObject.put("client_type", "android_apk");
			eventJsonObject.put("platform", "android");
			eventJsonObject.put("device_brand", Build.BRAND);
			eventJsonObject.put("device_model", Build.MODEL);
			eventJsonObject.put("device_system", "Android " +Build.VERSION.RELEASE);
			// The event carries the stored user fields plus client, platform, device and SDK
			// version fields; keys of the same name in the user info are overwritten.
			eventJsonObject.put("sdk_version", mSdkInternal.doGetSDKConf().getSDKVersion());
			eventJsonObject.put("scene", 0);


			mSdkInternal.doStatisticReport(eventType, eventJsonObject, callback);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 角色创建，在游戏角色创建时调用。
	 * 
	 * @param roleInfo
	 *            角色信息
	 */
	public void setCreateRoleEvent(JSONObject roleInfo, final ApiCallback callback) {
		String eventType = "CreateRole";
		String roleId = roleInfo.optString("roleId");
		String userName = roleInfo.optString("userName");
		String serverId = roleInfo.optString("serverId");
		String serverName = roleInfo.optString("serverName");
		// optString returns an empty string for absent keys, so a missing or empty value in any of
		// the four fields throws. For example, {"roleId":"1","userName":"a","serverId":"3"}
		// without serverName throws before anything is stored or reported.
		if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(serverName)) {
			throw new RuntimeException("setCreateRoleEvent | params ERR, require roleId,userName,serverId,serverName; receive:" + roleInfo.toString());
		}
		try {
			// roleInfo is modified in place, so the caller's object gains sdk_version; if adding
			// it fails, the error is only printed and the report still goes out.
			roleInfo.put("sdk_version", mSdkInternal.doGetSDKConf().getSDKVersion());
		}catch (Exception e){
			e.printStackTrace();
		}
		// The role is stored on SdkInternal before the report, so later calls see it even if the
		// report fails.
		mSdkInternal.initSetRoleInfo(roleInfo);
		mSdkInternal.doStatisticReport(eventType, roleInfo, callback);

	}

	/**
	 * 角色登录，在游戏角色登录游戏时调用。
	 *
	 * @param roleInfo
	 *            角色信息
	 */
	public void setRoleLoginEvent(JSONObject roleInfo, final ApiCallback callback) {
		String eventType = "RoleLoginLog";
		String roleId = roleInfo.optString("roleId");
		String userName = roleInfo.optString("userName");
		String serverId = roleInfo.optString("serverId");
		String serverName = roleInfo.optString("serverName");
		// Same validation as role creation; the only difference is the event type sent.
		if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(serverName)) {
			throw new RuntimeException("setRoleLoginEvent | params ERR, require roleId,userName,serverId,serverName; receive:" + roleInfo.toString());
		}
		try {
			roleInfo.put("sdk_version", mSdkInternal.doGetSDKConf().getSDKVersion());
		}catch (Exception e){
			e.printStackTrace();
		}
		mSdkInternal.initSetRoleInfo(roleInfo);
		mSdkInternal.doStatisticReport(eventType, roleInfo, callback);

	}

	/**
	 * 更新用户状态，在等级提升、用户改名等用户信息发生变化时调用。
	 *
	 * @param roleInfo
	 *            角色信息
	 */
	public void setRoleInfoUpdate(JSONObject roleInfo) {
		// Performs no field validation: it updates the stored role info first and then sends the
		// level-up report.
		mSdkInternal.setRoleInfoUpdate(roleInfo);
		mSdkInternal.doRoleLevelUp(roleInfo);
	}
	/** @} */


	/**
	 * 广告相关接口
	 */
	public void adInit(Activity activity){
		mSdkInternal.rewardAdInit(activity);
	}

	/**
	 * Holds the callback from the most recent adLoad so that mAdShowCallBack can reuse it when it
	 * reloads.
	 */
	private ApiCallback loadAdCallback;
	public void adLoad(Activity activity, final ApiCallback callback){
		mSdkInternal.rewardAdLoad(activity, callback);
		// The callback and activity are saved after the load starts, and each call overwrites the
		// ones saved by the previous call.
		this.loadAdCallback = callback;
		this.mContext = activity;
	}

	private Activity mContext;
	/**
	 * The default show callback starts another load on success, using the last activity and
	 * callback from adLoad; both are null if adLoad has never run. A failure is ignored.
	 */
	public ApiCallback mAdShowCallBack = new ApiCallback() {
		@Override
		public void onSuccess(String msg) {
			adLoad(mContext, loadAdCallback);
		}

		@Override
		public void onFailure(String errmsg, int errcode) {
		}
	};

	public void adShow(Activity activity, String placementId, final ApiCallback callback){
		mSdkInternal.rewardAdShow(activity, placementId, callback);
		// Replaces the default reload callback with the caller's own, so after the first adShow
		// the field no longer triggers a reload.
		this.mAdShowCallBack = callback;
	}

	/**
	 * 实名制相关接口
	 */
	public void doCheckIdAuth(Activity activity, ApiCallback callback) {
		try {
			mSdkInternal.doCheckIdAuth(activity, callback);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e("doCheckIdAuth fail, err:" + e.getMessage());
		}
	}
	
	/**
	 * 敏感词过滤
	 */
	
	public void wordFilter(String context, ApiCallback callback){
		mSdkInternal.doWordFilter(context, callback);
	}
	
	public void setLogoutListener(ApiCallback callback){
    	mSdkInternal.setLogoutListener(callback);
    }
	
	public void doLogout(Activity activity){
		mSdkInternal.doLogOut(activity);
	}

	public void onExit(Activity activity, ApiCallback callback){
		mSdkInternal.onExit(activity, callback);
	}

	public void onResume(Activity activity){
		mSdkInternal.onResume(activity);
	}

	public void onPause(Activity activity){
		mSdkInternal.onPause(activity);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		mSdkInternal.onActivityResult(requestCode,resultCode,data);
	}

    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults){
        mSdkInternal.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

	/**
	 * 分享相关接口
	 */
	public void share(Activity activity, Map<String, Object> params, ApiCallback callback){
		mSdkInternal.share(activity, params, callback);
	}

	public void setGetExtInfoListener(ApiCallback callback){
		mSdkInternal.setGetExtInfoListener(callback);
	}

}

/*
 * Wraps a rewarded-video mediation SDK in a lazily created singleton that an app drives in three
 * steps: initConfig, then loadAd, then showAd. initConfig fetches the SDK app id and the video
 * ad-slot list from the configured API host, and initialises the ad SDK once the app id is known.
 * Both results land in fields that later calls share (Ad_AppId, codeId, mAdId, AdConfig). loadAd
 * caches a loaded ad for codeId, and showAd plays it, records reward state from the interaction
 * callbacks and reports a JSON result when the ad closes. Playback events are also sent as
 * statistic reports.
 */
package com.cyvano.sdk.videoad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.common.HttpUtil;
import com.cyvano.sdk.common.LogUtil;
import com.cyvano.sdk.model.SdkInternal;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米SDK工具类 未实现banner、list、图文和Interstitial等样式
 */

public class XMAdSdkUtils {

    /**
     * Shared singleton, assigned only inside getInstance.
     */
    private static XMAdSdkUtils instance;
    /**
     * Set only when a load delivers a non-null ad; nothing in this class clears it, so a later
     * showAd without a new load reuses the same object.
     */
    private MMRewardVideoAd rewardVideoAd;
    /**
     * Reported as the code when onAdReward fires; VIDEO_PLAY_FAIL is sent by showAd when no ad
     * is loaded.
     */
    private static final int VIDEO_PLAY_SUCCESS = 1;
    private static final int VIDEO_PLAY_FAIL = 2;
    public Activity mContext;
    /**
     * Filled from the first "video" entry's wx_ad_unit by getAdConf; stays empty until that
     * response succeeds.
     */
    private String codeId = ""; //广告位id
    /**
     * Sent as ad_id in every report; set from the first config entry and replaced by checkAdId
     * when showAd passes an id that appears in AdConfig.
     */
    private String mAdId = "";
    /**
     * Filled from csjAppId by getCsjAdId; while empty, initConfig fetches it instead of
     * initialising the SDK directly.
     */
    private String Ad_AppId = "";
    /**
     * The full "video" slot array; null until getAdConf succeeds, and checkAdId returns false
     * while it is null.
     */
    private JSONArray AdConfig;
    /**
     * True only after the current load returned a non-null ad; rewardVideoAdFormat reads it to
     * choose success or failure.
     */
    private boolean mLoadAdAlreadyCall = false;
    /**
     * Per-show reward state: showAd resets both to 0, onAdReward sets them to 1, and the close
     * handler reads them.
     */
    private int canReward = 0;
    private int code = 0;

    /**
     * Callback of the most recent showAd; the close handler reports to it.
     */
    private ApiCallback mShowAdCallback;


    /**
     * Creates the instance lazily, checking again inside the class lock so that concurrent first
     * callers get one object.
     */
    public static XMAdSdkUtils getInstance() {
        if (instance == null) {
            synchronized (XMAdSdkUtils.class) {
                if (instance == null) {
                    instance = new XMAdSdkUtils();
                }
            }
        }
        return instance;
    }

    /* 初始化配置 */
    public void initConfig(Activity activity) {
        // Stored first because initXMAdSdk reads the package manager from it, possibly later from
        // inside an HTTP callback.
        mContext = activity;
        // With no app id yet, the fetch's success handler runs initXMAdSdk, so SDK init happens
        // either now or after the response arrives.
        if (Ad_AppId.isEmpty()) {
            this.getCsjAdId();
        } else {
            this.initXMAdSdk();
        }
        // The slot config is fetched only while codeId is empty; the two requests run
        // independently, so a loadAd issued before this response uses an empty codeId.
        if (codeId.isEmpty()) {
            this.getAdConf();
        }
    }

    /*
    * loadAd 加载广告
    * */
    public void loadAd(final Activity activity, final ApiCallback loadAdCallback) {

        // Reset so that a success from an earlier load cannot turn a no-fill result into a
        // success.
        mLoadAdAlreadyCall = false;

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.rewardCount = 5; // 奖励数量

        adConfig.setRewardVideoActivity(activity);
        LogUtil.i("Ad_Id:" + codeId);
        final MMAdRewardVideo rewardVideo = new MMAdRewardVideo(activity, codeId);
        // onCreate is called before load on each new reward-video object.
        rewardVideo.onCreate();
        rewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            //广告加载成功，可以在此回调中进行广告展示
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                // On a null ad the flag stays false from the reset above, so rewardVideoAdFormat
                // reports code -1 through onFailure instead of onSuccess.
                if (ad != null) {
                    rewardVideoAd = ad;
                    LogUtil.i("广告请求成功");
                    mLoadAdAlreadyCall = true;
                    rewardVideoAdFormat(loadAdCallback);
                } else {
                    LogUtil.i("广告请求成功，但无填充");
                    Toast.makeText(activity, "广告请求成功，但无填充", Toast.LENGTH_SHORT).show();
                    rewardVideoAdFormat(loadAdCallback);
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                LogUtil.i("广告加载失败" + error.toString());
                Toast.makeText(activity, "广告加载失败" + error.toString(), Toast.LENGTH_SHORT).show();
                // Unlike the no-fill path, this failure passes a plain-text message rather than
                // JSON, along with the SDK's errorCode.
                loadAdCallback.onFailure("广告加载失败" + error.toString(), error.errorCode);
            }
        });
    }

    /* showAd 展示广告
     *  adId  广告位标志id
     * */
    public void showAd(final Activity activity, String adId, final ApiCallback showAdCallback) {

        // Saved before the null check, so the close handler of this show reports to this caller.
        mShowAdCallback = showAdCallback;
        // Only switches mAdId when adId is found in AdConfig; otherwise the earlier mAdId is
        // reported, and playback goes ahead either way.
        checkAdId(adId);
        // With no cached ad the show fails at once.
        if (rewardVideoAd == null) {
            showAdCallback.onFailure(getAdShowFailResp("广告未加载", "onPlay"), VIDEO_PLAY_FAIL);
            return;
        }
        // 重置上一次播放的奖励状态
        canReward = 0;
        code = 0;
        rewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd ad) {
                // 激励视频广告展示回调
                LogUtil.i("Callback --> onAdShown");
                doAdReport("AD_video_show");
            }

            @Override
            public void onAdClicked(MMRewardVideoAd ad) {// 激励视频广告点击回调
                LogUtil.i("Callback --> rewardVideoAd onAdClicked");
            }

            @Override
            public void onAdError(MMRewardVideoAd ad, MMAdError error) {// 激励视频广告展示错误回调
                doAdReport("AD_video_fail");
                LogUtil.e("Callback --> rewardVideoAd onAdError:" + ad.toString() + ",mmAdError:" + error.toString());
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd ad) {// 激励视频广告视频播放完毕回调
                doAdReport("AD_video_complete");
                LogUtil.i("Callback --> onAdVideoComplete");
            }

            @Override
            public void onAdClosed(MMRewardVideoAd ad) {//激励视频广告关闭回调
                // The outcome is delivered only on close: after onAdReward it goes to onSuccess,
                // otherwise to onFailure with code 0 (for example when skipped or on error).
                doRewardCallback();
                LogUtil.i("Callback --> rewardVideoAd onAdClosed");
            }

            @Override
            public void onAdReward(MMRewardVideoAd ad, MMAdReward mmAdReward) {// 激励视频广告获得奖励回调
                // Only records the reward; the caller is told later in onAdClosed.
                canReward = 1;
                code = VIDEO_PLAY_SUCCESS;
                LogUtil.i("Callback --> rewardVideoAd onAdReward");
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd ad) {
                doAdReport("AD_video_skip");
                //视频中跳过
                LogUtil.i("Callback --> rewardVideoAd onAdVideoSkipped");
            }
        });
        rewardVideoAd.showAd(activity);
    }

    /* 广告加载回调参数构建 */
    private void rewardVideoAdFormat(ApiCallback loadAdCallback) {
        // Success yields {"scene":"onLoad","code":1,"msg":"success"}; no-fill yields code -1 via
        // onFailure(json, -1). A JSONException is only logged, and the callback is not called.
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put("scene", "onLoad");
            if (mLoadAdAlreadyCall) {
                resultObj.put("code", 1);
                resultObj.put("msg", "success");
                loadAdCallback.onSuccess(resultObj.toString());
            } else {
                resultObj.put("code", -1);
                resultObj.put("msg", "广告请求成功，但无填充");
                loadAdCallback.onFailure(resultObj.toString(), -1);
            }
        } catch (JSONException e) {
            LogUtil.e("广告加载回调执行异常，err: " + e.getMessage());
        }
    }

    /* 检测广告位id */
    private boolean checkAdId(String adId) {
        // Linear scan: for entries [{"ad_id":"a"},{"ad_id":"b"}] and adId "b", it sets mAdId to
        // "b" and returns true. An entry without ad_id throws, which ends the scan and returns
        // false even if a later entry would match.
        try {
            if (AdConfig == null) {
                return false;
            }
            // 遍历广告位配置
            for (int i = 0; i < AdConfig.length(); i++) {
                // 取出ad_id,判断是否存在
                String value = AdConfig.getJSONObject(i).getString("ad_id");
                if (value.equals(adId)) {
                    mAdId = adId;
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /* 广告展示失败无数据回调构建 */
    private String getAdShowFailResp(String message, String scene) {

        // Builds a fixed failure payload with canReward 0 and code 2; returns an empty string if
        // JSON building fails.
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put("canReward", 0);
            resultObj.put("code", VIDEO_PLAY_FAIL);
            resultObj.put("scene", scene);
            resultObj.put("msg", message);
            return resultObj.toString();

        } catch (JSONException jsonError) {
            LogUtil.e("getAdFailResp fail,message:" + message + ", ErrMsg:" + jsonError.getMessage());
        }

        return "";
    }

    /*  广告上报------ */
    private void doAdReport(String eventId) {
        // Each event carries the current mAdId and codeId with status 0; the report's result
        // callbacks are empty, so delivery failures are ignored.
        try {
            JSONObject data = new JSONObject();
            data.put("eventId", eventId);
            data.put("ad_id", mAdId);
            data.put("wx_ad_unit", codeId);
            data.put("status", 0);
            data.put("extra_data", "");
            SdkInternal.getInstance().doStatisticReport("AdUnitReport", data, new ApiCallback() {
                @Override
                public void onSuccess(String resultMsg) {

                }

                @Override
                public void onFailure(String resultMsg, int resultCode) {

                }
            });  // doStatisticReport
        } catch (JSONException er) {
            LogUtil.e("doAdReport fail, errMsg:" + er.getMessage());
        }
    }

    /* 广告展示成功/失败回调 */
    private void doRewardCallback() {
        // After a reward, close yields {"canReward":1,"code":1,"scene":"onPlay","msg":""} and
        // calls onSuccess; without one it passes canReward 0 and code 0 to onFailure.
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put("canReward", canReward);
            resultObj.put("code", code);
            resultObj.put("scene", "onPlay");
            resultObj.put("msg", "");
            String resData = resultObj.toString();
            if (canReward == 1) {
                mShowAdCallback.onSuccess(resData);
            } else {
                mShowAdCallback.onFailure(resData, code);
            }
        } catch (Exception e) {
            // Also catches an exception thrown by the success callback itself, which then receives
            // onFailure as well.
            mShowAdCallback.onFailure("fail,errMsg:" + e.getMessage(), -1);
        }
    }

    /*
    * 初始化小米聚合广告SDK
    * */
    private void initXMAdSdk() {
        // If the package lookup fails, appName stays empty and init still goes ahead.
        String appName = "";
        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0);
            appName = mContext.getPackageManager().getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 1 开启个性化推荐广告
        MiMoNewSdk.setPersonalizedAdEnabled(true);

        // 2 初始化广告联盟 SDK
        // 参数说明：
        // mContext： 接入广告的上下文引用
        // Ad_AppId: 服务端下发的 appId
        // appName: 应用名称
        // MIMOAdSdkConfig：SDK 初始化配置，关闭调试
        // IMediationConfigInitListener：SDK 初始化结果回调
        LogUtil.i("Ad_AppId:" + Ad_AppId);

        // The init result is only logged; loadAd does not wait for it or check it.
        MiMoNewSdk.init(mContext,
                Ad_AppId,
                appName,
                new MIMOAdSdkConfig.Builder()
                        .setDebug(false)
                        .build(),
                new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.i("initMiMoNewSdk successfully");
                    }

                    @Override
                    public void onFailed(int errCode) {
                        LogUtil.i("initMiMoNewSdk fail,errCode:" + errCode);
                    }
                });
    }

    /*
    * 获取穿山甲AdId配置
    * */
    private void getCsjAdId() {
        // Posts an empty JSON body; the response is handled asynchronously in the callback below.
        JSONObject jsonObject = new JSONObject();

        String url = SdkConf.getInstance().getApiHost() + "/v1/Config/getCsjAdInfo";
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.mPost(url, jsonObject, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    JSONObject resultData = new JSONObject(resultMsg);
                    int status = resultData.getInt("code");
                    // Only code 1 is handled; optString gives an empty id when csjAppId is absent,
                    // and init still runs with it.
                    if (status == 1) {
                        JSONObject respData = resultData.getJSONObject("d");
                        Ad_AppId = respData.optString("csjAppId");
                        LogUtil.i("csjAdId:" + Ad_AppId);
                        initXMAdSdk();
                    }
                } catch (Exception e) {
                    LogUtil.e("init getAdConf fail,error:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                LogUtil.e("init getAdConf fail,resultCode:" + resultCode + ",resultMsg:" + resultMsg);
            }
        }, true);
    }


    /*
    *  获取激励视频广告配置
    * */
    private void getAdConf() {
        // Posts an empty JSON body and fills the slot fields from the response.
        JSONObject jsonObject = new JSONObject();

        String url = SdkConf.getInstance().getApiHost() + "/v1/Config/appAdConf";
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.mPost(url, jsonObject, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    JSONObject resultData = new JSONObject(resultMsg);
                    int status = resultData.getInt("code");
                    if (status == 1) {
                        JSONObject adConf = resultData.getJSONObject("d").optJSONObject("adConf");
                        if (adConf != null) {
                            // For video [{"wx_ad_unit":"u1","ad_id":"a1"}, …], codeId becomes "u1"
                            // and mAdId "a1". If the array is missing or empty, the exception is
                            // caught and logged before AdConfig is assigned.
                            codeId = adConf.optJSONArray("video").getJSONObject(0).getString("wx_ad_unit");
                            mAdId = adConf.optJSONArray("video").getJSONObject(0).getString("ad_id");
                            AdConfig = adConf.optJSONArray("video");
                        } else {
                            LogUtil.e("doRewordVideoInit | 获取激励视频配置失败,empty adConf, result:" + resultMsg);
                        }

                    }
                } catch (Exception e) {
                    LogUtil.e("init getAdConf fail,error:" + e.getMessage());
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                LogUtil.e("init getAdConf fail,resultCode:" + resultCode + ",resultMsg:" + resultMsg);
            }
        }, true);
    }

}

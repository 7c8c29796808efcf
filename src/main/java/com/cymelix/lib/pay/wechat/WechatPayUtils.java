/*
 * Static helpers that the game calls to start a WeChat open SDK payment, open a link, check
 * whether a package is installed and share text to a fixed set of apps. All of them use the shared
 * static mActivity, which setActivity sets; most methods otherwise take
 * UnityPlayer.currentActivity when it is still null. startPay parses a key=value payment string
 * into a PayReq through initPayReq and getPara and sends it from the UI thread. setActivity should
 * run before startPay so that mAppId holds the right id.
 */
package com.cymelix.lib.pay.wechat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class WechatPayUtils {

    /**
     * Unity项目的主Activity
     */
    public static Activity mActivity;

    public static final String TAG = "WechatPayUtils";

    /**
     * App id that startPay registers and passes to the SDK; only setActivity replaces it.
     */
    public static String mAppId = "YOUR_WECHAT_APP_ID";

    /**
     * Stores the activity that every other method uses and the app id that startPay uses.
     */
    public static void setActivity(Activity act, String appId) {
        mActivity = act;
        mAppId = appId;
    }

    public static void startPay(final String gameStr) {
        // Falls back to the activity Unity currently reports when setActivity was never called.
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }
        // The SDK calls are posted to the UI thread, so startPay can be called from any thread and
        // returns before the request is sent.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {// 此方法运行在UI主线程中
                // 调微信支付
                final IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, mAppId);
                // The app id is registered with the SDK before the request is sent.
                msgApi.registerApp(mAppId);
                PayReq request = new PayReq();
                WechatPayUtils.initPayReq(request, gameStr);
                msgApi.sendReq(request);
            }
        });

    }

    /**
     * Fills req from an ampersand-separated key=value string; for example "appId=wx1&sign=ab"
     * gives appId "wx1" and sign "ab", and any key that is not present leaves its field null.
     */
    public static void initPayReq(PayReq req, String gameStr) {

        String[] gameDataArr = gameStr.split("&");
        req.appId = getPara(gameDataArr, "appId=");
        req.partnerId = getPara(gameDataArr, "partnerid=");
        req.prepayId = getPara(gameDataArr, "prepayId=");
        req.nonceStr = getPara(gameDataArr, "nonceStr=");
        req.timeStamp = getPara(gameDataArr, "timeStamp=");
        req.packageValue = getPara(gameDataArr, "packageValue=");
        req.sign = getPara(gameDataArr, "sign=");
    }

    /**
     * Returns the first piece that contains para, with the first occurrence of para removed, or
     * null when no piece contains it.
     */
    private static String getPara(String[] gameDataArr, String para) {
        for (String str : gameDataArr) {
            if (str.contains(para)) {
                return str.replaceFirst(para, "");
            }
        }
        return null;
    }

    /**
     * Description: uri 打开网页
     */
    public static void openURL(String link) {
        try {
            // A null or empty link is ignored; any failure below, such as no app able to view the
            // link, is printed and swallowed.
            if (TextUtils.isEmpty(link))
                return;

            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Needs mActivity set by setActivity or by an earlier call to another method, because
            // this method does not fall back to the Unity activity; a null activity throws and is
            // caught below.
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 判断某个应用是否安装
     *
     * @param packageName 应用对于的包名 return 1安装 0 未安装
     */
    public static int isAppInstalled(String packageName) {
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }

        // Returns 1 when packageName exactly matches an installed package and 0 otherwise,
        // including when the package list is null.
        int install = 0;
        PackageManager manager = mActivity.getPackageManager();
        // Flag 0 asks only for basic package info; the loop stops at the first match.
        List<PackageInfo> listinfo = manager.getInstalledPackages(0);
        if (listinfo != null) {
            for (int i = 0; i < listinfo.size(); i++) {
                if (packageName.equals(listinfo.get(i).packageName)) {
                    install = 1;
                    break;
                }
            }
        }
        return install;
    }

    public static void shareForQQWechatWeibo(String text) {
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }
        // Builds one plain-text ACTION_SEND intent for each of the four listed components and
        // offers them together in one chooser with an empty title.
        List<ComponentName> names = new ArrayList<>();

        // 分享目标：微博、QQ、微信
        names.add(new ComponentName("com.sina.weibo", "com.sina.weibo.weiyou.share.WeiyouShareDispatcher"));
        names.add(new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"));
        names.add(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        names.add(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));


        List<Intent> targetShareIntents = new ArrayList<>();
        for (ComponentName n : names) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setClassName(n.getPackageName(), n.getClassName());
            targetShareIntents.add(intent);
        }
        // The first intent becomes the chooser's main target and is removed from the list, so the
        // other three are added below as initial intents and each target appears once.
        Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "");
        if (chooserIntent == null) {
            return;
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
        try {
            // If no activity can handle the chooser, the error is printed and the method returns.
            mActivity.startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }

    }

}

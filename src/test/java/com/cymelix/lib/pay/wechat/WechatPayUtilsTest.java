/*
 * Exercises the static entry points of `WechatPayUtils` against a launched `MainActivity` under
 * Robolectric: starting a payment, opening a link, checking for an installed package, sharing
 * text, and filling a `PayReq` from an '&'-separated key=value string. No payment app is
 * installed, so payment outcomes are read from the SDK's own log lines, which `sdkLogs` picks out.
 * Each test relies on `launch()` having cleared `mActivity` before the new activity is created.
 */
package com.cymelix.lib.pay.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import com.cymelix.brainsplit.AppLauncher;
import com.cymelix.brainsplit.MainActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatPayUtilsTest {

    private MainActivity activity;

    @Before
    public void launch() {
        // The scripts' static state outlives a test; a fresh game has set nothing.
        WechatPayUtils.mActivity = null;
        activity = AppLauncher.launch();
    }

    @Test
    public void payRegistersAndSendsOnUiThread() throws Exception {
        // `setActivity` supplies both the activity and the app id; the id "wx42" must then show up
        // in the SDK's createWXAPI log line.
        WechatPayUtils.setActivity(activity, "wx42");
        // Calling `startPay` from a separate thread and joining it shows what the call does before
        // the main looper runs anything.
        Thread script = new Thread(() -> WechatPayUtils.startPay("appId=wx42&prepayId=p9&sign=s2"));
        script.start();
        script.join();
        // An empty SDK log here means the payment work was queued for the main looper rather than
        // run on the calling thread; `idle()` below runs it.
        assertTrue(sdkLogs().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // No WeChat app here: the SDK makes the API for the app id, then reports both calls failed.
        List<String> logs = sdkLogs();
        assertTrue(logs.toString(), logs.get(0).startsWith("createWXAPI, appId = wx42"));
        // Reading from the end lets other SDK lines sit between creation and the failures, but the
        // two failures must come last and in this order.
        assertTrue(logs.toString(), logs.get(logs.size() - 2).startsWith("register app failed"));
        assertTrue(logs.toString(), logs.get(logs.size() - 1).startsWith("sendReq failed"));
    }

    @Test
    public void payWithoutSetActivityUsesUnityActivity() {
        // With `mActivity` null after the reset, `startPay` has to find an activity itself, and
        // the assertion shows it takes the launched `MainActivity`. Run on the test's main thread,
        // the send is logged without idling the looper.
        WechatPayUtils.startPay("appId=wx42");
        assertSame(activity, WechatPayUtils.mActivity);
        assertTrue(sdkLogs().get(sdkLogs().size() - 1).startsWith("sendReq failed"));
    }

    @Test
    public void openUrlStartsViewInNewTaskAndIgnoresEmptyLink() {
        WechatPayUtils.setActivity(activity, "wx42");
        // An empty link must start nothing, so the started-activity queue stays empty before the
        // real link is opened.
        WechatPayUtils.openURL("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        WechatPayUtils.openURL("https://example.com/game");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/game"), view.getData());
        // The new-task flag is tested by bit mask because other flags may also be set.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void isAppInstalledAnswersOneOrZero() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Only this package is registered with the shadow package manager; the second name, never
        // installed, must give 0.
        shadowOf(activity.getPackageManager()).installPackage(weibo);
        assertEquals(1, WechatPayUtils.isAppInstalled("com.sina.weibo"));
        assertEquals(0, WechatPayUtils.isAppInstalled("com.tencent.mobileqq"));
    }

    @Test
    public void shareOffersWeiboQqAndWechatTheText() {
        WechatPayUtils.shareForQQWechatWeibo("My score: 42");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<Parcelable> targets = new ArrayList<>(List.of(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)));
        // The chooser's main intent is put at the front so one loop checks every target. That is
        // why the first package appears twice: once as the main intent and once as the first
        // initial intent.
        targets.add(0, chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        List<String> packages = new ArrayList<>();
        for (Parcelable target : targets) {
            assertEquals("My score: 42", ((Intent) target).getStringExtra(Intent.EXTRA_TEXT));
            packages.add(((Intent) target).getComponent().getPackageName());
        }
        assertEquals(List.of("com.sina.weibo", "com.sina.weibo", "com.tencent.mobileqq", "com.tencent.mm"), packages);
    }

    @Test
    public void initPayReqTakesEachKeysValue() {
        PayReq req = new PayReq();
        // Key casing matters here: "partnerid" is lower case while the other keys are camel case,
        // as the next test confirms.
        WechatPayUtils.initPayReq(req, "appId=a1&partnerid=pa&prepayId=p9&nonceStr=n7"
                + "&timeStamp=1700000000&packageValue=Sign=WXPay&sign=s2");
        assertEquals("a1 pa p9 n7 1700000000 s2", String.join(" ", req.appId, req.partnerId,
                req.prepayId, req.nonceStr, req.timeStamp, req.sign));
        // Only the key is cut off: the rest of the segment, '=' included, is the value.
        assertEquals("Sign=WXPay", req.packageValue);
    }

    @Test
    public void initPayReqKeysAreCaseSensitiveAbsentOnesNullAndFirstMatchingSegmentWins() {
        PayReq req = new PayReq();
        WechatPayUtils.initPayReq(req, "partnerId=x&appid=y&xsign=first&sign=second");
        assertNull(req.partnerId);
        assertNull(req.appId);
        assertNull(req.prepayId);
        // "xsign=first" is the first segment that contains "sign=", so it wins over the exact
        // "sign=second". Cutting "sign=" out of it leaves "xfirst".
        assertEquals("xfirst", req.sign);
    }

    private static List<String> sdkLogs() {
        // Keeps only messages whose tag starts with "MicroMsg.", in logged order, so the
        // assertions index into the SDK's lines alone.
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("MicroMsg.")) {
                logs.add(item.msg);
            }
        }
        return logs;
    }
}

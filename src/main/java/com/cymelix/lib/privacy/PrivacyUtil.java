/*
 * Shows a privacy dialog whose text links to the terms and privacy pages, and remembers the user's
 * choice. showDialog reads a boolean stored under SP_PRIVACY through SPUtil and, only when it is
 * not true, builds the dialog on the UI thread in showPrivacy. Accepting stores true, so later
 * calls show nothing. Declining stores false, finishes the activity and ends the process, so the
 * dialog comes back on the next launch.
 */
package com.cymelix.lib.privacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cymelix.lib.privacy.activity.PrivacyActivity;
import com.cymelix.lib.privacy.activity.TermsActivity;

public class PrivacyUtil {

    /**
     * Preference key that records whether the user accepted; showDialog reads it and both buttons
     * write it.
     */
    private static String SP_PRIVACY = "sp_privacy";

    public static void showDialog(final Activity activity) {
        // Nothing stored counts as false; the cast expects SPUtil to return a Boolean for this
        // key.
        boolean hasSure = (boolean) SPUtil.get(activity, SP_PRIVACY, false);
        if (!hasSure) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPrivacy(activity);
                }
            });
        }
    }

    private static void showPrivacy(final Activity mainActivity) {
        final PrivacyDialog dialog = new PrivacyDialog(mainActivity);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnNo = dialog.findViewById(R.id.btn_exit);
        TextView btnYes = dialog.findViewById(R.id.btn_enter);

        dialog.show();
        String privacy_tips = mainActivity.getResources().getString(R.string.privacy_tips);

        String key1 = mainActivity.getResources().getString(R.string.privacy_tips_key1);
        String key2 = mainActivity.getResources().getString(R.string.privacy_tips_key2);

        // Both keys must occur in privacy_tips, because indexOf returns -1 for a missing key and
        // setSpan then rejects the range; only the first occurrence of each key is styled.
        int startIndex1 = privacy_tips.indexOf(key1);
        int startIndex2 = privacy_tips.indexOf(key2);

        SpannableString spannableString = new SpannableString(privacy_tips);
        spannableString.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.lib_privacy_material_red_A200)), startIndex1, startIndex1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.lib_privacy_material_red_A200)), startIndex2, startIndex2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The first key opens TermsActivity and the second opens PrivacyActivity; both spans turn
        // off the underline and keep the red color set above.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mainActivity, TermsActivity.class);
                mainActivity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        }, startIndex1, startIndex1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mainActivity, PrivacyActivity.class);
                mainActivity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        }, startIndex2, startIndex2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A transparent highlight hides the tap background, and LinkMovementMethod is what lets
        // the ClickableSpans receive taps.
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannableString);


        // 将宽度设置为屏幕宽度的80%，高度不变
        Display d = mainActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        Point point = new Point();
        d.getSize(point);
        // For example, a screen 1080 pixels wide gives a dialog 864 pixels wide.
        p.width = (int) (point.x * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p); // 设置生效

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining stores false, then closes the activity and stops the whole process, so
                // the dialog shows again on the next launch.
                SPUtil.put(mainActivity, SP_PRIVACY, false);
                mainActivity.finish();
                System.exit(0);
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Accepting stores true, so showDialog shows nothing on later launches.
                SPUtil.put(mainActivity, SP_PRIVACY, true);
                Toast.makeText(mainActivity, mainActivity.getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
            }
        });
    }

}

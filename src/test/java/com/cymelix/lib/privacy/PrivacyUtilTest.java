/*
 * Drives the privacy prompt that MainActivity shows at launch: its tips text, its width, the
 * accept and decline buttons, and the two keys that open the terms and privacy pages. Each test
 * launches through `AppLauncher` and takes the prompt from `ShadowDialog.getLatestDialog()`. The
 * stored choice is read back with `SPUtil` under "sp_privacy". Relaunching within a test shows
 * whether that stored value suppresses the next prompt.
 */
package com.cymelix.lib.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.cymelix.brainsplit.AppLauncher;
import com.cymelix.brainsplit.MainActivity;
import com.cymelix.lib.privacy.activity.PrivacyActivity;
import com.cymelix.lib.privacy.activity.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class PrivacyUtilTest {

    @Test
    public void freshLaunchShowsPromptWithRedTappableKeys() {
        MainActivity activity = AppLauncher.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        // `LinkMovementMethod` is what passes taps on the text to its `ClickableSpan`s; without it
        // the keys would be red but inert.
        assertTrue(tips.getMovementMethod() instanceof LinkMovementMethod);
        int red = activity.getColor(R.color.lib_privacy_material_red_A200);
        for (int key : new int[]{R.string.privacy_tips_key1, R.string.privacy_tips_key2}) {
            assertEquals(red, spanOn(tips, key, ForegroundColorSpan.class).getForegroundColor());
            // Called only for its check that exactly one `ClickableSpan` covers the key.
            spanOn(tips, key, ClickableSpan.class);
        }
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        // The expected width is 80% of the screen width truncated to int; a 1000-pixel-wide screen
        // gives 1000 × 0.8 = 800. Using the same expression keeps any double rounding identical.
        assertEquals((int) (screen.x * 0.8), dialog.getWindow().getAttributes().width);
    }

    @Test
    public void acceptStoresTrueAndNextLaunchShowsNoPrompt() {
        MainActivity activity = AppLauncher.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // `performClick` runs the button's listener synchronously, so its effects can be asserted
        // on the next lines.
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(true, SPUtil.get(activity, "sp_privacy", false));
        assertEquals(activity.getString(R.string.confirmed), ShadowToast.getTextOfLatestToast());
        AppLauncher.launch();
        // `getShownDialogs` collects every dialog shown in this test, so a count still at 1 after
        // the second launch means the stored true suppressed the prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void declineStoresFalseFinishesAndExitsThenPromptsAgain() {
        MainActivity activity = AppLauncher.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SecurityManager before = System.getSecurityManager();
        // This manager turns `System.exit` into a `SecurityException` carrying the status, so the
        // test process survives the decline and can inspect what happened.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission keeps other checks from being denied, including the one
            // made when the finally block puts the previous manager back.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.btn_exit).performClick();
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Because the exit throws inside the click handler, these assertions hold only if
        // dismissing, finishing and storing all happen before `System.exit` is called.
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // A default of true tells a stored false from nothing stored.
        assertEquals(false, SPUtil.get(activity, "sp_privacy", true));
        AppLauncher.launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void keyOneOpensTermsPageAndBackClosesIt() throws Exception {
        openPageAndGoBack(R.string.privacy_tips_key1, TermsActivity.class, "terms.html");
    }

    @Test
    public void keyTwoOpensPrivacyPageAndBackClosesIt() throws Exception {
        openPageAndGoBack(R.string.privacy_tips_key2, PrivacyActivity.class, "privacy.html");
    }

    private void openPageAndGoBack(int key, Class<? extends Activity> page, String asset) throws Exception {
        MainActivity activity = AppLauncher.launch();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        // The span's `onClick` is invoked directly with the tips view instead of simulating a
        // touch, which skips hit testing on the text layout.
        spanOn(tips, key, ClickableSpan.class).onClick(tips);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // Building the page from the captured intent runs it through create, start and resume, as
        // the system would.
        Activity shown = Robolectric.buildActivity(page, intent).setup().get();
        WebView webView = shown.findViewById(R.id.ppwebview);
        assertEquals("file:///android_asset/" + asset, shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws if no such file is packaged, so this confirms the loaded URL
        // points at a real asset; the stream is closed at once.
        shown.getAssets().open(asset).close();
        shown.findViewById(R.id.btn_back).performClick();
        assertTrue(shown.isFinishing());
    }

    /** The one span of that type over the key's words in the tips text. */
    private static <T> T spanOn(TextView tips, int key, Class<T> type) {
        String words = tips.getContext().getString(key);
        Spanned text = (Spanned) tips.getText();
        // Only the first occurrence of the key's words in the tips text is examined.
        int start = text.toString().indexOf(words);
        T[] spans = text.getSpans(start, start + words.length(), type);
        // Exactly one span is required, so a key styled twice or not at all fails here rather than
        // at the caller.
        assertEquals(1, spans.length);
        return spans[0];
    }
}

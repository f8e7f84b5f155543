/*
 * Runs the privacy provider through its dialogs under a Chinese-mainland locale. Settings come
 * from "weltaria."-prefixed system properties and from shared preferences, and the delegate
 * records every result code. `shownAfterDelay` checks that each dialog appears exactly 500 ms
 * after the request. `lines` and `clickLink` read the permission rows, filing names and content
 * links. Stored consent and the stored update version decide which dialog, if any, appears, and
 * which code is answered at once.
 */
package com.lorlatra.common.privacyv2.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlatra.common.privacyv2.R;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.online.OnlineParamManager;
import com.weltaria.common.permission.PermissionRequestManagerTest;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.route.privacy.PrivacyProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.GameActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PrivacyProviderTest {
    /**
     * Every property a test sets from this list is cleared in `tearDown`, so none leaks into the
     * next test.
     */
    private static final String[] SETTINGS = {"YouxiBeianNames", "UnderAgeLimitLevel", "PrivacyPolicyUrl", "UserAgreementUrl"};
    /**
     * The names are passed as L|AD|S and the dialog is expected to list them as S, AD, L.
     */
    private static final String NAME_S = "出版单位：某某", NAME_AD = "审批文号：新广出审[2020]1号", NAME_L = "著作权人：某某某某某某公司";

    private ActivityController<GameActivity> game;
    private PrivacyProvider provider;
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Only the result code is kept; the message is ignored.
     */
    private final PrivacyDelegate delegate = (code, msg) -> codes.add(code);

    @Before
    public void setUp() throws Exception {
        PermissionRequestManagerTest.freshApp();
        // The provider takes both link targets from these properties, and `clickLink` later
        // expects to see them.
        System.setProperty("weltaria.PrivacyPolicyUrl", "http://127.0.0.1/privacy");
        System.setProperty("weltaria.UserAgreementUrl", "http://127.0.0.1/agreement");
        game = Robolectric.buildActivity(GameActivity.class).setup();
        provider = DBTClient.getManager(PrivacyProvider.class);
    }

    @After
    public void tearDown() {
        for (String key : SETTINGS) {
            System.clearProperty("weltaria." + key);
        }
        game.pause().stop().destroy();
    }

    /**
     * The earlier latest dialog may be null. At 499 ms it is still the latest, and 1 ms later a
     * new dialog is showing.
     */
    private Dialog shownAfterDelay() {
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(before == ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * A hidden group yields an empty list. A child is either a `TextView` itself or a row holding
     * `privacy_item_name`.
     */
    private static List<String> lines(Dialog dialog, int id) {
        LinearLayout group = dialog.findViewById(id);
        List<String> lines = new ArrayList<>();
        for (int i = 0; group.getVisibility() == View.VISIBLE && i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            lines.add(((TextView) (child instanceof TextView ? child : child.findViewById(R.id.privacy_item_name))).getText().toString());
        }
        return lines;
    }

    /** Clicks the content's link at the given index and returns the page it opened. */
    private String clickLink(Dialog dialog, int index) {
        // The content's clickable spans come in text order: index 0 opens the privacy policy and
        // index 1 the user agreement. Each click starts a view activity, which the activity's
        // shadow records.
        TextView content = dialog.findViewById(R.id.privacy_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[index].onClick(content);
        return shadowOf(game.get()).getNextStartedActivity().getDataString();
    }

    private void agreedBefore() {
        // Consent is kept as the "alreadyAgreeFlag" boolean in the "DBTPrivacy" preferences, so
        // setting it here stands for an earlier agreement.
        RuntimeEnvironment.getApplication().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE).edit().putBoolean("alreadyAgreeFlag", true).commit();
    }

    @Test
    public void privacyDialogShowsRowsAndNamesAndAgreeStoresConsent() {
        System.setProperty("weltaria.YouxiBeianNames", NAME_L + "|" + NAME_AD + "|" + NAME_S);
        System.setProperty("weltaria.UnderAgeLimitLevel", "12");
        provider.showPrivacy(game.get(), delegate);
        Dialog dialog = shownAfterDelay();

        // The rows are the phone, storage and location permissions, in that order.
        assertEquals(Arrays.asList("电话权限", "存储权限", "位置权限"), lines(dialog, R.id.privacy_items));
        assertEquals(Arrays.asList(NAME_S, NAME_AD, NAME_L), lines(dialog, R.id.privacy_names));
        // The age text is built from `UnderAgeLimitLevel`, giving "12+".
        assertEquals("适龄提示 12+", ((TextView) dialog.findViewById(R.id.privacy_level)).getText().toString());
        assertEquals("http://127.0.0.1/privacy", clickLink(dialog, 0));
        assertEquals("http://127.0.0.1/agreement", clickLink(dialog, 1));
        // No code is sent while the dialog only shows and its links are opened.
        assertTrue(codes.isEmpty());

        dialog.findViewById(R.id.privacy_agree).performClick();
        assertEquals(Arrays.asList(1), codes);
        assertTrue(provider.isAgreePrivacy());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notShownAnswersAtOnceAndTheAdminResetsBringTheDialogBack() {
        // Outside zh-CN no dialog appears, and 11 is answered at once.
        RuntimeEnvironment.setQualifiers("en-rUS");
        provider.showPrivacy(game.get(), delegate);
        assertEquals(Arrays.asList(11), codes);

        RuntimeEnvironment.setQualifiers("zh-rCN");
        agreedBefore();
        // With consent stored, the call after `resetPermissionFrequencyControlStartTime` answers
        // -1. The call after `emptyPermissionFrequencyControl` answers 11 again.
        provider.resetPermissionFrequencyControlStartTime();
        provider.showPrivacy(game.get(), delegate);
        provider.emptyPermissionFrequencyControl();
        provider.showPrivacy(game.get(), delegate);
        assertEquals(Arrays.asList(11, -1, 11), codes);

        // `enablePermissionAlert` drops the stored consent, which is why the full dialog comes
        // back.
        provider.enablePermissionAlert();
        assertFalse(provider.isAgreePrivacy());
        provider.showPrivacy(game.get(), delegate);
        Dialog dialog = shownAfterDelay();
        // Quit answers 0 and closes the dialog without storing consent.
        dialog.findViewById(R.id.privacy_quit).performClick();
        assertEquals(Arrays.asList(11, -1, 11, 0), codes);
        assertFalse(dialog.isShowing());
        assertFalse(provider.isAgreePrivacy());

        provider.showPrivacy(game.get(), delegate);
        Dialog again = shownAfterDelay();
        provider.onDestroy();
        assertFalse("onDestroy closes the dialog", again.isShowing());
    }

    @Test
    public void updateDialogShowsTheNewerTextAndAgreeStoresItsVersionAndClosesIt() {
        agreedBefore();
        // The update notice is a JSON string with a version and HTML content, stored in the
        // online-parameter preferences under "privacy_update_info".
        RuntimeEnvironment.getApplication().getSharedPreferences(OnlineParamManager.FILE, Context.MODE_PRIVATE).edit()
                .putString("privacy_update_info", "{\"version\":2,\"content\":\"新增了<b>位置</b>说明\"}").commit();
        provider.showPrivacy(game.get(), delegate);
        Dialog dialog = shownAfterDelay();
        String text = ((TextView) dialog.findViewById(R.id.privacy_content)).getText().toString();
        // The text opens with a fixed change notice and ends with the update content, with its
        // `<b>` markup removed.
        assertTrue(text, text.startsWith("隐私内容出现变更") && text.endsWith("新增了位置说明"));
        // The update dialog lists no permission rows, but its agreement link is still the second
        // span.
        assertTrue(lines(dialog, R.id.privacy_items).isEmpty());
        assertEquals("http://127.0.0.1/agreement", clickLink(dialog, 1));

        dialog.findViewById(R.id.privacy_agree).performClick();
        assertEquals(Arrays.asList(1), codes);
        // Agreeing stores version 2 under "DBT_PRIVACY_UPDATE_VERSION_KEY", so the next request
        // answers -1 instead of showing the notice again.
        assertEquals(2, SharedPreferencesUtil.getInstance().getInt(game.get(), "DBT_PRIVACY_UPDATE_VERSION_KEY", 0));
        assertFalse(dialog.isShowing());
        provider.showPrivacy(game.get(), delegate);
        assertEquals(Arrays.asList(1, -1), codes);
    }

    @Test
    public void startPageShowsTheNamesAndEnterAnswers12() {
        System.setProperty("weltaria.YouxiBeianNames", NAME_AD);
        agreedBefore();
        // With consent already stored, `showPrivacy` answers 11. `enterConfirmPage` then shows the
        // start page carrying the filing names.
        provider.showPrivacy(game.get(), delegate);
        provider.enterConfirmPage(game.get(), delegate);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals(Arrays.asList(NAME_AD), lines(page, R.id.privacy_names));

        // Close and reopen hide and show the same dialog. After Enter answers 12 and closes it,
        // reopen no longer shows it.
        provider.closeConfirmPage();
        assertFalse(page.isShowing());
        provider.reopenConfirmPage();
        assertTrue(page.isShowing());
        page.findViewById(R.id.privacy_enter).performClick();
        assertEquals(Arrays.asList(11, 12), codes);
        assertFalse(page.isShowing());
        provider.reopenConfirmPage();
        assertFalse(page.isShowing());

        // With `HiddenYouxiBeian` set, `enterConfirmPage` shows no page and answers 13. The
        // property is not in SETTINGS, so it is cleared right here.
        System.setProperty("weltaria.HiddenYouxiBeian", "true");
        provider.showPrivacy(game.get(), delegate);
        provider.enterConfirmPage(game.get(), delegate);
        System.clearProperty("weltaria.HiddenYouxiBeian");
        assertEquals(Arrays.asList(11, 12, 11, 13), codes);
    }
}

/*
 * Fills the privacy dialog in its constructor: the HTML text, the age level and names, the
 * permission rows, and the Agree and Quit buttons. setContent turns the two marker links into
 * clickable spans that call handleItemClick with ACTION_PRIVACY_POLICY or ACTION_USER_AGREEMENT
 * instead of opening a browser. The public constructor takes the text from
 * R.string.privacy_content.
 */
package com.lorlatra.common.privacyv2.dialog;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlatra.common.privacyv2.R;

import java.util.List;

/**
 * The privacy dialog: the privacy text with its policy and agreement links, the permissions the
 * app uses, the age mark and the game's names, and Agree / Quit.
 */
public class PermissionDialog extends PrivacyDialogView {
    /** Link markers in the text: they open the privacy policy and the user agreement. */
    public static final String LINK_PRIVACY_POLICY = "http://privacy.html";
    /**
     * Each link's URL is compared exactly with these strings, so the HTML must use them verbatim.
     */
    public static final String LINK_USER_AGREEMENT = "http://xieyi.html";

    /** One permission row: its name and why it is used. */
    public static class PermissionItem {
        public final String name;
        public final String desc;

        public PermissionItem(String name, String desc) {
            this.name = name;
            this.desc = desc;
        }
    }

    public PermissionDialog(Context context, boolean cancelable, int level, List<String> names, List<PermissionItem> items, ActionListener listener) {
        this(context, cancelable, level, context.getString(R.string.privacy_content), names, items, listener);
    }

    /** content is HTML; items or names may be null, which hides them. */
    PermissionDialog(Context context, boolean cancelable, int level, String content, List<String> names, List<PermissionItem> items, ActionListener listener) {
        super(context, listener);
        // dialog must already exist after super, because every view below is looked up in it.
        dialog.setCancelable(cancelable);
        setContent((TextView) dialog.findViewById(R.id.privacy_content), content);
        bindLevelAndNames(level, names);
        LinearLayout rows = dialog.findViewById(R.id.privacy_items);
        // A null list hides the whole section, while an empty list leaves it visible with no rows.
        rows.setVisibility(items == null ? View.GONE : View.VISIBLE);
        if (items != null) {
            for (PermissionItem item : items) {
                View row = View.inflate(context, R.layout.privacy_permission_item, null);
                ((TextView) row.findViewById(R.id.privacy_item_name)).setText(item.name);
                ((TextView) row.findViewById(R.id.privacy_item_desc)).setText(item.desc);
                rows.addView(row);
            }
        }
        onClickAction(R.id.privacy_agree, ACTION_AGREE);
        onClickAction(R.id.privacy_quit, ACTION_QUIT);
    }

    @Override
    protected int getLayoutId() {
        // The layout must hold privacy_content, privacy_items, privacy_agree and privacy_quit,
        // since the constructor looks each one up and uses it without a null check.
        return R.layout.privacy_permission_dialog;
    }

    /** Shows the HTML; its policy and agreement links send their actions, other links stay links. */
    private void setContent(TextView view, String html) {
        // On Android N and later, FROM_HTML_MODE_LEGACY matches what the one-argument form does on
        // older versions.
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
        // Spanned is read-only, and the builder copy allows spans to be removed and added.
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            final int action = LINK_PRIVACY_POLICY.equals(link.getURL()) ? ACTION_PRIVACY_POLICY
                    : LINK_USER_AGREEMENT.equals(link.getURL()) ? ACTION_USER_AGREEMENT : 0;
            if (action != 0) {
                int start = text.getSpanStart(link);
                int end = text.getSpanEnd(link);
                // The URLSpan is removed so that a click does not also open the marker address.
                text.removeSpan(link);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        handleItemClick(widget, action);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(text);
        // Without LinkMovementMethod the spans would not receive clicks.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

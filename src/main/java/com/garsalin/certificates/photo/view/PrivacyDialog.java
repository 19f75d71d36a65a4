/*
 * Shows a one-time consent dialog before the app is used. showPrivacy reads an agreed flag from
 * the "privacy" shared preferences and builds the dialog only when that flag is unset. onCreate
 * builds the message with two clickable links that open PrivacyActivity with type 0 or 1, and
 * wires the two buttons. Agreeing stores the flag before the callback runs. Declining leaves it
 * unset, so the dialog appears again on the next call.
 */
package com.garsalin.certificates.photo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.activity.PrivacyActivity;

/**
 * First-run consent dialog. Agreeing is remembered, so the dialog shows only until the user agrees.
 */
public class PrivacyDialog extends Dialog {

    /**
     * Callbacks for the two buttons; each one runs after the dialog has been dismissed.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * showPrivacy reads this preference file and key, and the agree button writes the same pair.
     * Changing either one means an earlier agreement is no longer found.
     */
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    private final OnClickBottomListener listener;

    private PrivacyDialog(Context context, OnClickBottomListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
    }

    /**
     * Shows the dialog unless the user agreed before. Returns true when it showed.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        if (activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)) {
            return false;
        }
        new PrivacyDialog(activity, listener).show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Neither back nor a tap outside closes the dialog, so the user leaves it through one of
        // the two buttons and its callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("感谢您使用").append(getContext().getString(R.string.app_name))
                .append("！我们非常重视您的个人信息和隐私保护。在使用前，请您仔细阅读");
        appendLink(text, "《隐私政策》", 0);
        text.append("和");
        appendLink(text, "《用户协议》", 1);
        text.append("，了解我们如何收集、使用和保护您的信息。拍摄证件照需要使用相机和存储权限。点击“同意”即表示您已阅读并同意上述条款。");
        TextView content = findViewById(R.id.tv_privacy_content);
        content.setText(text);
        // LinkMovementMethod is what lets the ClickableSpans receive taps. The transparent
        // highlight hides the colour otherwise drawn behind a tapped link.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(Color.TRANSPARENT);

        findViewById(R.id.tv_privacy_agree).setOnClickListener(v -> {
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // flag, so a showPrivacy call right after this returns false.
            getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
            dismiss();
            listener.onPositiveClick();
        });
        findViewById(R.id.tv_privacy_disagree).setOnClickListener(v -> {
            dismiss();
            listener.onNegtiveClick();
        });
    }

    /**
     * type 0 opens the privacy policy, 1 the user agreement.
     */
    private void appendLink(SpannableStringBuilder text, String label, final int type) {
        // start and the length after appending bound exactly the label, so only that text is
        // clickable. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later outside the span.
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), type);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

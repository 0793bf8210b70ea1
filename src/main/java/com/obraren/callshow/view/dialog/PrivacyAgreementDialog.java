/*
 * Builds its content in onCreate: the app name goes into a fixed message, the two bracketed titles
 * in it become ClickableSpans that open the matching pages through ActivityNavigator, and
 * LinkMovementMethod makes them tappable. The agree and disagree listeners are only stored by
 * their setters and handed to the buttons in onCreate, which runs on the first show, so they must
 * be set before showDialog; later calls do not reach the buttons.
 */
package com.obraren.callshow.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obraren.callshow.R;
import com.obraren.callshow.util.ActivityNavigator;

/**
 * 首次启动的用户协议与隐私政策确认框；文中的协议名可点开对应页面
 */
public class PrivacyAgreementDialog extends Dialog {

    private final Activity mActivity;
    private View.OnClickListener mAgreeListener;
    private View.OnClickListener mDisagreeListener;

    public PrivacyAgreementDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_agreement);
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        String service = "《用户协议》";
        String privacy = "《隐私政策》";
        String text = "欢迎使用" + mActivity.getString(R.string.app_name) + "！请你仔细阅读" + service + "和" + privacy
                + "，了解我们如何收集、使用和保护你的个人信息。点击“同意”即表示你已阅读并同意上述协议。";
        SpannableString content = new SpannableString(text);
        setLink(content, text, service, () -> ActivityNavigator.openServiceAgreement(mActivity));
        setLink(content, text, privacy, () -> ActivityNavigator.openPrivacyPolicy(mActivity));
        TextView tvContent = findViewById(R.id.tv_privacy_content);
        tvContent.setText(content);
        // Without a movement method, ClickableSpans in a TextView don't receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        // A listener that was never set is passed as null, so that button does nothing on tap and
        // the dialog stays open.
        findViewById(R.id.btn_agree).setOnClickListener(mAgreeListener);
        findViewById(R.id.btn_disagree).setOnClickListener(mDisagreeListener);
    }

    private static void setLink(SpannableString content, String text, String link, Runnable onClick) {
        // indexOf returns -1 if the link text is absent, and setSpan would then throw, so both
        // titles must stay part of text.
        int start = text.indexOf(link);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either edge;
        // the span covers the brackets as well as the title.
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClick.run();
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Returns this so the setters can be chained before showDialog.
     */
    public PrivacyAgreementDialog setAgreeClickListener(View.OnClickListener listener) {
        mAgreeListener = listener;
        return this;
    }

    public PrivacyAgreementDialog setDisagreeClickListener(View.OnClickListener listener) {
        mDisagreeListener = listener;
        return this;
    }

    /**
     * 不可取消时，返回键和点击外部都不会关闭
     */
    public PrivacyAgreementDialog setDialogCancelable(boolean cancelable) {
        // Both flags are set from the same value, so a cancelable dialog closes on back and on
        // outside taps alike.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void showDialog() {
        show();
    }
}

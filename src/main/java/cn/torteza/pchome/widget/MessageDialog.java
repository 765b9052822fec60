/*
 * Single-button message dialog: the constructor inflates the layout and caches the title, content
 * and button views, and setMessage fills them and wires the button. A tap dismisses the dialog
 * before the optional ClickListener runs. The button colour comes from a static default shared by
 * every instance, so setDefaultTextColor must be called before a dialog is constructed for it to
 * take effect there.
 */
package cn.torteza.pchome.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.torteza.pchome.R;

/**
 * 描述：确认对话框
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context) {
        this(context, R.style.transceiver_dialog);
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.view_singledialog_layout);
        contentText = (TextView) findViewById(R.id.contentView);
        titleText = (TextView) findViewById(R.id.titleView);
        closeText = (TextView) findViewById(R.id.closeButton);

        // Zero means no default colour was set, so the layout's own colour stays.
        if (closeButtonColor != 0) {
            //设置默认的颜色
            closeText.setTextColor(closeButtonColor);
        }
    }

    public MessageDialog setMessage(CharSequence title, CharSequence content, String text,
                                    final ClickListener listener) {
        contentText.setText(content);
        titleText.setText(title);

        // Any content containing "http" gets LinkMovementMethod so links in it respond to taps;
        // content must be non-null because toString is called on it.
        if (content.toString().contains("http")) {
            contentText.setMovementMethod(LinkMovementMethod.getInstance());//响应超链接
        }

        closeText.setText(text);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener runs with the dialog already closed; a null
                // listener just closes it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(v);
                }
            }
        });

        return this;
    }

    public MessageDialog setMessage(CharSequence content, String text, final ClickListener listener) {
        // Supplies a fixed default title and delegates to the four-argument form.
        return setMessage("温馨提示", content, text, listener);
    }


    public static void setDefaultTextColor(int color) {
        closeButtonColor = color;
    }

    /**
     * Static, so one value applies to all dialogs built after it is set.
     */
    private static int closeButtonColor;
    private TextView contentText, titleText;
    private TextView closeText;

    public interface ClickListener {
        /**
         * 委托点击事件
         *
         * @param v 事件参数
         */
        void onConfirm(View v);
    }
}

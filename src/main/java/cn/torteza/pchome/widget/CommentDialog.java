/*
 * Bottom-anchored, screen-wide comment entry dialog: the constructor inflates the layout, sizes
 * the window and wires the cancel button to dismiss. Callers chain setUploadClickListener and
 * setUploadTag to attach their own submit handler and a payload, then read the typed text back
 * with getCommentText or getUploadTag inside that handler. Every accessor looks its view up by id
 * on each call instead of caching it, so all of them need the content view the constructor sets.
 */
package cn.torteza.pchome.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.KeyboardUtils;

/**
 * 描述：评论弹出框
 */
public class CommentDialog extends Dialog {

    /**
     * Kept so dismiss can cast it to BaseActivity for hiding the keyboard; a context that is not a
     * BaseActivity makes dismiss throw ClassCastException.
     */
    private Context ownerContext;

    public CommentDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.ownerContext = context;
        setContentView(R.layout.view_comment_dialog_layout);
        initWindow();
        findViewById(R.id.commentCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Placeholder handler; setUploadClickListener replaces it on the same button.
        findViewById(R.id.commentUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Runs after the window is removed, so the cancel button and every other dismiss path hide
        // the soft keyboard.
        KeyboardUtils.hideKeyboard((BaseActivity) ownerContext);
    }


    public CommentDialog setUploadClickListener(View.OnClickListener listener) {
        findViewById(R.id.commentUpload).setOnClickListener(listener);

        return this;
    }

    public CommentDialog setUploadTag(Object tag) {
        findViewById(R.id.commentUpload).setTag(tag);

        return this;
    }

    public String getCommentText() {
        return ((EditText) findViewById(R.id.commentEdit)).getText().toString();
    }

    public EditText getCommentEdit() {
        return (EditText) findViewById(R.id.commentEdit);
    }

    public Object getUploadTag() {
        return findViewById(R.id.commentUpload).getTag();
    }

    private void initWindow() {
        assert getWindow() != null;

        getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DimensionUtils.getScreenWidth(ownerContext);

        getWindow().setAttributes(lp);
    }

    public void setCommentText(String comment) {
        ((EditText) findViewById(R.id.commentEdit)).setText(comment);
    }

    /**
     * A null hint is ignored and the layout's existing hint stays.
     */
    public void setCommentHint(String hint) {
        if (hint != null) {
            ((EditText) findViewById(R.id.commentEdit)).setHint(hint);
        }
    }
}

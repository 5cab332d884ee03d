/*
 * Shows a tips dialog with a title, a plain-text body and an action button, plus an optional close
 * icon and cancel button chosen at construction. The constructor inflates the layout, binds the
 * views and wires each button to cancel the dialog and notify the matching listener from the
 * nested interfaces. Listeners are read at click time, so the setters can be called before or
 * after show. The text setters ignore empty input and keep the layout's default text, and the back
 * key is swallowed so only the buttons close the dialog.
 */
package app.dialog;


import app.util.ResourceUtils;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class TipsDialog extends Dialog {
    public ImageView closeButton;
    public TextView titleView;
    public TextView contentView;
    public TextView actionButton;
    public TextView cancelButton;
    public OnCloseListener closeListener;
    public OnActionListener actionListener;
    public OnCancelListener cancelListener;

    /**
     * showClose and showCancel are unboxed, so passing null throws a NullPointerException.
     */
    public TipsDialog(Context context, Boolean showClose, Boolean showCancel) {
        super(context, ResourceUtils.getResourceId(context, "aldDialog", "style"));
        setCanceledOnTouchOutside(false);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(ResourceUtils.getResourceId(context, "ald_dialog_tips", "layout"), null);
        setContentView(dialogView);
        this.closeButton = dialogView.findViewById(ResourceUtils.getResourceId(context, "gowan_dialog_close", "id"));
        this.titleView = dialogView.findViewById(ResourceUtils.getResourceId(context, "gowan_dialog_title", "id"));
        this.contentView = dialogView.findViewById(ResourceUtils.getResourceId(context, "gowan_dialog_content", "id"));
        TextView content1View =  dialogView.findViewById(ResourceUtils.getResourceId(context, "gowan_dialog_content1", "id"));
        TextView content2View =  dialogView.findViewById(ResourceUtils.getResourceId(context, "gowan_dialog_content2", "id"));
        this.actionButton = dialogView.findViewById(ResourceUtils.getResourceId(context, "gowan_dialog_action", "id"));
        ImageView actionLine = dialogView.findViewById(ResourceUtils.getResourceId(context, "gowan_dialog_action_line", "id"));
        this.cancelButton = dialogView.findViewById(ResourceUtils.getResourceId(context, "gowan_dialog_cancel", "id"));
        if (!showClose) {
            closeButton.setVisibility(View.GONE);
        }
        if (!showCancel) {
            cancelButton.setVisibility(View.GONE);
            // The divider between the action and cancel buttons is hidden along with the cancel
            // button, so no stray line remains.
            actionLine.setVisibility(View.GONE);
        }
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close and cancel handlers cancel the dialog first and then call their
                // listener, while the action handler calls its listener first. So a listener that
                // checks isShowing sees false for close and cancel but true for action.
                if (TipsDialog.this.isShowing()) {
                    TipsDialog.this.cancel();
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
                if (TipsDialog.this.isShowing()) {
                    TipsDialog.this.cancel();
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TipsDialog.this.isShowing()) {
                    TipsDialog.this.cancel();
                }
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }
    public void setTitleText(String value) {
        if (!TextUtils.isEmpty(value)) {
            titleView.setText(value);
        }
    }
    public void setContentHtml(String value) {
        if (!TextUtils.isEmpty(value)) {
            // Html.fromHtml parses the markup and toString drops the styling, so tags vanish and
            // only trimmed plain text is shown; for example, "<b> Hi </b>" becomes "Hi".
            contentView.setText(Html.fromHtml(value).toString().trim());
        }
    }
    public void setActionText(String value) {
        if (!TextUtils.isEmpty(value)) {
            actionButton.setText(value);
        }
    }
    public void setCancelText(String value) {
        if (!TextUtils.isEmpty(value)) {
            cancelButton.setText(value);
        }
    }
    /**
     * This replaces the constructor's action handler. After it, the OnActionListener is no longer
     * called and the dialog no longer cancels itself when the action is clicked.
     */
    public void setActionOnClickListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
    public void setCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }
    public void setCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }
    public void setActionListener(OnActionListener listener) {
        actionListener = listener;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // Consuming the back key here keeps the dialog open; other keys fall through to
            // Dialog's own handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public interface OnActionListener {
        public void onAction();
    }
    public interface OnCancelListener {
        public void onCancel();
    }
    public interface OnCloseListener {
        public void onClose();
    }
}

/*
 * Builds a dialog with a fixed layout, binds its views into public fields, and lets callers fill
 * in a title, a body and either one action text or a left/right button pair. Its style, layout and
 * view ids are all looked up by name at runtime. The constructor calls initView, so every field is
 * set before a caller can touch it. The back key is swallowed and outside touches don't cancel,
 * which leaves the action views, and a close icon that the caller must make visible, as the only
 * ways out.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseDialog extends Dialog {


	public TextView titleView;
	public TextView contentView;
	public TextView actionView;
	public ImageView closeView;

    public LinearLayout actionLayout;
    public TextView leftButton;
    public TextView rightButton;
    public RelativeLayout rootLayout;


    public BaseDialog(Context context) {
		// getIdentifier returns 0 when the style name is not in the package, and Dialog then falls
		// back to the default dialog theme.
		super(context, context.getResources().getIdentifier("ald_gift_dialog", "style", context.getPackageName()));
		initView(context);
	}

	public void initView(Context context) {
	    setContentView(context.getResources().getIdentifier("ald_base_dialog", "layout", context.getPackageName()) );
		// A name the layout lacks resolves to 0, so findViewById returns null and the closeView
		// call below throws; the layout must define all of these ids.
		titleView = (TextView) findViewById(context.getResources().getIdentifier("tv_title", "id", getContext().getPackageName()));
		contentView = (TextView) findViewById(context.getResources().getIdentifier("tv_content", "id", getContext().getPackageName()));
		actionView = (TextView) findViewById(context.getResources().getIdentifier("tv_action", "id", getContext().getPackageName()));
		closeView = (ImageView) findViewById(context.getResources().getIdentifier("iv_close", "id", getContext().getPackageName()));
        actionLayout = (LinearLayout) findViewById(context.getResources().getIdentifier("ll_action", "id", getContext().getPackageName()));
        leftButton = (TextView) findViewById(context.getResources().getIdentifier("tv_left", "id", getContext().getPackageName()));
        rightButton = (TextView) findViewById(context.getResources().getIdentifier("tv_right", "id", getContext().getPackageName()));

        // The close icon starts hidden even though it is wired to dismiss below, so a caller must
        // make it visible to offer it.
        closeView.setVisibility(View.GONE);
        rootLayout = (RelativeLayout) findViewById(context.getResources().getIdentifier("gowan_base_dialog_parent", "id", getContext().getPackageName()));
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every back-key event, both down and up, so back cannot
				// close the dialog; other keys return false and get the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}


	public void hideActionView() {
		// Switches from the single action text to the two-button row. Pair it with
		// setButtonListeners, because the buttons have no listeners until then.
		actionView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);

	}

    public void setButtonListeners(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        leftButton.setOnClickListener(leftListener);
	    rightButton.setOnClickListener(rightListener);
    }


    public void setRootLayoutParams(LinearLayout.LayoutParams params) {
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setLayoutParams(params);
    }




    /**
     * A null params leaves the root layout as inflated, but the texts and listener are set either
     * way. The listener can only be reached while actionView is visible, that is, before
     * hideActionView.
     */
    public void setContent(LinearLayout.LayoutParams params, String title, String content, String action, View.OnClickListener listener) {
	    if(params != null) {
	        setRootLayoutParams(params);
        }

		titleView.setText(title);
		contentView.setText(content);
		actionView.setText(action);
		actionView.setOnClickListener(listener);
	}

	public void setContentText(String text) {
		contentView.setText(text);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}
}

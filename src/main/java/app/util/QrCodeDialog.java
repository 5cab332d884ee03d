/*
 * Builds its whole layout in code, in the constructor: a vertical, horizontally centred column of
 * title, code text, message and button, set as the content view. The views are public, so callers
 * can restyle them after construction.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a UnionPay QR code as its text, between a title line and a message line (each shown only
 * when not empty), with a button that closes the dialog: callers make it not cancelable.
 */
public class QrCodeDialog extends Dialog {
	public TextView titleView;
	public TextView qrCodeView;
	public TextView messageView;
	public Button closeButton;

	public QrCodeDialog(Activity activity, String qrCode, String title, String message) {
		super(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);

		titleView = new TextView(activity);
		titleView.setText(title);
		// GONE rather than INVISIBLE, so an empty title takes up no space.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		root.addView(titleView);

		qrCodeView = new TextView(activity);
		qrCodeView.setText(qrCode);
		// Selectable, so the user can long-press the code text and copy it.
		qrCodeView.setTextIsSelectable(true);
		root.addView(qrCodeView);

		messageView = new TextView(activity);
		messageView.setText(message);
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		root.addView(messageView);

		closeButton = new Button(activity);
		// Uses the system OK string, so the label follows the device language.
		closeButton.setText(android.R.string.ok);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(closeButton);
		setContentView(root);
	}
}

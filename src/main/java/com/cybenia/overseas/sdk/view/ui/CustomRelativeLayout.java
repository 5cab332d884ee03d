/*
 * Does the same job as the linear variant inside a relative layout: an invisible line image is
 * added in the two-argument constructor and shown only while a direct EditText child has focus.
 * Focus listeners are attached in onFinishInflate, once all inflated children exist.
 */
package com.cybenia.overseas.sdk.view.ui;


import app.util.ResourceUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
	
	public ImageView lineImage;
	
	public CustomRelativeLayout(Context context) {
		super(context);
	}
	
	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineImage = new ImageView(context);
		lineImage.setBackgroundResource(ResourceUtils.getResourceId(context, "gowan_login_register_org_line", "drawable"));
		lineImage.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The vertical-centering rule places the line against the parent's vertical middle, with
		// no horizontal rule, so it lines up with the start edge.
		lp.addRule(CENTER_VERTICAL, TRUE);
		addView(lineImage, lp);
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Non-EditText children, including lineImage itself, are skipped; replacing an existing
		// focus listener is a side effect.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof EditText) {
				((EditText) v).setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						lineImage.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
					}
				});
			}
		}
	}
	
}

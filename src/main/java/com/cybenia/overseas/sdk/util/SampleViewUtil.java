/*
 * Having only the one-argument constructor, it can be created in code but not inflated from XML
 * layouts.
 */
package com.cybenia.overseas.sdk.util;

import android.content.Context;
import android.view.View;

/**
 * Plain View subclass that adds nothing beyond a Context constructor.
 */
public class SampleViewUtil extends View {

    public SampleViewUtil(Context context) {

        super(context);

    }
}

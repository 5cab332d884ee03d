/*
 * Inflates the ald_float_view layout, looked up by name, once per holder and keeps it with the
 * activity that owns it; the cast requires the layout's root to be a LinearLayout.
 */
package app.floatview;


import app.util.ResourceUtils;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class FloatViewHolder {
    public Context context;
    public View floatView;
    public FloatViewHolder(Activity activity){
        this.context = activity;
        // set float view
        this.floatView = (LinearLayout) LayoutInflater.from(activity).inflate(ResourceUtils.getResourceId(activity, "ald_float_view", "layout"), null);
    }
}

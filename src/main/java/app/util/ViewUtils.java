/*
 * Holds one static method, resetView, that takes a View.
 */
package app.util;

import android.view.View;

public class ViewUtils {
	public static void resetView(View view) {
	}
}

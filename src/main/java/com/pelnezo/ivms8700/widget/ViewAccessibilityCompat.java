package com.pelnezo.ivms8700.widget;

import android.os.Build;
import android.view.View;

/**
 * 无障碍辅助: reads a text out when accessibility (TalkBack) is on
 */
public class ViewAccessibilityCompat {

	private ViewAccessibilityCompat() {
	}

	public static void announceForAccessibility(View view, CharSequence text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.announceForAccessibility(text);
		}
	}
}

/*
 * Marks one TextView as chosen and the rest as not chosen by setting background and text colours
 * from the chosen and not-chosen colour resources.
 */
package net.dorlevik.cabpassenger.utils;

import android.content.Context;
import android.widget.TextView;

import net.dorlevik.cabpassenger.R;

/**
 * 标记所选的车型
 */
public class BgUtils {
	public static void UpdateBg(Context context, TextView chosen, TextView... others) {
		chosen.setBackgroundColor(context.getResources().getColor(R.color.chosen_bg));
		chosen.setTextColor(context.getResources().getColor(R.color.chosen_text));
		// If no other views are passed, only the chosen view is restyled.
		for (TextView other : others) {
			other.setBackgroundColor(context.getResources().getColor(R.color.not_chosen_bg));
			other.setTextColor(context.getResources().getColor(R.color.not_chosen_text));
		}
	}
}

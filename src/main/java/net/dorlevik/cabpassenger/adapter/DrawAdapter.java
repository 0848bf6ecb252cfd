/*
 * Side-menu adapter: row 0 shows the passenger's nickname and mobile, and each later row shows a
 * TITLES entry and opens the matching SCREENS activity when clicked. forceUpdate swaps the context
 * used to build rows and start screens, then redraws the list.
 */
package net.dorlevik.cabpassenger.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.activity.AboutActivity;
import net.dorlevik.cabpassenger.activity.ChangeMobileActivity;
import net.dorlevik.cabpassenger.activity.PersonalInformationActivity;
import net.dorlevik.cabpassenger.common.PassengerConst;

/**
 * 侧滑菜单：乘客的昵称和手机号，个人信息、变更手机号、关于
 */
public class DrawAdapter extends BaseAdapter {
	/**
	 * TITLES and SCREENS are parallel: entry i of each belongs to list row i + 1, so both must
	 * keep the same length and order.
	 */
	private static final int[] TITLES = { R.string.menu_personal, R.string.menu_change_mobile, R.string.menu_about };
	private static final Class<?>[] SCREENS = { PersonalInformationActivity.class, ChangeMobileActivity.class,
			AboutActivity.class };
	private Context context;

	public DrawAdapter(Context context) {
		this.context = context;
	}

	public void forceUpdate(Context context) {
		this.context = context;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return TITLES.length + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = new TextView(context);
		row.setPadding(32, 32, 32, 32);
		// Row 0 has no click listener and stays blank while customerInfo is null, for example
		// before sign-in.
		if (position == 0) {
			// 乘客的昵称和手机号
			if (PassengerConst.customerInfo != null) {
				row.setText(PassengerConst.customerInfo.getNickName() + "\n" + PassengerConst.customerInfo.getMobile());
			}
			return row;
		}
		row.setText(TITLES[position - 1]);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SCREENS[position - 1]));
			}
		});
		return row;
	}
}

/*
 * Lists an array of MenuItem entries as rows with a title and an icon, followed by one extra blank
 * row. getCount adds that row, and getView treats the last position as a disabled spacer 200 dp
 * tall, never passing it to getItem.
 */
package com.dorrerex.carleton.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerex.carleton.R;
import com.dorrerex.carleton.home.tabs.MenuItem;
import com.dorrerex.carleton.views.ParallaxHeaderListView;

import java.lang.ref.WeakReference;

public class TabMenuAdapter extends ArrayAdapter<MenuItem> {
	/**
	 * Held weakly so the adapter does not keep the context alive; row views are built through it.
	 */
	private final WeakReference<Context> weakContext;

	public TabMenuAdapter(Context context, MenuItem[] menuItems) {
		super(context, R.layout.listitem_menuitem, menuItems);
		this.weakContext = new WeakReference<>(context);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View view;

		// Example: with three items, getCount returns 4, so positions 0 to 2 get menu rows and
		// position 3 gets the spacer. The passed rowView is never reused.
		if( position < this.getCount() - 1 ) {
			// Menu item row
			view = View.inflate(weakContext.get(), R.layout.listitem_menuitem, null);
			TextView txtListText = view.findViewById(R.id.txtListText);
			txtListText.setText(this.getItem(position).getTitleId());
			ImageView imgListIcon = view.findViewById(R.id.imgListIcon);
			imgListIcon.setImageResource(this.getItem(position).getIconId());

		} else {
			// Trailing blank spacer row
			view = new View(weakContext.get());
			// The 200 dp height is converted to pixels for the screen density.
			view.setMinimumHeight((int) ParallaxHeaderListView.convertDpToPixel(200, weakContext.get()));
			view.setEnabled(false);
			view.setOnClickListener(null);
		}

		return view;
	}

	@Override
	public int getCount() {
		// One extra row for the trailing blank spacer
		return super.getCount() + 1;
	}
}

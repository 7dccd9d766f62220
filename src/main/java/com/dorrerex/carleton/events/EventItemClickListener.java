/*
 * Opens a calendar editing screen prefilled from the tapped event: it reads the Event from the
 * list's adapter and builds an ACTION_EDIT intent carrying the event's times, title and location.
 */
package com.dorrerex.carleton.events;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorrerex.carleton.models.Event;

public class EventItemClickListener implements AdapterView.OnItemClickListener {

	private Context context;

	public EventItemClickListener(Context context) {
        this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Event event = (Event) parent.getAdapter().getItem(position);

        Intent intent = new Intent(Intent.ACTION_EDIT);

        intent.setType("vnd.android.cursor.item/event");

        // Event times are in seconds and the intent takes milliseconds; the long literal keeps the
        // product from overflowing, so 1,700,000,000 s becomes 1,700,000,000,000 ms. All-day
        // events set allDay and send no end time.
        intent.putExtra("beginTime", event.dateStartSecond * 1000L);
        if (event.isAllDayEvent) {
            intent.putExtra("allDay", true);
        }
        else {
            intent.putExtra("endTime", event.dateEndSecond * 1000L);
        }
        intent.putExtra("title", event.label);
        intent.putExtra("eventLocation", event.location);
		context.startActivity(intent);

	}
}

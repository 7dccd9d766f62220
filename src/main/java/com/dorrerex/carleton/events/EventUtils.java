package com.dorrerex.carleton.events;

import android.content.Context;

import com.dorrerex.carleton.CarletonApplication;
import com.dorrerex.carleton.models.Event;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EventUtils {

	// name of the cache file in the app's private files directory

	private static final String EVENTS_CACHE_FILE_NAME = "EventsCache";

	/**
	 * 24 hours: 1000 × 60 × 60 × 24 = 86,400,000 ms.
	 */
	private static final int CACHE_INTERVAL_MS = 86400000;

	/**
	 * Check if we should use the events in the file system as they are younger
	 * than CACHE_INTERVAL_MS
	 */
	public static boolean shouldUseCachedEvents() {

		// lastModified() is 0 for a missing file, so the age is large and this returns false.
		long cacheLastModifiedMs = CarletonApplication.getInstance()
				.getFileStreamPath(EVENTS_CACHE_FILE_NAME).lastModified();
		Date now = new Date();
		return ((now.getTime() - cacheLastModifiedMs) < CACHE_INTERVAL_MS);
	}

	// events loaded from the file system, kept in memory after the first read
	private static List<Event> cachedEvents;

	/**
	 * Retrieve the cached events from the FileSystem
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws ClassCastException
	 */
	@SuppressWarnings("unchecked")
	public static List<Event> getEventsFromCache() throws IOException,
			ClassNotFoundException, ClassCastException {
		File cacheFile = CarletonApplication.getInstance().getFileStreamPath(
				EVENTS_CACHE_FILE_NAME);
		// Once loaded, the list in memory is returned without rereading the file; cacheEvents
		// replaces both.
		if (cachedEvents != null) {
			return cachedEvents;
		}
		try (FileInputStream fis = new FileInputStream(cacheFile);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			// A stored object other than an ArrayList throws ClassCastException here.
			EventUtils.cachedEvents = (ArrayList<Event>) ois.readObject();
		}

		return EventUtils.cachedEvents;
	}

	public static void cacheEvents(List<Event> events) {

		cachedEvents = events;
		try (FileOutputStream fos = CarletonApplication.getInstance().openFileOutput(
					EVENTS_CACHE_FILE_NAME, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(events);
		} catch (IOException e) {
			// Write failures are only printed, so callers get no signal. The partial file goes,
			// so it is not taken for a fresh cache.
			e.printStackTrace();
			CarletonApplication.getInstance().deleteFile(EVENTS_CACHE_FILE_NAME);
		}

	}

	/**
	 * Return the events happening in the given month and year, sorted
	 */
	public static ArrayList<Event> getEventsOfMonthYear(
			int month, int year, List<Event> events) {
		// Sorting first keeps the result in the events' natural order. month and year must match
		// the numbering of getMonthInt and getYearInt.
		ArrayList<Event> sortedEvents = getSortedEvents(events);
		ArrayList<Event> filteredEvents = new ArrayList<Event>();
		for (Event event : sortedEvents) {
			int eventMonth = event.getMonthInt();
			int eventYear = event.getYearInt();
			if (eventMonth == month && eventYear == year) {
				filteredEvents.add(event);
			}
		}
		return filteredEvents;
	}

	/**
	 * Get a sorted copy of the given events as an array list. No events are
	 * removed.
	 */
	private static ArrayList<Event> getSortedEvents(List<Event> events) {

		ArrayList<Event> sortedEvents = new ArrayList<Event>();
		sortedEvents.addAll(events);

		Collections.sort(sortedEvents);
		return sortedEvents;
	}
}

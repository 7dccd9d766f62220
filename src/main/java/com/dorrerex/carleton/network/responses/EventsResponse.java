/*
 * Gson reads the events object into a map from keys to Events.
 */
package com.dorrerex.carleton.network.responses;

import com.dorrerex.carleton.models.Event;

import java.util.Map;

public class EventsResponse
{
    public Map<String, Event> events;
}

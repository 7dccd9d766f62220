/*
 * Deserializes an Event with a fresh Gson, then replaces a null label or location with an empty
 * string and turns any other value from HTML into plain text with Html.fromHtml.
 */
package com.dorrerex.carleton.network.gson;

import android.text.Html;

import com.dorrerex.carleton.models.Event;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class EventTypeAdater implements JsonDeserializer<Event>
{
    @Override
    public Event deserialize(JsonElement json, Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        // A plain Gson has no adapters registered, so parsing here cannot loop back into this
        // deserializer.
        Gson gson = new Gson();
        
        Event event = gson.fromJson(json, Event.class);

        if(event.label == null) event.label = "";
        else event.label = Html.fromHtml(event.label).toString();
        
        if(event.location == null) event.location = "";
        else event.location = Html.fromHtml(event.location).toString();
        
        return event;
    }
}

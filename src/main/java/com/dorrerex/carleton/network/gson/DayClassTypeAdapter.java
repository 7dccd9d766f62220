package com.dorrerex.carleton.network.gson;

import com.dorrerex.carleton.models.weeklyclasses.DayClass;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Used to deserialize strings to dates
 * contains two SimpleDateFormatters<br>
 * <br>
 * One for reading in the time in format HH:mm:ss and one for outputting it
 * in format hh:mm a.
 *
 */
public class DayClassTypeAdapter implements JsonDeserializer<DayClass> {

    /**
     * Locale.US fixes the AM/PM markers whatever the device locale is.
     */
    private static final SimpleDateFormat inputFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private static final SimpleDateFormat outputFormatter = new SimpleDateFormat("hh:mm a", Locale.US);

    @Override
    public DayClass deserialize(JsonElement json, Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        // A fresh Gson has no adapters registered, so this deserializer is not called again for
        // the same object.
        Gson gson = new Gson();
        
        DayClass dayClass = gson.fromJson(json, DayClass.class);
        
        try
        {
            // format both start and end times
            Date startDate = inputFormatter.parse(dayClass.startTime);
            // For example, "13:05:00" becomes "01:05 PM"; seconds are dropped.
            dayClass.startTime = outputFormatter.format(startDate);
            // Parsed back from the 12-hour text, so it carries hour and minute on the formatter's
            // default date.
            dayClass.startTimeDate = outputFormatter.parse(dayClass.startTime);
            
            dayClass.endTime = outputFormatter.format(inputFormatter.parse(dayClass.endTime));
            dayClass.endTimeDate = outputFormatter.parse(dayClass.endTime);
        }
        catch(ParseException e)
        {
            // On a parse error the object is still returned, with the fields converted up to the
            // point of failure.
            Timber.e(e);
        }

        return dayClass;
    }
}

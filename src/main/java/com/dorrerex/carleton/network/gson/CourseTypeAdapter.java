package com.dorrerex.carleton.network.gson;

import com.dorrerex.carleton.models.DayOfWeek;
import com.dorrerex.carleton.models.classes.Course;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Json deserializer for the Course class.<br>
 * <br>
 * Trims the start and end dates, reads the days of week and the bi-weekly flag,
 * and splits the location id and location strings.
 *
 */
public class CourseTypeAdapter implements JsonDeserializer<Course>
{
    @Override
    public Course deserialize(JsonElement json, Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        // A fresh Gson with no adapters registered fills the plain fields by reflection, so this
        // adapter is not called again for the same object.
        Gson gson = new Gson();
        Course course = gson.fromJson(json, Course.class);
        
        JsonObject courseJsonObject = json.getAsJsonObject();
        
        // Keeps only the first 10 characters, e.g. "2015-09-08T00:00:00" becomes "2015-09-08";
        // shorter values throw.
        course.startDate = courseJsonObject.get("startDate").getAsString().substring(0, 10);
        course.endDate = courseJsonObject.get("endDate").getAsString().substring(0, 10);
        course.daysOfWeek = DayOfWeek.getDaysOfWeekFromServerValue(courseJsonObject.get("dayOfWeek").getAsString());
        // Only the exact, case-sensitive string "Y" counts as bi-weekly.
        course.isBiWeekly = courseJsonObject.get("biweekly").getAsString().equals("Y");

        String locationIdValue = courseJsonObject.get("locationId").getAsString();
        String locationValue = courseJsonObject.get("location").getAsString();
        
        
        // If either value is empty, both fields get the same placeholder.
        if(locationIdValue == null || locationIdValue.length() <= 0 || locationValue == null || locationValue.length() <= 0)
        {
        	course.location = "None listed";
        	course.locationId = "None listed";
        }
        else
        {	
	        // The colon index found in locationId is used to cut both strings. With the colon at
	        // index 4, locationId keeps characters 0-3 and location drops its first 5 characters.
	        // Without a colon both are kept whole.
	        int locationPartitionIndex = locationIdValue.indexOf(":");
	        course.location = locationValue.substring(locationPartitionIndex + 1);
	        course.locationId = locationPartitionIndex < 0 ? locationIdValue : locationIdValue.substring(0, locationPartitionIndex);
        }
        
        return course;
    }
}

package utils.datetime;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a DateTime as "yyyy-MM-dd'T'HH:mm:ss" (local time, no zone) and reads that form or
 * "yyyy-MM-dd". An empty string reads as null; Gson itself turns JSON null into null.
 */
public class DateTimeGsonAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString(PATTERN));
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = json.getAsString();
        if (value.isEmpty()) return null;
        try {
            return new DateTime(value);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e.getMessage(), e);
        }
    }
}

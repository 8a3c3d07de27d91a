/*
 * Helpers that validate and produce JSON with the shared Gson from ApiConfig, and strip non-digits
 * from text.
 */
package api;

import api2.ApiConfig;

import com.google.gson.JsonParseException;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;

public final class JsonUtilsKt {
    public static final boolean isValidJson(String json) {
        Intrinsics.checkNotNullParameter(json, "<this>");
        boolean isValid = false;

        try {
            // Parsing into Object only checks syntax. Only a JsonParseException makes the result
            // false, so any other exception propagates.
            ApiConfig.getGson().fromJson(json, Object.class);
            isValid = true;
        } catch (JsonParseException e) {
        }

        return isValid;
    }

    public static final String toJson(Object value) {
        Intrinsics.checkNotNullParameter(value, "<this>");
        String json = ApiConfig.getGson().toJson(value);
        Intrinsics.checkNotNullExpressionValue(json, "gson.toJson(this)");
        return json;
    }

    public static final String removeNonDigits(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        // \D matches any non-digit, so "+7 (912) 34" becomes "791234".
        return (new Regex("[\\D]")).replace(text, "");
    }
}

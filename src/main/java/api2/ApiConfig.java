/*
 * Holds the shared Gson instance and base URL as kotlin Lazy values. Each value is built by its
 * provider on first access and then reused by every request.
 */
package api2;

import kotlin.Lazy;
import core.LazyValues;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

public final class ApiConfig {

    private static final Lazy gson;
    private static final Lazy baseUrl;

    public static final String getBaseUrl() {
        return (String) baseUrl.getValue();
    }

    public static final Gson getGson() {
        Object value = gson.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-gson>(...)");
        return (Gson) value;
    }

    static {
        // Neither provider reads the other, so the order of these two lines does not matter.
        gson = LazyValues.create(GsonProvider.INSTANCE);
        baseUrl = LazyValues.create(BaseUrlProvider.INSTANCE);
    }

}

package api2;

import core.LazyValue;
import core.LazyValues;

import json.JsonMapper;

import runtime.Checks;

/**
 * Holds the shared mapper and base URL, each created through LazyValues from its provider.
 */
public final class ApiConfig {

    private static final LazyValue gson;
    private static final LazyValue baseUrl;

    public static final String getBaseUrl() {
        return (String) baseUrl.getValue();
    }

    public static final JsonMapper getGson() {
        Object value = gson.getValue();
        // A null mapper fails here rather than reaching callers.
        Checks.requireValue(value, "<get-gson>(...)");
        return (JsonMapper) value;
    }

    static {
        gson = LazyValues.create(GsonProvider.INSTANCE);
        baseUrl = LazyValues.create(BaseUrlProvider.INSTANCE);
    }

}

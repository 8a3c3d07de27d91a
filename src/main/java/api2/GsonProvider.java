/*
 * Builds the Gson used for all request, response and error bodies. It registers
 * DateTimeGsonAdapter so that adapter reads and writes DateTime fields instead of Gson's
 * reflection.
 */
package api2;

import functional.Factory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.internal.Lambda;

import utils.datetime.DateTime;
import utils.datetime.DateTimeGsonAdapter;

final class GsonProvider extends Lambda<Gson> implements Factory<Gson> {

    public static final GsonProvider INSTANCE = new GsonProvider();

    GsonProvider() {
        super(0);
    }

    @Override
    public final Gson create() {
        return (new GsonBuilder()).registerTypeAdapter(DateTime.class, new DateTimeGsonAdapter()).create();
    }

}

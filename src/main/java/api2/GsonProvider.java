package api2;

import functional.Factory;

import json.JsonMapper;
import json.JsonMapperBuilder;

import runtime.LambdaBase;

import utils.datetime.DateTime;
import utils.datetime.DateTimeGsonAdapter;

final class GsonProvider extends LambdaBase<JsonMapper> implements Factory<JsonMapper> {

    public static final GsonProvider INSTANCE = new GsonProvider();

    GsonProvider() {
        super(0);
    }

    @Override
    public final JsonMapper create() {
        // The DateTime adapter is registered so that DateTime fields in parsed responses and
        // errors use DateTimeGsonAdapter.
        return (new JsonMapperBuilder()).registerTypeAdapter(DateTime.class, new DateTimeGsonAdapter()).build();
    }

}

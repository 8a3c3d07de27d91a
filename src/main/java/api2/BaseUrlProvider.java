/*
 * Supplies the fixed base URL that every ApiRequest posts to. ApiConfig calls create once through
 * its Lazy value.
 */
package api2;

import functional.Factory;

import kotlin.jvm.internal.Lambda;

final class BaseUrlProvider extends Lambda<String> implements Factory<String> {
    public static final BaseUrlProvider INSTANCE = new BaseUrlProvider();

    BaseUrlProvider() {
        super(0);
    }

    @Override
    public final String create() {
        return "https://api.example/API/hs/external/request/";
    }

}

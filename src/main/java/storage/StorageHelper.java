package storage;

import android.content.Context;

/**
 * Names the storage of the app a Context belongs to.
 */
final class StorageHelper {

    private StorageHelper() {
    }

    // The database is named after the app's package, so each app keeps its own.
    static String getDatabaseName(Context context) {
        return context.getPackageName();
    }
}

/*
 * Dagger factory that yields the database name. On each get call it takes a Context from the
 * provider and asks StorageHelper for the name.
 */
package storage;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextStringFactory implements Factory<String> {
    private final Provider<Context> contextProvider;

    public ContextStringFactory(final Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * The static create and provideDatabaseName let generated code build the factory or the value
     * without extra wiring.
     */
    public static ContextStringFactory create(final Provider<Context> contextProvider) {
        return new ContextStringFactory(contextProvider);
    }

    public static String provideDatabaseName(final Context context) {
        // A null name fails here with a NullPointerException carrying this message, so null never
        // reaches the injected code.
        return Preconditions.checkNotNull(StorageHelper.getDatabaseName(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return provideDatabaseName(this.contextProvider.get());
    }
}

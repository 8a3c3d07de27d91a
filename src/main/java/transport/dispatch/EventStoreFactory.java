package transport.dispatch;

import javax.inject.Provider;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import scheduling.JobScheduler;
import scheduling.TransportConfig;

import config.ConfigDeps;

import storage.EventStore;

/**
 * Supplies the JobScheduler built by EventStoreModule.create from the context, event storage,
 * config and module.
 */
public final class EventStoreFactory implements Factory<JobScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<EventStore> persistenceProvider;

  private final Provider<TransportConfig> configProvider;

  private final Provider<ConfigDeps> moduleProvider;

  public EventStoreFactory(
      Provider<Context> contextProvider,
      Provider<EventStore> persistenceProvider,
      Provider<TransportConfig> configProvider,
      Provider<ConfigDeps> moduleProvider) {
    this.contextProvider = contextProvider;
    this.persistenceProvider = persistenceProvider;
    this.configProvider = configProvider;
    this.moduleProvider = moduleProvider;
  }

  /**
   * All four providers are resolved on each call. Nothing is cached here.
   */
  @Override
  public JobScheduler get() {
    return provideJobScheduler(contextProvider.get(), persistenceProvider.get(), configProvider.get(), moduleProvider.get());
  }

  public static EventStoreFactory create(Provider<Context> contextProvider,
      Provider<EventStore> persistenceProvider, Provider<TransportConfig> configProvider,
      Provider<ConfigDeps> moduleProvider) {
    return new EventStoreFactory(contextProvider, persistenceProvider, configProvider, moduleProvider);
  }

  /**
   * The four arguments are passed straight to EventStoreModule.create. A null result is rejected
   * by checkNotNull with this message instead of being returned.
   */
  public static JobScheduler provideJobScheduler(Context context, EventStore persistence,
      TransportConfig config, ConfigDeps module) {
    return Preconditions.checkNotNull(
        EventStoreModule.create(context, persistence, config, module), "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

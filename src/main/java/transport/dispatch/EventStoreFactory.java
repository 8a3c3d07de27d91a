/*
 * Wiring for the work scheduler. On each get, a context, event store, scheduler config and clock
 * are pulled from their providers and passed to provideJobScheduler. That method delegates to the
 * module and rejects a null result.
 */
package transport.dispatch;

import javax.inject.Provider;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

import storage.EventStore;

/**
 * Supplies the WorkScheduler built by EventStoreModule.create from the context, event storage,
 * config and clock.
 */
public final class EventStoreFactory implements Factory<WorkScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<EventStore> persistenceProvider;

  private final Provider<SchedulerConfig> configProvider;

  private final Provider<Clock> clockProvider;

  public EventStoreFactory(
      Provider<Context> contextProvider,
      Provider<EventStore> persistenceProvider,
      Provider<SchedulerConfig> configProvider,
      Provider<Clock> clockProvider) {
    this.contextProvider = contextProvider;
    this.persistenceProvider = persistenceProvider;
    this.configProvider = configProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public WorkScheduler get() {
    // Each call fetches values from all four providers again, so whether callers share one
    // scheduler depends on those providers and the module.
    return provideJobScheduler(contextProvider.get(), persistenceProvider.get(), configProvider.get(), clockProvider.get());
  }

  public static EventStoreFactory create(Provider<Context> contextProvider,
      Provider<EventStore> persistenceProvider, Provider<SchedulerConfig> configProvider,
      Provider<Clock> clockProvider) {
    // Only stores the providers, and nothing is resolved until get.
    return new EventStoreFactory(contextProvider, persistenceProvider, configProvider, clockProvider);
  }

  public static WorkScheduler provideJobScheduler(Context context, EventStore persistence,
      SchedulerConfig config, Clock clock) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // get never returns null.
    return Preconditions.checkNotNull(
        EventStoreModule.create(context, persistence, config, clock), "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

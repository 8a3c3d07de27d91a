/*
 * Dagger-style factory that builds an EventDispatcher from five providers. get resolves each
 * provider on every call and hands the results to newInstance, so each call yields a new
 * dispatcher. create only wraps the providers and resolves none of them.
 */
package transport.dispatch;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import storage.EventStore;

import java.util.concurrent.Executor;

public final class EventDispatcherFactory implements Factory<EventDispatcher> {
  /**
   * The five providers stay unresolved until get, so how long their values live is decided by
   * whoever supplies them.
   */
  private final Provider<Executor> executorProvider;

  private final Provider<BackendRegistry> backendsProvider;

  private final Provider<WorkScheduler> jobSchedulerProvider;

  private final Provider<EventStore> persistenceProvider;

  private final Provider<SynchronizationGuard> guardProvider;

  public EventDispatcherFactory(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendsProvider,
      Provider<WorkScheduler> jobSchedulerProvider,
      Provider<EventStore> persistenceProvider,
      Provider<SynchronizationGuard> guardProvider) {
    this.executorProvider = executorProvider;
    this.backendsProvider = backendsProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
    this.persistenceProvider = persistenceProvider;
    this.guardProvider = guardProvider;
  }

  @Override
  public EventDispatcher get() {
    // Providers are called in constructor order: executor, backends, job scheduler, event store,
    // guard.
    return newInstance(
        executorProvider.get(),
        backendsProvider.get(),
        jobSchedulerProvider.get(),
        persistenceProvider.get(),
        guardProvider.get());
  }

  public static EventDispatcherFactory create(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendsProvider,
      Provider<WorkScheduler> jobSchedulerProvider,
      Provider<EventStore> persistenceProvider,
      Provider<SynchronizationGuard> guardProvider) {
    // Only stores the providers, so building the factory creates none of the dispatcher's
    // dependencies.
    return new EventDispatcherFactory(
        executorProvider,
        backendsProvider,
        jobSchedulerProvider,
        persistenceProvider,
        guardProvider);
  }

  /**
   * Builds from already resolved instances and skips the providers, passing them on in constructor
   * order.
   */
  public static EventDispatcher newInstance(
      Executor executor,
      BackendRegistry backends,
      WorkScheduler jobScheduler,
      EventStore persistence,
      SynchronizationGuard guard) {
    return new EventDispatcher(executor, backends, jobScheduler, persistence, guard);
  }
}

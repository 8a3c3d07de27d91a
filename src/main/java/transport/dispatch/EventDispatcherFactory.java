package transport.dispatch;

import javax.inject.Provider;

import backend.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import scheduling.JobScheduler;

import sync.SynchronizationGuard;

import storage.EventStore;

import java.util.concurrent.Executor;

/**
 * Resolves all five dependencies from their providers on every get() call, so each call builds a
 * new EventDispatcher with no caching here.
 */
public final class EventDispatcherFactory implements Factory<EventDispatcher> {
  private final Provider<Executor> executorProvider;

  private final Provider<BackendRegistry> backendsProvider;

  private final Provider<JobScheduler> eventStoreProvider;

  private final Provider<EventStore> persistenceProvider;

  private final Provider<SynchronizationGuard> schedulerProvider;

  public EventDispatcherFactory(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendsProvider,
      Provider<JobScheduler> eventStoreProvider,
      Provider<EventStore> persistenceProvider,
      Provider<SynchronizationGuard> schedulerProvider) {
    this.executorProvider = executorProvider;
    this.backendsProvider = backendsProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.persistenceProvider = persistenceProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public EventDispatcher get() {
    return newInstance(
        executorProvider.get(),
        backendsProvider.get(),
        eventStoreProvider.get(),
        persistenceProvider.get(),
        schedulerProvider.get());
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static EventDispatcherFactory create(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendsProvider,
      Provider<JobScheduler> eventStoreProvider,
      Provider<EventStore> persistenceProvider,
      Provider<SynchronizationGuard> schedulerProvider) {
    return new EventDispatcherFactory(
        executorProvider,
        backendsProvider,
        eventStoreProvider,
        persistenceProvider,
        schedulerProvider);
  }

  /**
   * Builds from already resolved instances and skips the providers. The JobScheduler goes into the
   * dispatcher's eventStore field and the EventStore into persistence, matching the constructor
   * order.
   */
  public static EventDispatcher newInstance(
      Executor executor,
      BackendRegistry backends,
      JobScheduler eventStore,
      EventStore persistence,
      SynchronizationGuard scheduler) {
    return new EventDispatcher(executor, backends, eventStore, persistence, scheduler);
  }
}

package transport.dispatch;

import javax.inject.Provider;

import backend.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import scheduling.JobScheduler;

import sync.Scheduler;

import storage.EventStore;

import java.util.concurrent.Executor;

/**
 * Resolves all five dependencies from their providers on every get() call, so each call builds a
 * new EventDispatcher with no caching here.
 */
public final class EventDispatcherFactory implements Factory<EventDispatcher> {
  private final Provider<Executor> executorProvider;

  private final Provider<BackendRegistry> backendsProvider;

  private final Provider<JobScheduler> jobSchedulerProvider;

  private final Provider<EventStore> persistenceProvider;

  private final Provider<Scheduler> schedulerProvider;

  public EventDispatcherFactory(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendsProvider,
      Provider<JobScheduler> jobSchedulerProvider,
      Provider<EventStore> persistenceProvider,
      Provider<Scheduler> schedulerProvider) {
    this.executorProvider = executorProvider;
    this.backendsProvider = backendsProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
    this.persistenceProvider = persistenceProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public EventDispatcher get() {
    return newInstance(
        executorProvider.get(),
        backendsProvider.get(),
        jobSchedulerProvider.get(),
        persistenceProvider.get(),
        schedulerProvider.get());
  }

  /**
   * Static factory with the same effect as the constructor.
   */
  public static EventDispatcherFactory create(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendsProvider,
      Provider<JobScheduler> jobSchedulerProvider,
      Provider<EventStore> persistenceProvider,
      Provider<Scheduler> schedulerProvider) {
    return new EventDispatcherFactory(
        executorProvider,
        backendsProvider,
        jobSchedulerProvider,
        persistenceProvider,
        schedulerProvider);
  }

  /**
   * Builds from already resolved instances and skips the providers, passing them on in constructor
   * order.
   */
  public static EventDispatcher newInstance(
      Executor executor,
      BackendRegistry backends,
      JobScheduler jobScheduler,
      EventStore persistence,
      Scheduler scheduler) {
    return new EventDispatcher(executor, backends, jobScheduler, persistence, scheduler);
  }
}

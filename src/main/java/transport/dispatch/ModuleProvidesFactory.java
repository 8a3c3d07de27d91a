/*
 * Supplies the SchedulerConfig by passing a Clock to ConfigModule.provideConfig, and turns a null
 * result into a NullPointerException.
 */
package transport.dispatch;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

public final class ModuleProvidesFactory implements Factory<SchedulerConfig> {
  private final Provider<Clock> clockProvider;

  public ModuleProvidesFactory(Provider<Clock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  /**
   * A Clock is fetched from the provider on every call.
   */
  @Override
  public SchedulerConfig get() {
    return provide(clockProvider.get());
  }

  public static ModuleProvidesFactory create(Provider<Clock> clockProvider) {
    // Only stores the provider; no Clock is fetched until get.
    return new ModuleProvidesFactory(clockProvider);
  }

  public static SchedulerConfig provide(Clock clock) {
    // Code that already holds a Clock can call this directly, without a provider.
    return Preconditions.checkNotNull(
        ConfigModule.provideConfig(clock), "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

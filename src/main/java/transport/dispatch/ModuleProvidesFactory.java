package transport.dispatch;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import scheduling.TransportConfig;

import config.ConfigDeps;

public final class ModuleProvidesFactory implements Factory<TransportConfig> {
  private final Provider<ConfigDeps> moduleProvider;

  public ModuleProvidesFactory(Provider<ConfigDeps> moduleProvider) {
    this.moduleProvider = moduleProvider;
  }

  /**
   * A ConfigDeps is fetched from the provider on every call.
   */
  @Override
  public TransportConfig get() {
    return provide(moduleProvider.get());
  }

  public static ModuleProvidesFactory create(Provider<ConfigDeps> moduleProvider) {
    return new ModuleProvidesFactory(moduleProvider);
  }

  /**
   * A null from ConfigModule.provideConfig is rejected by checkNotNull with this message rather
   * than handed on.
   */
  public static TransportConfig provide(ConfigDeps module) {
    return Preconditions.checkNotNull(
        ConfigModule.provideConfig(module), "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

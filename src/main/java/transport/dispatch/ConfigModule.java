package transport.dispatch;

import config.ConfigDeps;

import scheduling.TransportConfig;

/**
 * Provides the TransportConfig that ModuleProvidesFactory hands out.
 */
final class ConfigModule {

    private ConfigModule() {
    }

    static TransportConfig provideConfig(ConfigDeps module) {
        return new TransportConfig();
    }
}

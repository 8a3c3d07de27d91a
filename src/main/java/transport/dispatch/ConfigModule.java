/*
 * Static factory that builds the default scheduler configuration from the given Clock; the private
 * constructor keeps it from being instantiated.
 */
package transport.dispatch;

import com.google.android.datatransport.runtime.time.Clock;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

/**
 * Provides the SchedulerConfig that ModuleProvidesFactory hands out.
 */
final class ConfigModule {

    private ConfigModule() {
    }

    static SchedulerConfig provideConfig(Clock clock) {
        return SchedulerConfig.getDefault(clock);
    }
}

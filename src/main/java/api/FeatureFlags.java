/*
 * Holds one process-wide switch, false until code elsewhere sets it.
 */
package api;

public class FeatureFlags {

    public static boolean reloadUnreadCount = false;
}

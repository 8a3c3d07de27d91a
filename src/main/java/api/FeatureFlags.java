package api;

public class FeatureFlags {

    public static boolean enabled = false;
}

package storage;

/**
 * Names of the files in the app's private files directory that hold the gym list and the chosen gym.
 */
public enum StorageKey {
    GymList("gym_list"),
    Gym("gym");

    private final String key;

    StorageKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

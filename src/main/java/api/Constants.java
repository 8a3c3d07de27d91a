/*
 * Holds a shared, mutable numeric setting.
 */
package api;

public class Constants {

    public static int limit = 15;

}

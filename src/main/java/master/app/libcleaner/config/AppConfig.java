/*
 * Holds the compile-time DEBUG switch that Logger checks; false keeps debug logging off.
 */
package master.app.libcleaner.config;

public class AppConfig {
    public static final boolean DEBUG = false;
}

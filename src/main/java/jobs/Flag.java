/*
 * Three flags a scheduling setting can carry in its set.
 */
package jobs;

public enum Flag {
    NETWORK_UNMETERED, DEVICE_CHARGING, DEVICE_IDLE
}

/*
 * Mutable holder for a single SensorRegion, assigned directly by callers.
 */
package app.dispatch;

public class CameraHandle {
    public SensorRegion sensorRegion;
}

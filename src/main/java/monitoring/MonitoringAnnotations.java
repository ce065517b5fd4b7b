/*
 * Empty annotation set; the private constructor makes EMPTY the only instance.
 */
package monitoring;

public final class MonitoringAnnotations {
    public static final MonitoringAnnotations EMPTY = new MonitoringAnnotations();

    private MonitoringAnnotations() {
    }
}

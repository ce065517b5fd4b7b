/*
 * Mutable bag of primitive entries: a map keyed by integer, the same entries in order, a primary
 * entry and monitoring annotations; PrfWrapper reads only primary.
 */
package primitives;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import keysets.PrimitiveEntry;
import monitoring.MonitoringAnnotations;

public final class PrimitiveSet {
    public ConcurrentHashMap<Integer, PrimitiveEntry> entries;
    public ArrayList<PrimitiveEntry> entriesInOrder;
    public PrimitiveEntry primary;
    public MonitoringAnnotations annotations;
}

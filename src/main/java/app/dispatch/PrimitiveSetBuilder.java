/*
 * Collects primitive entries for a keyset, indexing each one both by key id and in insertion
 * order, and remembers which entry is primary.
 */
package app.dispatch;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import keysets.PrimitiveEntry;
import monitoring.MonitoringAnnotations;
import proto.KeysetKey;

public final class PrimitiveSetBuilder {
    public ConcurrentHashMap<Integer, PrimitiveEntry> entries;
    public ArrayList<PrimitiveEntry> entriesInOrder;
    public Class primitiveClass;
    public MonitoringAnnotations annotations;
    public PrimitiveEntry primaryEntry;

    public PrimitiveSetBuilder() {
    }

    public void addEntry(Object fullPrimitive, Object legacyPrimitive, KeysetKey key, boolean isPrimary)
            throws GeneralSecurityException {
        // A null map marks the builder unusable. Because the no-argument constructor leaves every
        // field null, entries and entriesInOrder must be assigned before the first add.
        if (entries == null) {
            throw new IllegalStateException("addEntry cannot be called after build");
        }
        if (fullPrimitive == null && legacyPrimitive == null) {
            throw new GeneralSecurityException("at least one of the primitives must be non-null");
        }
        final PrimitiveEntry entry = new PrimitiveEntry(fullPrimitive, legacyPrimitive, key.getKeyId());
        entriesInOrder.add(entry);
        // A repeated key id replaces the earlier map entry while the ordered list keeps both; the
        // last entry added with isPrimary set becomes primary.
        entries.put(key.getKeyId(), entry);
        if (isPrimary) {
            primaryEntry = entry;
        }
    }
}

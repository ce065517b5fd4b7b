/*
 * Holds one value and, when that value is a list, can filter it by class.
 */
package app.dispatch;

import java.util.ArrayList;
import java.util.List;

public class ValueHolder {
    public Object value;

    public ValueHolder(Object value, int kind) {
        this.value = value;
    }

    /**
     * Returns a new list of the elements that are instances of quirkClass, in list order. A value
     * that is not a list, or is null, gives an empty list, never null.
     */
    public ArrayList getQuirks(Class quirkClass) {
        final ArrayList found = new ArrayList<>();
        if (value instanceof List) {
            for (final Object quirk : (List) value) {
                if (quirkClass.isInstance(quirk)) {
                    found.add(quirk);
                }
            }
        }
        return found;
    }
}

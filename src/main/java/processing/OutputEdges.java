/*
 * Raw LinkedHashMap subtype, so iteration follows insertion order.
 */
package processing;

import java.util.LinkedHashMap;

public class OutputEdges extends LinkedHashMap {
}

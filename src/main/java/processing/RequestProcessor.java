/*
 * Callback contract that receives each Request to process.
 */
package processing;

import core.Request;

public interface RequestProcessor {
    void process(Request request);
}

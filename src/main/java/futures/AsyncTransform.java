/*
 * Maps an input value to a new future; if it throws, the caller turns that into a failed result.
 */
package futures;

import concurrent.ListenableResult;

public interface AsyncTransform {
    ListenableResult apply(Object input) throws Exception;
}

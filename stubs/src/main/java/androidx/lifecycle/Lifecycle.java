// Stand-in for androidx.lifecycle's Lifecycle.
package androidx.lifecycle;

public class Lifecycle {
}

/*
 * Decides whether an algorithm category may be used, given the installed JCA security providers.
 */
package app.dispatch;

import java.security.Provider;
import java.security.Security;

public final class FipsStatus {
    /**
     * Category 0 is always accepted. Category 1 is refused as soon as any registered provider's
     * name contains the case-sensitive text FIPS. Any other value throws.
     */
    public static boolean isCompatible(int category) {
        if (category == 0) {
            return true;
        }
        if (category != 1) {
            throw new IllegalArgumentException("Unknown algorithm category: " + category);
        }
        for (final Provider provider : Security.getProviders()) {
            if (provider.getName().contains("FIPS")) {
                return false;
            }
        }
        return true;
    }
}

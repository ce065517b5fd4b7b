/*
 * Immutable wrapper around the metadata loader built for a matched font provider, as returned by
 * the provider lookup.
 */
package core;

import font.MetadataRepoLoader;

public final class FontProviderMatch {
    public final MetadataRepoLoader metadataLoader;

    public FontProviderMatch(MetadataRepoLoader metadataLoader) {
        this.metadataLoader = metadataLoader;
    }
}

package core;

import font.MetadataRepoLoader;

public final class FontProviderMatch {
    public final MetadataRepoLoader b;

    public FontProviderMatch(MetadataRepoLoader b) {
        this.b = b;
    }
}

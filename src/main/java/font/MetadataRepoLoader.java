/*
 * Contract for starting a metadata load whose outcome is reported to the given adapter.
 */
package font;

public interface MetadataRepoLoader {
    void load(LoadCallbackAdapter callback);
}

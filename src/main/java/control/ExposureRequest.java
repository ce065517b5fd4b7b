/*
 * Mutable exposure value; setRatio stores the ratio unchanged and copyOf returns a new instance
 * carrying the same value.
 */
package control;

public class ExposureRequest {
    public float value;

    public void setRatio(float ratio) {
        value = ratio;
    }

    public static ExposureRequest copyOf(ExposureRequest source) {
        final ExposureRequest copy = new ExposureRequest();
        copy.value = source.value;
        return copy;
    }
}

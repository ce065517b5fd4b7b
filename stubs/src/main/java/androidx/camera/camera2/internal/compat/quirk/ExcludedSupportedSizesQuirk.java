// Stand-in for androidx.camera's ExcludedSupportedSizesQuirk; h/g/f/e check BRAND "quirkbrand", DEVICE "device-h/-g/-f/-e".
package androidx.camera.camera2.internal.compat.quirk;

import android.os.Build;

public final class ExcludedSupportedSizesQuirk {
    public ExcludedSupportedSizesQuirk() {
    }

    private static boolean is(String brand, String device) {
        return brand.equalsIgnoreCase(Build.BRAND) && device.equalsIgnoreCase(Build.DEVICE);
    }

    public static boolean h() {
        return is("quirkbrand", "device-h");
    }

    public static boolean g() {
        return is("quirkbrand", "device-g");
    }

    public static boolean f() {
        return is("quirkbrand", "device-f");
    }

    public static boolean e() {
        return is("quirkbrand", "device-e");
    }

    public static boolean load() {
        return is("OnePlus", "OnePlus6") || is("OnePlus", "OnePlus6T") || is("HUAWEI", "HWANE") || h() || g()
                || is("REDMI", "joyeuse") || f() || e();
    }
}

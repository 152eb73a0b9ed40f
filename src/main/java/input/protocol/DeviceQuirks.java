/*
 * Works out a set of device flags once, when the class loads, from Build.BRAND, Build.MODEL and
 * Build.VERSION.SDK_INT. After that they are constants for the life of the process. Brands are
 * always compared ignoring case. Model checks either match exactly ignoring case, or test a prefix
 * with startsWith, which is case-sensitive.
 */
package input.protocol;

import android.os.Build;

public final class DeviceQuirks {
    public static final boolean isOnePlusLike;

    public static final boolean isLenovoTabOld;

    public static final boolean isXiaomiPhoneA;

    public static final boolean isHonorOld;
    public static final boolean isNubiaNx729;
    public static final boolean isOppoOpd2101;
    public static final boolean isSpecialDeviceA;
    public static final boolean isXiaomiRp34;
    /** Landscape-native tablets: the server forces the devices' XY swap (config frame). */
    public static final boolean active;
    /** The reader flag handed to the native event hub. */
    public static final int config;

    static {
        String brand = Build.BRAND;
        isOnePlusLike = "OnePlus".equalsIgnoreCase(brand)
                || "Lenovo".equalsIgnoreCase(brand)
                || "asus".equalsIgnoreCase(brand);

        // Despite the field it feeds, this first part matches HUAWEI models by prefix at any SDK
        // level. For example, a HUAWEI "TAH-AN00" sets isLenovoTabOld and therefore active.
        boolean lenovoOld = "HUAWEI".equalsIgnoreCase(brand) && (
                Build.MODEL.startsWith("TET-") ||
                Build.MODEL.startsWith("TAH-") ||
                Build.MODEL.startsWith("WGR-") ||
                Build.MODEL.startsWith("WXX-") ||
                Build.MODEL.startsWith("GOT-") ||
                Build.MODEL.startsWith("ALT-")
        );
        // Two Lenovo models are added only below SDK 31. The same Lenovo test is repeated in
        // getLenovoTabFlag, so both copies must be changed together.
        lenovoOld = lenovoOld || ("Lenovo".equalsIgnoreCase(brand) && (
                Build.MODEL.equalsIgnoreCase("Lenovo TB-J716F") ||
                Build.MODEL.equalsIgnoreCase("Lenovo YT-K606F")) && Build.VERSION.SDK_INT < 31);
        isLenovoTabOld = lenovoOld;

        isXiaomiPhoneA = ("Xiaomi".equalsIgnoreCase(brand) && (
                Build.MODEL.equalsIgnoreCase("21051182C") ||
                Build.MODEL.equalsIgnoreCase("M2105K81AC") ||
                Build.MODEL.equalsIgnoreCase("M2105K81C")));

        isHonorOld = "HONOR".equalsIgnoreCase(brand) && (
                (Build.MODEL.startsWith("BRT-W09") || Build.MODEL.startsWith("BRT-AN09")) &&
                Build.VERSION.SDK_INT < 31);

        isNubiaNx729 = "nubia".equalsIgnoreCase(brand) && Build.MODEL.equalsIgnoreCase("NX729J");

        isOppoOpd2101 = "OPPO".equalsIgnoreCase(brand) && Build.MODEL.equalsIgnoreCase("OPD2101");

        // A Samsung device counts here for any model once SDK_INT is 33 or higher. Every other
        // brand needs an exact model match.
        isSpecialDeviceA = ("samsung".equalsIgnoreCase(brand) && Build.VERSION.SDK_INT >= 33) ||
                ("OPPO".equalsIgnoreCase(brand) && Build.MODEL.equalsIgnoreCase("OPD2201")) || (
                "Xiaomi".equalsIgnoreCase(brand) && (
                    Build.MODEL.equalsIgnoreCase("23043RP34C") ||
                    Build.MODEL.equalsIgnoreCase("23046RP50C") ||
                    Build.MODEL.equalsIgnoreCase("2307BRPDCC"))) ||
                ("vivo".equalsIgnoreCase(brand) && (
                    Build.MODEL.equalsIgnoreCase("PA2373") ||
                    Build.MODEL.equalsIgnoreCase("PA2353") ||
                    Build.MODEL.equalsIgnoreCase("PA2375"))) ||
                ("Lenovo".equalsIgnoreCase(brand) && (
                    Build.MODEL.equalsIgnoreCase("TB320FC") ||
                    Build.MODEL.equalsIgnoreCase("TB570FU"))) ||
                ("nubia".equalsIgnoreCase(brand) && Build.MODEL.equalsIgnoreCase("NP01J"));

        // These are the same three Xiaomi models listed in isSpecialDeviceA, so whenever
        // isXiaomiRp34 is true, isSpecialDeviceA is true as well.
        isXiaomiRp34 = "Xiaomi".equalsIgnoreCase(brand) && (
                Build.MODEL.equalsIgnoreCase("23043RP34C") ||
                Build.MODEL.equalsIgnoreCase("23046RP50C") ||
                Build.MODEL.equalsIgnoreCase("2307BRPDCC"));
        active = isLenovoTabOld;
        // config is 1 only for the two Lenovo models below SDK 31. So config == 1 implies active,
        // but a HUAWEI match sets active while config stays 0.
        config = getLenovoTabFlag();
    }

    /**
     * Reads Build again on each call and returns 1 or 0. The result always equals the static
     * config value, since Build does not change at runtime.
     */
    public static int getLenovoTabFlag() {
        return ("Lenovo".equalsIgnoreCase(Build.BRAND) && (
                Build.MODEL.equalsIgnoreCase("Lenovo TB-J716F") ||
                Build.MODEL.equalsIgnoreCase("Lenovo YT-K606F"))
                && Build.VERSION.SDK_INT < 31) ? 1 : 0;
    }
}

/*
 * Builds the request URLs for the game server's endpoints, plus the share links, all rooted at the
 * base URL from GameSettings. Every endpoint query starts with buildBaseParams, then adds
 * URL-encoded device and request fields. Every endpoint builder except buildAssistTimeUrl then
 * appends the current millisecond time as s and passes the whole query to signParams. The Base64
 * HMAC it returns is appended after "&t=".
 */
package com.ixvivel.game.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.ixvivel.game.device.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ApiUrls {
    /** The URL of a path ("/game/...") on the app's one base (GameSettings.getBaseUrl). */
    public static String url(final String path) {
        // No separator is inserted, so path must bring its own leading slash, e.g. base +
        // "/game/config.php".
        return GameSettings.getInstance().getBaseUrl() + path;
    }

    /**
     * A share link on the same base: base/type/name, where type is "c" (config), "x" (list),
     * "i" (intensity), "m" (macro) or "r" (weapons). MainActivity parses these from the clipboard
     * with shareLinkPattern.
     */
    public static String buildShareLink(final String type, final String name) {
        // Neither type nor name is URL-encoded here, so ("c", "Fast") gives base + "/c/Fast" and a
        // name containing "/" or spaces goes into the link unchanged.
        return url("/" + type + "/" + name);
    }

    /** Matches a share link followed by a line break: group 1 is the type, group 2 the name. */
    public static java.util.regex.Pattern shareLinkPattern() {
        // The base is quoted so its dots and slashes match literally. The lazy groups split
        // "<base>/c/My Cfg \r\n" into "c" and "My Cfg", because \s*? absorbs the trailing space
        // and carriage return before the newline. The first group stops at the first "/" after the
        // base. Since "." does not match a newline, the whole link must sit on one line and end
        // with a newline.
        return java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(GameSettings.getInstance().getBaseUrl()) + "/(.*?)/(.*?)\\s*?\n");
    }

    /**
     * n is the channel written as c. For channel 3 and package "com.example.app" the result is
     * "?os=1&v=9&c=3&a=com.example.app&ta=" followed by the fixed encoded package name; dots
     * survive URLEncoder unchanged.
     */
    public static String buildBaseParams(final int n) {
        final String packageName = DeviceInfo.getInstance().context.getPackageName();
        String encode;
        try {
            encode = URLEncoder.encode(packageName, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // If encoding fails, the raw package name is used so the query is still built.
            encode = packageName;
            ex.printStackTrace();
        }
        String encode2;
        try {
            encode2 = URLEncoder.encode("com.miracletek.game", "UTF-8");
        } catch (UnsupportedEncodingException ex2) {
            encode2 = "com.miracletek.game";
            ex2.printStackTrace();
        }
        return "?os=1&v=9&c=" + n + "&a=" + encode + "&ta=" + encode2;
    }

    /**
     * encode, when not null, is encoded and sent as p. s, when not null, is sent unencoded as key.
     * b, b2 and b3 become share, one_time and private as 1 or 0. The device brand, model,
     * manufacturer and SDK level are appended last.
     */
    public static String buildIntensityUrl(String encode, final boolean b, final String s, final boolean b2, final boolean b3) {
        final String brand = Build.BRAND;
        final String model = Build.MODEL;
        final String manufacturer = Build.MANUFACTURER;
        String query = "";
        try {
            if (encode != null) {
                encode = URLEncoder.encode(encode, "UTF-8");
            }
            final String encode3 = URLEncoder.encode(brand, "UTF-8");
            final String encode2 = URLEncoder.encode(model, "UTF-8");
            final String encode4 = URLEncoder.encode(manufacturer, "UTF-8");
            // If any encoding throws, query keeps its empty start value and the signed URL carries
            // only s and t.
            query = buildBaseParams(GameSettings.getInstance().getChannel()) + ((encode == null) ? "" : ("&p=" + encode)) + "&share=" + (b ? 1 : 0) + ((s == null) ? "" : ("&key=" + s)) + "&one_time=" + (b2 ? 1 : 0) + "&private=" + (b3 ? 1 : 0) + "&brand=" + encode3 + "&model=" + encode2 + "&manufacturer=" + encode4 + "&sdk_int=" + Build.VERSION.SDK_INT;
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // The same timestamp string is written into the query as s and fed to signParams as part
        // of the key, so both always agree.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String s2 = query + "&s=" + timestamp;
        // The signature is appended after what DebugUtils.newBuilder builds from the endpoint, the
        // signed query and the "&t=" separator.
        return androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/intensity.php"), s2, "&t=").append(signParams(s2, timestamp)).toString();
    }

    public static String buildAssistTimeUrl(final long n) {
        // This URL is not signed. Here t is the caller's long value written as is, not an HMAC.
        return ApiUrls.url("/game/member/assist_time.php") + buildBaseParams(GameSettings.getInstance().getChannel()) + "&t=" + n;
    }

    /**
     * i and j are sent as w and h, and the notch flag from NotchDetector as cutout. The optional
     * p, optional key and the three flags follow the same rules as in buildIntensityUrl.
     */
    public static String buildMacroUrl(final int i, final int j, String encode, final boolean b, final String s, final boolean b2, final boolean b3) {
        String encode2 = "";
        try {
            if (encode != null) {
                encode = URLEncoder.encode(encode, "UTF-8");
            }
            encode2 = buildBaseParams(GameSettings.getInstance().getChannel()) + "&cutout=" + (NotchDetector.hasNotch ? 1 : 0) + "&w=" + i + "&h=" + j + ((encode == null) ? "" : ("&p=" + encode)) + "&share=" + (b ? 1 : 0) + ((s == null) ? "" : ("&key=" + s)) + "&one_time=" + (b2 ? 1 : 0) + "&private=" + (b3 ? 1 : 0);
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String s2 = encode2 + "&s=" + timestamp;
        return androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/macro.php"), s2, "&t=").append(signParams(s2, timestamp)).toString();
    }

    /**
     * i goes out as code and the encoded string as name, with j and k as w and h. If encoding
     * fails, the raw name is used instead.
     */
    public static String buildWeaponsUrl(final int i, final String string, final int j, final int k) {
        final String s = buildBaseParams(GameSettings.getInstance().getChannel());
        String name;
        try {
            name = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            name = string;
            ex.printStackTrace();
        }
        final String s2 = s + "&code=" + i + "&name=" + name + "&w=" + j + "&h=" + k;
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String s4 = s2 + "&s=" + timestamp;
        return androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/weapons.php"), s4, "&t=").append(signParams(s4, timestamp)).toString();
    }

    public static String buildFirmwareForceUrl(final Activity activity, final String s, final String s2, final int devRevCode, final int devHwCode, final int devMode) {
        String query;
        try {
            final int channel = GameSettings.getInstance().getChannel();
            int n;
            // Builds whose version name ends with ".dev", e.g. "1.4.0.dev", report channel 0
            // instead of the configured channel.
            if (Version.getVersionName(activity).endsWith(".dev")) {
                n = 0;
            } else {
                n = channel;
            }
            final String encode = URLEncoder.encode(s, "UTF-8");
            // Only s is URL-encoded. s2 and the numeric codes are written as given, together with
            // the app's own version code.
            query = buildBaseParams(n) + "&cutout=" + (NotchDetector.hasNotch ? 1 : 0) + "&devName=" + encode + "&devRevName=" + s2 + "&devRevCode=" + devRevCode + "&devHwCode=" + devHwCode + "&verCode=" + Version.getVersionCode(activity) + "&devMode=" + devMode;
        } catch (UnsupportedEncodingException ex) {
            query = "";
            ex.printStackTrace();
        }
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String s3 = query + "&s=" + timestamp;
        return androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/firmware.php"), s3, "&t=").append(signParams(s3, timestamp)).toString();
    }

    /**
     * Sends the device's Build fields, SDK level, the UUID from AppHelper and the encoded s as p,
     * always with type=0. On an encoding failure the query collapses to "".
     */
    public static String buildResUrl(final Context context, final String s) {
        final String str = Build.BRAND;
        final String model = Build.MODEL;
        final String manufacturer = Build.MANUFACTURER;
        String string;
        try {
            final String encode = URLEncoder.encode(str, "UTF-8");
            final String encode2 = URLEncoder.encode(model, "UTF-8");
            final String encode3 = URLEncoder.encode(manufacturer, "UTF-8");
            final String encode4 = URLEncoder.encode(s, "UTF-8");
            string = buildBaseParams(GameSettings.getInstance().getChannel()) + "&brand=" + encode + "&model=" + encode2 + "&manufacturer=" + encode3 + "&sdk_int=" + Build.VERSION.SDK_INT + "&uuid=" + AppHelper.getDeviceUuid(context) + "&p=" + encode4 + "&type=0";
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            string = "";
        }
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String s2 = string + "&s=" + timestamp;
        return androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/res.php"), s2, "&t=").append(signParams(s2, timestamp)).toString();
    }

    // HMAC-SHA256 over the query, keyed by the app key and the timestamp
    public static String signParams(final String s, final String s2) {
        // The key depends on the timestamp, so each request is signed with a different key. A
        // verifier needs both the query and its s value to recompute the HMAC.
        final String concatTwo = "HMAC_KEY_PLACEHOLDER" + s2;
        try {
            final Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(new SecretKeySpec(concatTwo.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Flag 2 is Base64.NO_WRAP, so the signature has no line breaks that would split the
            // URL.
            return Base64.encodeToString(instance.doFinal(s.getBytes(StandardCharsets.UTF_8)), 2);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // On any failure the signature is empty and the URL ends in a bare "&t=".
            return "";
        }
    }

    /**
     * Sends only the base parameters, signed, to the session endpoint.
     */
    public static String buildSessionUrl() {
        final String s = buildBaseParams(GameSettings.getInstance().getChannel());
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String s2 = s + "&s=" + timestamp;
        return androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/member/session.php"), s2, "&t=").append(signParams(s2, timestamp)).toString();
    }

    /**
     * Produces the same query and endpoint as buildSessionUrl; only the call site differs.
     */
    public static String buildSessionCheckUrl() {
        String s = buildBaseParams(GameSettings.getInstance().getChannel());
        String timestamp = String.valueOf(System.currentTimeMillis());
        String s2 = s + "&s=" + timestamp;
        return androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/member/session.php"), s2, "&t=").append(signParams(s2, timestamp)).toString();
    }

    /**
     * str1 is sent as address and str as name, both encoded, and str2 as action unencoded. If
     * encoding throws, the parameters not yet reassigned go out raw.
     */
    public static String buildBindDeviceUrl(Context context, String str, String str1, String str2) {
        try {
            str1 = URLEncoder.encode(str1, "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
        } catch(UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }
        String query = buildBaseParams(GameSettings.getInstance().getChannel()) + "&address=" + str1 + "&name=" + str + "&uuid=" + AppHelper.getDeviceUuid(context) + "&action=" + str2;
        String timestamp = String.valueOf(System.currentTimeMillis());
        String s = query + "&s=" + timestamp;
        return androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/bind_device.php"), s, "&t=").append(signParams(s, timestamp)).toString();
    }

    /**
     * s, when not null, becomes the encoded devName. i and j go out as w and h. The optional p,
     * optional key and three flags follow buildIntensityUrl. Device fields, activation state, UUID
     * and the app's version name and code are appended.
     */
    public static String buildConfigUrl(final Context context, final String s, final int i, final int j, String encode, final boolean b, final String s2, final boolean b2, final boolean b3) {
        String encode2 = s;
        final String brand = Build.BRAND;
        final String model = Build.MODEL;
        final String manufacturer = Build.MANUFACTURER;
        String query = "";
        try {
            if (s != null) {
                encode2 = URLEncoder.encode(s, "UTF-8");
            }
            if (encode != null) {
                encode = URLEncoder.encode(encode, "UTF-8");
            }
            final String encode3 = URLEncoder.encode(brand, "UTF-8");
            final String encode4 = URLEncoder.encode(model, "UTF-8");
            final String encode5 = URLEncoder.encode(manufacturer, "UTF-8");
            final String encode6 = URLEncoder.encode(Version.getVersionName(context), "UTF-8");
            // activated is 1 only while DeviceInfo reports a connected device at the moment of the
            // call.
            query = buildBaseParams(GameSettings.getInstance().getChannel()) + "&cutout=" + (NotchDetector.hasNotch ? 1 : 0) + ((encode2 == null) ? "" : ("&devName=" + encode2)) + "&w=" + i + "&h=" + j + ((encode == null) ? "" : ("&p=" + encode)) + "&share=" + (b ? 1 : 0) + ((s2 == null) ? "" : ("&key=" + s2)) + "&one_time=" + (b2 ? 1 : 0) + "&private=" + (b3 ? 1 : 0) + "&brand=" + encode3 + "&model=" + encode4 + "&manufacturer=" + encode5 + "&sdk_int=" + Build.VERSION.SDK_INT + "&activated=" + (DeviceInfo.getInstance().isConnected() ? 1 : 0) + "&uuid=" + AppHelper.getDeviceUuid(context) + "&verName=" + encode6 + "&verCode=" + Version.getVersionCode(context);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String s3 = query + "&s=" + timestamp;
        return androidx.activity.result.DebugUtils.newBuilder(ApiUrls.url("/game/config.php"), s3, "&t=").append(signParams(s3, timestamp)).toString();
    }

}

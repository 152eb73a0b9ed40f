package haptics;

import android.os.VibrationEffect;

/**
 * Vibration effects for VibrationController. The caller passes the amplitude (the stored
 * intensity times 5); it is clamped to the 1..255 range VibrationEffect accepts.
 */
public final class VibrationPatterns {
    public static final long DURATION_MS = 30L;

    public static VibrationEffect createEffect(int amplitude) {
        return VibrationEffect.createOneShot(DURATION_MS, Math.max(1, Math.min(255, amplitude)));
    }
}

/*
 * Converts angles and radii through two lookup tables that are built once when the class loads and
 * shared by every instance. mapAngle runs the inherited computeAngle and then bends the result
 * through a piecewise-linear table keyed every 5 units from 0 to 360. scaleRadius splits pivotY
 * into a whole step and a remainder in units of totalRadii / 20. It reads a ratio for that step
 * from the two radius tables whose angle keys bracket the angle, blends them linearly, and
 * multiplies pivotY, the ratio and radius. The static block fills both tables, then rewrites every
 * radius ratio in place.
 */
package app.weapon;

import Core2.CoordinateMapper;
import android.graphics.PointF;
import android.util.SparseArray;
import androidx.activity.result.DebugUtils;

/**
 * Keeps no instance state, so any two instances give identical results for identical arguments;
 * everything they read lives in the two public static tables, and a change made to those tables
 * through one reference is seen by every instance.
 */
public final class RadiusMapper extends CoordinateMapper {
    // Piecewise-linear angle correction: raw angle (key) -> corrected angle (value).
    public static final SparseArray<Float> angleTable = new SparseArray<>();

    // Per-angle tables of radius ratios, keyed by angle and then by radius step.
    public static final SparseArray<SparseArray<Float>> radiusTable;

    /**
     * Takes no arguments of its own; everything this subclass adds comes from the static tables,
     * so constructing several instances costs nothing beyond the superclass.
     */
    public RadiusMapper() {
        super(0);
    }

    @Override
    public final PointF toPointF(int maxX, int midY) {
        // Scales each input independently by a fixed factor; for example maxX 1080 and midY 1920
        // give the point (540.0, 1082.88). Neither table is involved, and a negative input simply
        // yields a negative coordinate.
        return new PointF(((float) maxX) * 0.5f, ((float) midY) * 0.564f);
    }

    @Override
    public final float mapAngle(float angle, float offset) {
        // The inherited result is the value that gets corrected; angleTable is only ever applied
        // on top of computeAngle, never to the raw angle argument.
        float corrected = computeAngle(angle, offset);
        // Starting at 1 means every pass compares the pair of entries at indices i - 1 and i, so
        // the loop walks adjacent keys in ascending order until one pair brackets the value.
        int i = 1;
        while (true) {
            // Reaching the end means no pair matched: the value is below the first key, at or
            // above the last key, or the table holds fewer than two entries. In each case the
            // inherited result is returned unchanged.
            if (i >= angleTable.size()) {
                break;
            }
            int i2 = i - 1;
            // The range is half-open, so a value exactly on a key is matched by the pair that
            // starts there and lands on that key's own entry; a value of exactly 360 matches no
            // pair because 360 is the last key.
            if (corrected >= ((float) angleTable.keyAt(i2)) && corrected < ((float) angleTable.keyAt(i))) {
                // Linear interpolation between the two bracketing entries. If key 10 held 9.0 and
                // key 15 held 14.0, an input of 12 would give 9.0 + (14.0 - 9.0) * (12 - 10) / (15
                // - 10) = 11.0. The divisor is the gap between adjacent keys, which is never zero
                // because SparseArray keys are unique.
                corrected = angleTable.valueAt(i2).floatValue() + (((angleTable.valueAt(i).floatValue() - angleTable.valueAt(i2).floatValue()) * (corrected - ((float) angleTable.keyAt(i2)))) / ((float) (angleTable.keyAt(i) - angleTable.keyAt(i2))));
                // Only the first matching pair is used; since the key ranges do not overlap, no
                // second pair could match anyway.
                break;
            }
            i++;
        }
        return corrected;
    }

    @Override
    public final float scaleRadius(float angle, float pivotY, float radius, int totalRadii) {
        // The unit is totalRadii / 20 truncated to a whole number before being turned back into a
        // float; for example totalRadii 430 gives 21.0. The unit is nonzero only when totalRadii
        // is at least 20.
        float totalRadii2 = (float) ((int) (((float) totalRadii) / 20.0f));
        // With a unit of 20, pivotY 50.7 gives step 2, and 50.7 % 20 = 10.7 truncates to a remain
        // of 10. The fractional part of the remainder is dropped, so the blend toward the next
        // step below moves in whole units only.
        int step = (int) (pivotY / totalRadii2);
        int remain = (int) (pivotY % totalRadii2);
        // A pivotY smaller than one unit would give step 0, which no radius table holds, so it is
        // clamped to step 1 with no blend; pivotY 15 with unit 20 is therefore read exactly as
        // step 1.
        if (step < 1) {
            step = 1;
            remain = 0;
        }
        // Logs the chosen step and the fractional position within it, for example 0.5 for remain
        // 10 over a unit of 20.
        Logger.logInfo(DebugUtils.newBuilder("map radius: step = ", step, ", remain = ").append(((float) remain) / totalRadii2).toString());
        // Fallback ratio kept when no pair of angle keys brackets the angle, which makes the final
        // result plain pivotY * radius.
        float mappedRadius = 1.0f;
        int i = 1;
        while (true) {
            if (i >= radiusTable.size()) {
                break;
            }
            int i2 = i - 1;
            // Same half-open bracket rule as mapAngle, applied to the outer angle keys of
            // radiusTable; angles below 0 or at 360 and above find no pair.
            if (angle >= ((float) radiusTable.keyAt(i2)) && angle < ((float) radiusTable.keyAt(i))) {
                SparseArray<Float> section = radiusTable.valueAt(i2);
                // indexOfKey gives a position, not a value. A negative result means this table has
                // no entry for the step, for instance a step of 12 against a table whose step keys
                // stop at 8.
                int sectionStep = section.indexOfKey(step);
                if (sectionStep < 0) {
                    // A missing step falls back to the table's last entry, the one with the
                    // highest step key, so any step beyond the table's range reads the outermost
                    // ratio instead of failing.
                    sectionStep = section.size() - 1;
                }
                float section0 = section.valueAt(sectionStep).floatValue();
                // The remainder blends toward the next step only when that next step exists; for
                // unit 20 and remain 5 the ratio moves a quarter of the way from the current
                // step's value to the next step's value.
                if (remain > 0) {
                    int s0 = section.indexOfKey(step + 1);
                    if (s0 >= 0) {
                        // When the step was missing and the last entry was used instead, this
                        // blend runs only if a step + 1 key still happens to exist in the same
                        // table.
                        section0 += (section.valueAt(s0).floatValue() - section0) * ((float) remain) / totalRadii2;
                    }
                }
                // The upper bracketing angle key gets exactly the same step lookup, fallback and
                // remainder blend, so both ends of the angle interval are compared at the same
                // pivotY position.
                SparseArray<Float> section2 = radiusTable.valueAt(i);
                int sectionStep2 = section2.indexOfKey(step);
                if (sectionStep2 < 0) {
                    sectionStep2 = section2.size() - 1;
                }
                float section1 = section2.valueAt(sectionStep2).floatValue();
                if (remain > 0) {
                    int s1 = section2.indexOfKey(step + 1);
                    if (s1 >= 0) {
                        section1 += (section2.valueAt(s1).floatValue() - section1) * ((float) remain) / totalRadii2;
                    }
                }
                // Blends the two per-angle ratios by where the angle sits between its keys; angle
                // 7.5 between keys 5 and 10 takes section0 + (section1 - section0) * 2.5 / 5, the
                // midpoint of the two.
                mappedRadius = section0 + ((section1 - section0) * (angle - ((float) radiusTable.keyAt(i2))) / ((float) (radiusTable.keyAt(i) - radiusTable.keyAt(i2))));
                break;
            } else {
                i++;
            }
        }
        // pivotY is multiplied by the ratio here and by radius below, so radius scales the
        // corrected value rather than taking part in the lookup.
        float correctedRadius = pivotY * mappedRadius;
        Logger.logInfo("map radius: mappedRatio = " + mappedRadius + ", " + pivotY + " => " + correctedRadius);
        return correctedRadius * radius;
    }

    static {
        // Each call hands four value and key pairs to the table; the keys passed across the calls
        // below run from 0 to 355 in steps of 5, in ascending order.
        DebugUtils.putFour(0.0f, angleTable, 0, 4.8f, 5, 9.7f, 10, 14.6f, 15);
        DebugUtils.putFour(19.6f, angleTable, 20, 24.4f, 25, 29.35f, 30, 34.25f, 35);
        DebugUtils.putFour(39.25f, angleTable, 40, 44.25f, 45, 49.25f, 50, 54.25f, 55);
        DebugUtils.putFour(59.35f, angleTable, 60, 64.4f, 65, 69.6f, 70, 74.6f, 75);
        DebugUtils.putFour(79.7f, angleTable, 80, 84.8f, 85, 90.0f, 90, 95.2f, 95);
        DebugUtils.putFour(100.3f, angleTable, 100, 105.4f, 105, 110.4f, 110, 115.6f, 115);
        DebugUtils.putFour(120.65f, angleTable, 120, 125.75f, 125, 130.75f, 130, 135.75f, 135);
        DebugUtils.putFour(140.75f, angleTable, 140, 145.75f, 145, 150.65f, 150, 155.6f, 155);
        DebugUtils.putFour(160.4f, angleTable, 160, 165.4f, 165, 170.3f, 170, 175.2f, 175);
        DebugUtils.putFour(180.0f, angleTable, 180, 184.8f, 185, 189.8f, 190, 194.6f, 195);
        DebugUtils.putFour(199.4f, angleTable, 200, 204.4f, 205, 209.2f, 210, 214.2f, 215);
        DebugUtils.putFour(219.1f, angleTable, 220, 224.1f, 225, 229.1f, 230, 234.1f, 235);
        DebugUtils.putFour(239.2f, angleTable, 240, 244.3f, 245, 249.5f, 250, 254.6f, 255);
        DebugUtils.putFour(259.7f, angleTable, 260, 264.8f, 265, 270.0f, 270, 275.2f, 275);
        DebugUtils.putFour(280.3f, angleTable, 280, 285.4f, 285, 290.5f, 290, 295.7f, 295);
        DebugUtils.putFour(300.8f, angleTable, 300, 305.9f, 305, 310.9f, 310, 315.9f, 315);
        DebugUtils.putFour(320.9f, angleTable, 320, 325.8f, 325, 330.8f, 330, 335.6f, 335);
        DebugUtils.putFour(340.6f, angleTable, 340, 345.4f, 345, 350.2f, 350, 355.2f, 355);
        // Closing entry at 360 gives the last range, 355 up to 360, an upper bracket; without it
        // mapAngle would return inputs from 355 upward uncorrected.
        angleTable.put(360, Float.valueOf(360.0f));
        // Built only after angleTable is complete, and every section is filled before the
        // adjustment loop at the end of this block runs.
        radiusTable = new SparseArray<>();
        // The step keys passed for this section run from 1 to 11, and it is registered under angle
        // key 0. The same numbers are written again for angle keys 180 and 360.
        SparseArray<Float> section000 = new SparseArray<>();
        DebugUtils.putFour(1.2000246f, section000, 1, 0.718759f, 2, 0.55837303f, 3, 0.48131853f, 4);
        DebugUtils.putFour(0.4326531f, section000, 5, 0.40209708f, 6, 0.3786942f, 7, 0.3625194f, 8);
        app.ui2.ViewUtils.putAll(0.34779775f, section000, 9, 0.3375268f, 10, 0.3295457f, 11);
        // The table handed in is registered under angle 0, and the table returned is the one
        // filled next and registered under the following angle key, 5; the same hand-over repeats
        // down the block.
        SparseArray<Float> section010 = app.ui.ViewUtils.putNestedArray(radiusTable, 0, section000);
        section010.put(1, Float.valueOf(1.2030014f));
        section010.put(2, Float.valueOf(0.7227426f));
        DebugUtils.putFour(0.56172407f, section010, 3, 0.48397115f, 4, 0.4367004f, 5, 0.4057891f, 6);
        DebugUtils.putFour(0.38370997f, section010, 7, 0.36559466f, 8, 0.3539139f, 9, 0.3425012f, 10);
        // Step keys passed for the table registered under 5 run 1 to 10; the same numbers appear
        // again for angle key 175.
        SparseArray<Float> section020 = app.ui.ViewUtils.putNestedArray(radiusTable, 5, section010);
        section020.put(1, Float.valueOf(1.2050657f));
        section020.put(2, Float.valueOf(0.7227426f));
        section020.put(3, Float.valueOf(0.56678224f));
        DebugUtils.putFour(0.48573166f, section020, 4, 0.43912682f, 5, 0.4104712f, 6, 0.3879351f, 7);
        app.ui2.ViewUtils.putAll(0.3710343f, section020, 8, 0.35836878f, 9, 0.34925237f, 10);
        SparseArray<Float> section030 = app.ui.ViewUtils.putNestedArray(radiusTable, 10, section020);
        DebugUtils.putFour(1.2078996f, section030, 1, 0.72532743f, 2, 0.569435f, 3, 0.49149197f, 4);
        DebugUtils.putFour(0.44537196f, section030, 5, 0.4146291f, 6, 0.39267278f, 7, 0.37598744f, 8);
        section030.put(9, Float.valueOf(0.36511382f));
        section030.put(10, Float.valueOf(0.35643685f));
        SparseArray<Float> section040 = app.ui.ViewUtils.putNestedArray(radiusTable, 15, section030);
        DebugUtils.putFour(1.2116967f, section040, 1, 0.7324017f, 2, 0.57263654f, 3, 0.49568778f, 4);
        DebugUtils.putFour(0.44952035f, section040, 5, 0.41874257f, 6, 0.39798495f, 7, 0.38354716f, 8);
        section040.put(9, Float.valueOf(0.37218392f));
        section040.put(10, Float.valueOf(0.363496f));
        SparseArray<Float> section050 = app.ui.ViewUtils.putNestedArray(radiusTable, 20, section040);
        DebugUtils.putFour(1.2153833f, section050, 1, 0.7365825f, 2, 0.57865036f, 3, 0.4996849f, 4);
        DebugUtils.putFour(0.45562991f, section050, 5, 0.42537734f, 6, 0.40452608f, 7, 0.39023593f, 8);
        section050.put(9, Float.valueOf(0.38028523f));
        // Tables for keys 25 through 40 are created directly and stored with put instead of going
        // through putNestedArray, and their step keys stop at 9, so larger steps fall back to the
        // step 9 entry.
        radiusTable.put(25, section050);
        SparseArray<Float> section060 = new SparseArray<>();
        DebugUtils.putFour(1.2181153f, section060, 1, 0.73772115f, 2, 0.5832908f, 3, 0.50607574f, 4);
        DebugUtils.putFour(0.45974723f, section060, 5, 0.42991126f, 6, 0.412884f, 7, 0.39257127f, 8);
        section060.put(9, Float.valueOf(0.38800943f));
        radiusTable.put(30, section060);
        SparseArray<Float> section070 = new SparseArray<>();
        DebugUtils.putFour(1.2235304f, section070, 1, 0.74181885f, 2, 0.58465904f, 3, 0.512227f, 4);
        DebugUtils.putFour(0.4667347f, section070, 5, 0.43763664f, 6, 0.41953698f, 7, 0.40669075f, 8);
        section070.put(9, Float.valueOf(0.39670217f));
        radiusTable.put(35, section070);
        SparseArray<Float> section080 = new SparseArray<>();
        DebugUtils.putFour(1.2275842f, section080, 1, 0.742619f, 2, 0.59270686f, 3, 0.5153591f, 4);
        DebugUtils.putFour(0.47438645f, section080, 5, 0.4470708f, 6, 0.42755964f, 7, 0.41393566f, 8);
        section080.put(9, Float.valueOf(0.40489197f));
        radiusTable.put(40, section080);
        // Tables for keys 45 through 135 stop at step 8, or at step 7 near 90, so pivotY values
        // beyond those steps read the last entry, blended only when a next step exists.
        SparseArray<Float> section090 = new SparseArray<>();
        DebugUtils.putFour(1.2321442f, section090, 1, 0.7486537f, 2, 0.5992757f, 3, 0.52458656f, 4);
        DebugUtils.putFour(0.47977334f, section090, 5, 0.4528437f, 6, 0.43487543f, 7, 0.42366406f, 8);
        SparseArray<Float> section100 = app.ui.ViewUtils.putNestedArray(radiusTable, 45, section090);
        DebugUtils.putFour(1.2362465f, section100, 1, 0.7557533f, 2, 0.60146147f, 3, 0.5287195f, 4);
        DebugUtils.putFour(0.48507467f, section100, 5, 0.4589133f, 6, 0.44274333f, 7, 0.4314549f, 8);
        SparseArray<Float> section110 = app.ui.ViewUtils.putNestedArray(radiusTable, 50, section100);
        DebugUtils.putFour(1.2366465f, section110, 1, 0.7598409f, 2, 0.60828143f, 3, 0.53250176f, 4);
        DebugUtils.putFour(0.4905172f, section110, 5, 0.46713427f, 6, 0.44897196f, 7, 0.43807656f, 8);
        SparseArray<Float> section120 = app.ui.ViewUtils.putNestedArray(radiusTable, 55, section110);
        DebugUtils.putFour(1.2370054f, section120, 1, 0.76426935f, 2, 0.6124002f, 3, 0.54026717f, 4);
        DebugUtils.putFour(0.49825805f, section120, 5, 0.47025296f, 6, 0.45602965f, 7, 0.4440261f, 8);
        SparseArray<Float> section130 = app.ui.ViewUtils.putNestedArray(radiusTable, 60, section120);
        DebugUtils.putFour(1.2460032f, section130, 1, 0.7740356f, 2, 0.616714f, 3, 0.5450376f, 4);
        DebugUtils.putFour(0.50308263f, section130, 5, 0.47700492f, 6, 0.46237016f, 7, 0.45206237f, 8);
        SparseArray<Float> section140 = app.ui.ViewUtils.putNestedArray(radiusTable, 65, section130);
        DebugUtils.putFour(1.2474494f, section140, 1, 0.7755339f, 2, 0.618485f, 3, 0.5451618f, 4);
        DebugUtils.putFour(0.5071499f, section140, 5, 0.48189354f, 6, 0.46721932f, 7, 0.4551703f, 8);
        SparseArray<Float> section150 = app.ui.ViewUtils.putNestedArray(radiusTable, 70, section140);
        DebugUtils.putFour(1.248059f, section150, 1, 0.77658606f, 2, 0.62322485f, 3, 0.5515617f, 4);
        DebugUtils.putFour(0.5085641f, section150, 5, 0.4839228f, 6, 0.47069877f, 7, 0.457772f, 8);
        SparseArray<Float> section160 = app.ui.ViewUtils.putNestedArray(radiusTable, 75, section150);
        DebugUtils.putFour(1.2504096f, section160, 1, 0.7772587f, 2, 0.623648f, 3, 0.5535429f, 4);
        app.ui2.ViewUtils.putAll(0.5114805f, section160, 5, 0.48754096f, 6, 0.47283393f, 7);
        SparseArray<Float> section170 = app.ui.ViewUtils.putNestedArray(radiusTable, 80, section160);
        // Numbers for angle key 85; the table for key 95 just below repeats them exactly, with the
        // key 90 table in between.
        DebugUtils.putFour(1.2523971f, section170, 1, 0.7817341f, 2, 0.62651736f, 3, 0.55453646f, 4);
        app.ui2.ViewUtils.putAll(0.51297754f, section170, 5, 0.49047968f, 6, 0.47497445f, 7);
        SparseArray<Float> section180 = app.ui.ViewUtils.putNestedArray(radiusTable, 85, section170);
        // Numbers for angle key 90, reached when an angle lies in the range 85 up to 90 or 90 up
        // to 95.
        DebugUtils.putFour(1.255063f, section180, 1, 0.782525f, 2, 0.62668073f, 3, 0.5548839f, 4);
        app.ui2.ViewUtils.putAll(0.51350605f, section180, 5, 0.4913733f, 6, 0.4753356f, 7);
        SparseArray<Float> section190 = app.ui.ViewUtils.putNestedArray(radiusTable, 90, section180);
        DebugUtils.putFour(1.2523971f, section190, 1, 0.7817341f, 2, 0.62651736f, 3, 0.55453646f, 4);
        app.ui2.ViewUtils.putAll(0.51297754f, section190, 5, 0.49047968f, 6, 0.47497445f, 7);
        SparseArray<Float> section200 = app.ui.ViewUtils.putNestedArray(radiusTable, 95, section190);
        DebugUtils.putFour(1.2504096f, section200, 1, 0.7772587f, 2, 0.623648f, 3, 0.5535429f, 4);
        app.ui2.ViewUtils.putAll(0.5114805f, section200, 5, 0.48754096f, 6, 0.47283393f, 7);
        SparseArray<Float> section210 = app.ui.ViewUtils.putNestedArray(radiusTable, 100, section200);
        DebugUtils.putFour(1.248059f, section210, 1, 0.77658606f, 2, 0.62322485f, 3, 0.5515617f, 4);
        DebugUtils.putFour(0.5085641f, section210, 5, 0.4839228f, 6, 0.47069877f, 7, 0.457772f, 8);
        SparseArray<Float> section220 = app.ui.ViewUtils.putNestedArray(radiusTable, 105, section210);
        DebugUtils.putFour(1.2474494f, section220, 1, 0.7755339f, 2, 0.618485f, 3, 0.5451618f, 4);
        DebugUtils.putFour(0.5071499f, section220, 5, 0.48189354f, 6, 0.46721932f, 7, 0.4551703f, 8);
        SparseArray<Float> section230 = app.ui.ViewUtils.putNestedArray(radiusTable, 110, section220);
        DebugUtils.putFour(1.2460032f, section230, 1, 0.7740356f, 2, 0.616714f, 3, 0.5450376f, 4);
        DebugUtils.putFour(0.50308263f, section230, 5, 0.47700492f, 6, 0.46237016f, 7, 0.45206237f, 8);
        SparseArray<Float> section240 = app.ui.ViewUtils.putNestedArray(radiusTable, 115, section230);
        DebugUtils.putFour(1.2370054f, section240, 1, 0.76426935f, 2, 0.6124002f, 3, 0.54026717f, 4);
        DebugUtils.putFour(0.49825805f, section240, 5, 0.47025296f, 6, 0.45602965f, 7, 0.4440261f, 8);
        SparseArray<Float> section250 = app.ui.ViewUtils.putNestedArray(radiusTable, 120, section240);
        DebugUtils.putFour(1.2366465f, section250, 1, 0.7598409f, 2, 0.60828143f, 3, 0.53250176f, 4);
        DebugUtils.putFour(0.4905172f, section250, 5, 0.46713427f, 6, 0.44897196f, 7, 0.43807656f, 8);
        SparseArray<Float> section260 = app.ui.ViewUtils.putNestedArray(radiusTable, 125, section250);
        DebugUtils.putFour(1.2362465f, section260, 1, 0.7557533f, 2, 0.60146147f, 3, 0.5287195f, 4);
        DebugUtils.putFour(0.48507467f, section260, 5, 0.4589133f, 6, 0.44274333f, 7, 0.4314549f, 8);
        SparseArray<Float> section270 = app.ui.ViewUtils.putNestedArray(radiusTable, 130, section260);
        DebugUtils.putFour(1.2321442f, section270, 1, 0.7486537f, 2, 0.5992757f, 3, 0.52458656f, 4);
        DebugUtils.putFour(0.47977334f, section270, 5, 0.4528437f, 6, 0.43487543f, 7, 0.42366406f, 8);
        SparseArray<Float> section280 = app.ui.ViewUtils.putNestedArray(radiusTable, 135, section270);
        DebugUtils.putFour(1.2275842f, section280, 1, 0.742619f, 2, 0.59270686f, 3, 0.5153591f, 4);
        DebugUtils.putFour(0.47438645f, section280, 5, 0.4470708f, 6, 0.42755964f, 7, 0.41393566f, 8);
        section280.put(9, Float.valueOf(0.40489197f));
        radiusTable.put(140, section280);
        SparseArray<Float> section290 = new SparseArray<>();
        DebugUtils.putFour(1.2235304f, section290, 1, 0.74181885f, 2, 0.58465904f, 3, 0.512227f, 4);
        DebugUtils.putFour(0.4667347f, section290, 5, 0.43763664f, 6, 0.41953698f, 7, 0.40669075f, 8);
        section290.put(9, Float.valueOf(0.39670217f));
        radiusTable.put(145, section290);
        SparseArray<Float> section300 = new SparseArray<>();
        DebugUtils.putFour(1.2181153f, section300, 1, 0.73772115f, 2, 0.5832908f, 3, 0.50607574f, 4);
        DebugUtils.putFour(0.45974723f, section300, 5, 0.42991126f, 6, 0.412884f, 7, 0.39257127f, 8);
        section300.put(9, Float.valueOf(0.38800943f));
        radiusTable.put(150, section300);
        SparseArray<Float> section310 = new SparseArray<>();
        DebugUtils.putFour(1.2153833f, section310, 1, 0.7365825f, 2, 0.57865036f, 3, 0.4996849f, 4);
        DebugUtils.putFour(0.45562991f, section310, 5, 0.42537734f, 6, 0.40452608f, 7, 0.39023593f, 8);
        section310.put(9, Float.valueOf(0.38028523f));
        radiusTable.put(155, section310);
        SparseArray<Float> section320 = new SparseArray<>();
        DebugUtils.putFour(1.2116967f, section320, 1, 0.7324017f, 2, 0.57263654f, 3, 0.49568778f, 4);
        DebugUtils.putFour(0.44952035f, section320, 5, 0.41874257f, 6, 0.39798495f, 7, 0.38354716f, 8);
        section320.put(9, Float.valueOf(0.37218392f));
        section320.put(10, Float.valueOf(0.363496f));
        SparseArray<Float> section330 = app.ui.ViewUtils.putNestedArray(radiusTable, 160, section320);
        DebugUtils.putFour(1.2078996f, section330, 1, 0.72532743f, 2, 0.569435f, 3, 0.49149197f, 4);
        DebugUtils.putFour(0.44537196f, section330, 5, 0.4146291f, 6, 0.39267278f, 7, 0.37598744f, 8);
        section330.put(9, Float.valueOf(0.36511382f));
        section330.put(10, Float.valueOf(0.35643685f));
        SparseArray<Float> section340 = app.ui.ViewUtils.putNestedArray(radiusTable, 165, section330);
        section340.put(1, Float.valueOf(1.2050657f));
        section340.put(2, Float.valueOf(0.7227426f));
        section340.put(3, Float.valueOf(0.56678224f));
        DebugUtils.putFour(0.48573166f, section340, 4, 0.43912682f, 5, 0.4104712f, 6, 0.3879351f, 7);
        app.ui2.ViewUtils.putAll(0.3710343f, section340, 8, 0.35836878f, 9, 0.34925237f, 10);
        SparseArray<Float> section350 = app.ui.ViewUtils.putNestedArray(radiusTable, 170, section340);
        section350.put(1, Float.valueOf(1.2030014f));
        section350.put(2, Float.valueOf(0.7227426f));
        section350.put(3, Float.valueOf(0.56172407f));
        DebugUtils.putFour(0.48397115f, section350, 4, 0.4367004f, 5, 0.4057891f, 6, 0.38370997f, 7);
        app.ui2.ViewUtils.putAll(0.36559466f, section350, 8, 0.3539139f, 9, 0.3425012f, 10);
        SparseArray<Float> section360 = app.ui.ViewUtils.putNestedArray(radiusTable, 175, section350);
        // Registered under angle 180; these numbers match those for angle keys 0 and 360.
        DebugUtils.putFour(1.2000246f, section360, 1, 0.718759f, 2, 0.55837303f, 3, 0.48131853f, 4);
        DebugUtils.putFour(0.4326531f, section360, 5, 0.40209708f, 6, 0.3786942f, 7, 0.3625194f, 8);
        app.ui2.ViewUtils.putAll(0.34779775f, section360, 9, 0.3375268f, 10, 0.3295457f, 11);
        SparseArray<Float> section370 = app.ui.ViewUtils.putNestedArray(radiusTable, 180, section360);
        // From key 185 onward the numbers no longer repeat those of 175, so changing an entry on
        // one side of 180 does not change the other.
        DebugUtils.putFour(1.1975244f, section370, 1, 0.71813595f, 2, 0.558346f, 3, 0.48156646f, 4);
        DebugUtils.putFour(0.43030077f, section370, 5, 0.39837885f, 6, 0.3755786f, 7, 0.3584793f, 8);
        app.ui2.ViewUtils.putAll(0.34505665f, section370, 9, 0.3343207f, 10, 0.3244058f, 11);
        SparseArray<Float> section380 = app.ui.ViewUtils.putNestedArray(radiusTable, 185, section370);
        DebugUtils.putFour(1.2039127f, section380, 1, 0.71717256f, 2, 0.5600347f, 3, 0.47881317f, 4);
        DebugUtils.putFour(0.43013334f, section380, 5, 0.39768127f, 6, 0.37418967f, 7, 0.35619658f, 8);
        app.ui2.ViewUtils.putAll(0.34196293f, section380, 9, 0.33101648f, 10, 0.3209498f, 11);
        SparseArray<Float> section390 = app.ui.ViewUtils.putNestedArray(radiusTable, 190, section380);
        DebugUtils.putFour(1.196441f, section390, 1, 0.7210132f, 2, 0.5585106f, 3, 0.48027918f, 4);
        DebugUtils.putFour(0.43092483f, section390, 5, 0.39802256f, 6, 0.37279704f, 7, 0.35498056f, 8);
        app.ui2.ViewUtils.putAll(0.34014237f, section390, 9, 0.3282725f, 10, 0.3188617f, 11);
        SparseArray<Float> section400 = app.ui.ViewUtils.putNestedArray(radiusTable, 195, section390);
        DebugUtils.putFour(1.2024078f, section400, 1, 0.7218789f, 2, 0.5617095f, 3, 0.48054928f, 4);
        DebugUtils.putFour(0.42950702f, section400, 5, 0.3961928f, 6, 0.37178376f, 7, 0.35347736f, 8);
        app.ui2.ViewUtils.putAll(0.33923945f, section400, 9, 0.3262481f, 10, 0.316311f, 11);
        SparseArray<Float> section410 = app.ui.ViewUtils.putNestedArray(radiusTable, 200, section400);
        DebugUtils.putFour(1.2057558f, section410, 1, 0.725975f, 2, 0.5622658f, 3, 0.48041126f, 4);
        DebugUtils.putFour(0.43129903f, section410, 5, 0.39855745f, 6, 0.37279972f, 7, 0.35413852f, 8);
        // Tables for keys 205 through 220 and 320 through 335 carry step keys up to 12, the widest
        // step range in radiusTable.
        DebugUtils.putFour(0.33778003f, section410, 9, 0.32582682f, 10, 0.3155728f, 11, 0.30713f, 12);
        SparseArray<Float> section420 = app.ui.ViewUtils.putNestedArray(radiusTable, 205, section410);
        DebugUtils.putFour(1.2076714f, section420, 1, 0.72710353f, 2, 0.56691515f, 3, 0.48254687f, 4);
        DebugUtils.putFour(0.43192744f, section420, 5, 0.39818156f, 6, 0.3725319f, 7, 0.35329497f, 8);
        DebugUtils.putFour(0.33763653f, section420, 9, 0.3261959f, 10, 0.314733f, 11, 0.30401f, 12);
        SparseArray<Float> section430 = app.ui.ViewUtils.putNestedArray(radiusTable, 210, section420);
        DebugUtils.putFour(1.2097132f, section430, 1, 0.7298388f, 2, 0.56841326f, 3, 0.4869829f, 4);
        DebugUtils.putFour(0.43464342f, section430, 5, 0.39975253f, 6, 0.37336546f, 7, 0.3535754f, 8);
        DebugUtils.putFour(0.3381835f, section430, 9, 0.32586995f, 10, 0.31486586f, 11, 0.3046f, 12);
        SparseArray<Float> section440 = app.ui.ViewUtils.putNestedArray(radiusTable, 215, section430);
        // Stored with separate put calls, and registered under angle 220 below; keys 225, 315 and
        // 320 hold the same twelve numbers, so angles between those pairs of keys read a constant
        // ratio for each step.
        section440.put(1, Float.valueOf(1.216361f));
        section440.put(2, Float.valueOf(0.7322268f));
        section440.put(3, Float.valueOf(0.5681657f));
        section440.put(4, Float.valueOf(0.48814675f));
        section440.put(5, Float.valueOf(0.4366134f));
        section440.put(6, Float.valueOf(0.40091696f));
        section440.put(7, Float.valueOf(0.37656814f));
        section440.put(8, Float.valueOf(0.35510242f));
        DebugUtils.putFour(0.34036502f, section440, 9, 0.32602146f, 10, 0.3143158f, 11, 0.3052997f, 12);
        // Direct put for key 220, after which a fresh table is created for key 225 rather than one
        // returned by putNestedArray.
        radiusTable.put(220, section440);
        SparseArray<Float> section450 = new SparseArray<>();
        section450.put(1, Float.valueOf(1.216361f));
        section450.put(2, Float.valueOf(0.7322268f));
        section450.put(3, Float.valueOf(0.5681657f));
        section450.put(4, Float.valueOf(0.48814675f));
        section450.put(5, Float.valueOf(0.4366134f));
        section450.put(6, Float.valueOf(0.40091696f));
        section450.put(7, Float.valueOf(0.37656814f));
        section450.put(8, Float.valueOf(0.35510242f));
        section450.put(9, Float.valueOf(0.34036502f));
        section450.put(10, Float.valueOf(0.32602146f));
        section450.put(11, Float.valueOf(0.3143158f));
        section450.put(12, Float.valueOf(0.3052997f));
        SparseArray<Float> section460 = app.ui.ViewUtils.putNestedArray(radiusTable, 225, section450);
        DebugUtils.putFour(1.2211807f, section460, 1, 0.7404181f, 2, 0.57861984f, 3, 0.491583f, 4);
        DebugUtils.putFour(0.44016632f, section460, 5, 0.40454745f, 6, 0.3791059f, 7, 0.35814124f, 8);
        section460.put(9, Float.valueOf(0.34099406f));
        section460.put(10, Float.valueOf(0.32739744f));
        SparseArray<Float> section470 = app.ui.ViewUtils.putNestedArray(radiusTable, 230, section460);
        DebugUtils.putFour(1.2216796f, section470, 1, 0.7434546f, 2, 0.577729f, 3, 0.49614736f, 4);
        DebugUtils.putFour(0.442388f, section470, 5, 0.40655336f, 6, 0.38023397f, 7, 0.35903192f, 8);
        section470.put(9, Float.valueOf(0.3412479f));
        radiusTable.put(235, section470);
        SparseArray<Float> section480 = new SparseArray<>();
        DebugUtils.putFour(1.2306153f, section480, 1, 0.74669117f, 2, 0.5789321f, 3, 0.49796337f, 4);
        DebugUtils.putFour(0.44643196f, section480, 5, 0.40846226f, 6, 0.38289094f, 7, 0.360224f, 8);
        SparseArray<Float> section490 = app.ui.ViewUtils.putNestedArray(radiusTable, 240, section480);
        DebugUtils.putFour(1.2312857f, section490, 1, 0.7498683f, 2, 0.58285373f, 3, 0.49868366f, 4);
        DebugUtils.putFour(0.44818392f, section490, 5, 0.41219023f, 6, 0.3824907f, 7, 0.36306036f, 8);
        SparseArray<Float> section500 = app.ui.ViewUtils.putNestedArray(radiusTable, 245, section490);
        DebugUtils.putFour(1.227193f, section500, 1, 0.7540418f, 2, 0.58706254f, 3, 0.5035733f, 4);
        DebugUtils.putFour(0.4480652f, section500, 5, 0.4122108f, 6, 0.38319084f, 7, 0.40924492f, 8);
        SparseArray<Float> section510 = app.ui.ViewUtils.putNestedArray(radiusTable, 250, section500);
        DebugUtils.putFour(1.2384062f, section510, 1, 0.7510459f, 2, 0.5891352f, 3, 0.5036522f, 4);
        app.ui2.ViewUtils.putAll(0.45083126f, section510, 5, 0.412601f, 6, 0.3859218f, 7);
        SparseArray<Float> section520 = app.ui.ViewUtils.putNestedArray(radiusTable, 255, section510);
        DebugUtils.putFour(1.2445253f, section520, 1, 0.7527797f, 2, 0.58886945f, 3, 0.50328946f, 4);
        app.ui2.ViewUtils.putAll(0.45194444f, section520, 5, 0.41463676f, 6, 0.38622895f, 7);
        SparseArray<Float> section530 = app.ui.ViewUtils.putNestedArray(radiusTable, 260, section520);
        DebugUtils.putFour(1.2313989f, section530, 1, 0.75376683f, 2, 0.59040654f, 3, 0.5040592f, 4);
        app.ui2.ViewUtils.putAll(0.45225126f, section530, 5, 0.41376993f, 6, 0.3866927f, 7);
        SparseArray<Float> section540 = app.ui.ViewUtils.putNestedArray(radiusTable, 265, section530);
        // Numbers for angle key 270; the tables for keys 265 and 275 repeat each other around it.
        DebugUtils.putFour(1.2325637f, section540, 1, 0.75377554f, 2, 0.58792f, 3, 0.5034471f, 4);
        app.ui2.ViewUtils.putAll(0.4515068f, section540, 5, 0.4147968f, 6, 0.38589686f, 7);
        SparseArray<Float> section550 = app.ui.ViewUtils.putNestedArray(radiusTable, 270, section540);
        DebugUtils.putFour(1.2313989f, section550, 1, 0.75376683f, 2, 0.59040654f, 3, 0.5040592f, 4);
        app.ui2.ViewUtils.putAll(0.45225126f, section550, 5, 0.41376993f, 6, 0.3866927f, 7);
        SparseArray<Float> section560 = app.ui.ViewUtils.putNestedArray(radiusTable, 275, section550);
        DebugUtils.putFour(1.2445253f, section560, 1, 0.7527797f, 2, 0.58886945f, 3, 0.50328946f, 4);
        app.ui2.ViewUtils.putAll(0.45194444f, section560, 5, 0.41463676f, 6, 0.38622895f, 7);
        SparseArray<Float> section570 = app.ui.ViewUtils.putNestedArray(radiusTable, 280, section560);
        DebugUtils.putFour(1.2384062f, section570, 1, 0.7510459f, 2, 0.5891352f, 3, 0.5036522f, 4);
        app.ui2.ViewUtils.putAll(0.45083126f, section570, 5, 0.412601f, 6, 0.3859218f, 7);
        SparseArray<Float> section580 = app.ui.ViewUtils.putNestedArray(radiusTable, 285, section570);
        DebugUtils.putFour(1.227193f, section580, 1, 0.7540418f, 2, 0.58706254f, 3, 0.5035733f, 4);
        DebugUtils.putFour(0.4480652f, section580, 5, 0.4122108f, 6, 0.38319084f, 7, 0.40924492f, 8);
        SparseArray<Float> section590 = app.ui.ViewUtils.putNestedArray(radiusTable, 290, section580);
        DebugUtils.putFour(1.2312857f, section590, 1, 0.7498683f, 2, 0.58285373f, 3, 0.49868366f, 4);
        DebugUtils.putFour(0.44818392f, section590, 5, 0.41219023f, 6, 0.3824907f, 7, 0.36306036f, 8);
        SparseArray<Float> section600 = app.ui.ViewUtils.putNestedArray(radiusTable, 295, section590);
        DebugUtils.putFour(1.2306153f, section600, 1, 0.74669117f, 2, 0.5789321f, 3, 0.49796337f, 4);
        DebugUtils.putFour(0.44643196f, section600, 5, 0.40846226f, 6, 0.38289094f, 7, 0.360224f, 8);
        SparseArray<Float> section610 = app.ui.ViewUtils.putNestedArray(radiusTable, 300, section600);
        DebugUtils.putFour(1.2216796f, section610, 1, 0.7434546f, 2, 0.577729f, 3, 0.49614736f, 4);
        DebugUtils.putFour(0.442388f, section610, 5, 0.40655336f, 6, 0.38023397f, 7, 0.35903192f, 8);
        section610.put(9, Float.valueOf(0.3412479f));
        // Tables for keys 305, 310 and 315 are created directly and stored with put, like those
        // for 25 through 40 and 140 through 155.
        radiusTable.put(305, section610);
        SparseArray<Float> section620 = new SparseArray<>();
        DebugUtils.putFour(1.2211807f, section620, 1, 0.7404181f, 2, 0.57861984f, 3, 0.491583f, 4);
        DebugUtils.putFour(0.44016632f, section620, 5, 0.40454745f, 6, 0.3791059f, 7, 0.35814124f, 8);
        section620.put(9, Float.valueOf(0.34099406f));
        section620.put(10, Float.valueOf(0.32739744f));
        radiusTable.put(310, section620);
        SparseArray<Float> section630 = new SparseArray<>();
        section630.put(1, Float.valueOf(1.216361f));
        section630.put(2, Float.valueOf(0.7322268f));
        section630.put(3, Float.valueOf(0.5681657f));
        section630.put(4, Float.valueOf(0.48814675f));
        section630.put(5, Float.valueOf(0.4366134f));
        section630.put(6, Float.valueOf(0.40091696f));
        section630.put(7, Float.valueOf(0.37656814f));
        section630.put(8, Float.valueOf(0.35510242f));
        section630.put(9, Float.valueOf(0.34036502f));
        section630.put(10, Float.valueOf(0.32602146f));
        section630.put(11, Float.valueOf(0.3143158f));
        section630.put(12, Float.valueOf(0.3052997f));
        radiusTable.put(315, section630);
        SparseArray<Float> section640 = new SparseArray<>();
        section640.put(1, Float.valueOf(1.216361f));
        section640.put(2, Float.valueOf(0.7322268f));
        section640.put(3, Float.valueOf(0.5681657f));
        section640.put(4, Float.valueOf(0.48814675f));
        section640.put(5, Float.valueOf(0.4366134f));
        section640.put(6, Float.valueOf(0.40091696f));
        section640.put(7, Float.valueOf(0.37656814f));
        section640.put(8, Float.valueOf(0.35510242f));
        section640.put(9, Float.valueOf(0.34036502f));
        section640.put(10, Float.valueOf(0.32602146f));
        section640.put(11, Float.valueOf(0.3143158f));
        section640.put(12, Float.valueOf(0.3052997f));
        SparseArray<Float> section650 = app.ui.ViewUtils.putNestedArray(radiusTable, 320, section640);
        DebugUtils.putFour(1.2097132f, section650, 1, 0.7298388f, 2, 0.56841326f, 3, 0.4869829f, 4);
        DebugUtils.putFour(0.43464342f, section650, 5, 0.39975253f, 6, 0.37336546f, 7, 0.3535754f, 8);
        DebugUtils.putFour(0.3381835f, section650, 9, 0.32586995f, 10, 0.31486586f, 11, 0.3046f, 12);
        SparseArray<Float> section660 = app.ui.ViewUtils.putNestedArray(radiusTable, 325, section650);
        DebugUtils.putFour(1.2076714f, section660, 1, 0.72710353f, 2, 0.56691515f, 3, 0.48254687f, 4);
        DebugUtils.putFour(0.43192744f, section660, 5, 0.39818156f, 6, 0.3725319f, 7, 0.35329497f, 8);
        DebugUtils.putFour(0.33763653f, section660, 9, 0.3261959f, 10, 0.314733f, 11, 0.30401f, 12);
        SparseArray<Float> section670 = app.ui.ViewUtils.putNestedArray(radiusTable, 330, section660);
        DebugUtils.putFour(1.2057558f, section670, 1, 0.725975f, 2, 0.5622658f, 3, 0.48041126f, 4);
        DebugUtils.putFour(0.43129903f, section670, 5, 0.39855745f, 6, 0.37279972f, 7, 0.35413852f, 8);
        DebugUtils.putFour(0.33778003f, section670, 9, 0.32582682f, 10, 0.3155728f, 11, 0.30713f, 12);
        SparseArray<Float> section680 = app.ui.ViewUtils.putNestedArray(radiusTable, 335, section670);
        DebugUtils.putFour(1.2024078f, section680, 1, 0.7218789f, 2, 0.5617095f, 3, 0.48054928f, 4);
        DebugUtils.putFour(0.42950702f, section680, 5, 0.3961928f, 6, 0.37178376f, 7, 0.35347736f, 8);
        app.ui2.ViewUtils.putAll(0.33923945f, section680, 9, 0.3262481f, 10, 0.316311f, 11);
        SparseArray<Float> section690 = app.ui.ViewUtils.putNestedArray(radiusTable, 340, section680);
        DebugUtils.putFour(1.196441f, section690, 1, 0.7210132f, 2, 0.5585106f, 3, 0.48027918f, 4);
        DebugUtils.putFour(0.43092483f, section690, 5, 0.39802256f, 6, 0.37279704f, 7, 0.35498056f, 8);
        app.ui2.ViewUtils.putAll(0.34014237f, section690, 9, 0.3282725f, 10, 0.3188617f, 11);
        SparseArray<Float> section700 = app.ui.ViewUtils.putNestedArray(radiusTable, 345, section690);
        DebugUtils.putFour(1.2039127f, section700, 1, 0.71717256f, 2, 0.5600347f, 3, 0.47881317f, 4);
        DebugUtils.putFour(0.43013334f, section700, 5, 0.39768127f, 6, 0.37418967f, 7, 0.35619658f, 8);
        app.ui2.ViewUtils.putAll(0.34196293f, section700, 9, 0.33101648f, 10, 0.3209498f, 11);
        SparseArray<Float> section710 = app.ui.ViewUtils.putNestedArray(radiusTable, 350, section700);
        DebugUtils.putFour(1.1975244f, section710, 1, 0.71813595f, 2, 0.558346f, 3, 0.48156646f, 4);
        DebugUtils.putFour(0.43030077f, section710, 5, 0.39837885f, 6, 0.3755786f, 7, 0.3584793f, 8);
        app.ui2.ViewUtils.putAll(0.34505665f, section710, 9, 0.3343207f, 10, 0.3244058f, 11);
        SparseArray<Float> section720 = app.ui.ViewUtils.putNestedArray(radiusTable, 355, section710);
        DebugUtils.putFour(1.2000246f, section720, 1, 0.718759f, 2, 0.55837303f, 3, 0.48131853f, 4);
        DebugUtils.putFour(0.4326531f, section720, 5, 0.40209708f, 6, 0.3786942f, 7, 0.3625194f, 8);
        app.ui2.ViewUtils.putAll(0.34779775f, section720, 9, 0.3375268f, 10, 0.3295457f, 11);
        // Key 360 gives angles from 355 up to 360 their upper bracket in scaleRadius, mirroring
        // the closing entry of angleTable.
        radiusTable.put(360, section720);
        // Adjust every ratio by a fixed offset of 76 relative to its step distance (step * 80).
        int i = 0;
        // Runs exactly once, at class load and after every table is registered; the rewrite is not
        // idempotent, so running it again would shift each ratio a second time.
        while (i < radiusTable.size()) {
            SparseArray<Float> s = radiusTable.valueAt(i);
            for (int j = 0; j < s.size(); j++) {
                // The step key sets the distance used for its own entry, so larger steps are
                // shifted less: the subtracted amount is 76 / (step * 80).
                int c = s.keyAt(j);
                float v = s.valueAt(j).floatValue();
                float r = ((float) c) * 80.0f;
                // Works out to v - 76 / r. For step 1 and v 1.2000246, r = 80 gives (96.00197 -
                // 76) / 80, about 0.25002; for step 11 and v 0.3295457, r = 880 gives about
                // 0.2432. Keys are untouched because setValueAt replaces only the value.
                s.setValueAt(j, ((v * r) - 76.0f) / r);
            }
            i++;
        }
    }
}

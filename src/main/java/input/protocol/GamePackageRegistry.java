/*
 * Maps Android package names to small integer ids in a static map filled at class load. A set of
 * predicates then groups those ids. Callers first turn a package into an id with getPackageId,
 * then test the id. Unknown packages give 0, which none of the predicates accept. For example,
 * "com.tencent.ig" gives 3, and both isPubgGroupA and isPubgGroupB return true for it.
 */
package input.protocol;

import java.util.HashMap;

public final class GamePackageRegistry {
    /**
     * The map is raw-typed and public. getPackageId casts each value to Integer, so any entry
     * added later must store an Integer, or lookups of that key will throw ClassCastException.
     */
    public static final HashMap packageIds = new HashMap();

    static {
        // Ids are distinct but not put in numeric order; id 24 is put second. Reusing an id would
        // make two packages indistinguishable to every predicate.
        packageIds.put("com.tencent.tmgp.pubgmhd", 1);
        packageIds.put("com.tencent.tmgp.projectg", 24);
        packageIds.put("com.sofunny.Sausage", 2);
        packageIds.put("com.tencent.ig", 3);
        packageIds.put("com.tencent.iglite", 4);
        packageIds.put("com.vng.pubgmobile", 5);
        packageIds.put("com.pubg.krmobile", 6);
        packageIds.put("com.rekoo.pubgm", 7);
        packageIds.put("com.activision.callofduty.shooter", 8);
        packageIds.put("com.tencent.tmgp.cod", 9);
        packageIds.put("com.tencent.tmgp.sgame", 10);
        packageIds.put("com.riotgames.league.wildrift", 11);
        packageIds.put("com.riotgames.league.wildrifttw", 12);

        packageIds.put("com.tencent.lolm", 13);

        packageIds.put("com.pubg.newstate", 14);

        packageIds.put("com.excean.splay", 15);
        packageIds.put("com.excean.gspace", 16);
        packageIds.put("com.ea.gp.apexlegendsmobilefps", 17);
        packageIds.put("com.levelinfinite.apexlegendsmobile", 18);
        packageIds.put("com.garena.game.kgsam", 19);
        packageIds.put("com.garena.game.kgvn", 20);
        packageIds.put("com.garena.game.kgid", 21);
        packageIds.put("com.garena.game.kgtw", 22);
        packageIds.put("com.garena.game.kgth", 23);

        // This key is a literal string, not a real package name. It is found only when
        // getPackageId is given exactly this text.
        packageIds.put("MOUSE_GAME_PACKAGE_NAME", 25);
        packageIds.put("com.tencent.mf.uam", 26);
        packageIds.put("com.tencent.tmgp.gnyx", 27);
    }

    /* ---------- Mapping helpers ---------- */

    public static int getPackageId(String pkg) {
        // HashMap allows a null key, so getPackageId(null) finds no entry and returns 0 instead of
        // throwing.
        Integer id = (Integer) packageIds.get(pkg);
        return id != null ? id.intValue() : 0;
    }

    /* ---------- Group predicates ---------- */

    public static boolean isApexLegends(int id) {
        return id == 17 || id == 18;
    }

    public static boolean isPubgGroupA(int id) {
        return id == 3 || id == 4 || id == 6 || id == 7 || id == 5;
    }

    public static boolean isPubgGroupB(int id) {
        // Group B is group A plus ids 1 and 24. Any id accepted by isPubgGroupA is therefore
        // accepted here too.
        return id == 1  || id == 24 || id == 3 || id == 4
                || id == 6 || id == 7 || id == 5;
    }

    public static boolean isLolGroup(int id) {
        // Covers ids 10 to 13 and 19 to 23.
        return id == 10 || id == 11 || id == 12 || id == 13
                || id == 19 || id == 20 || id == 21 || id == 22
                || id == 23;
    }

    public static boolean isCodGroup(int id) {
        return id == 9 || id == 8;
    }

    public static boolean isNewStateGroup(int id) {
        return id == 14;
    }
}

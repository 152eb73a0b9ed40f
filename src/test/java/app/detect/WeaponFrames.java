package app.detect;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;
import android.graphics.Rect;

import com.ixvivel.input.api.WeaponConfig;

import java.nio.ByteBuffer;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowLooper;

/**
 * A game's weapon resource for the detection tests (one bag, two weapon slots of eight hash rows,
 * no hash known yet) and screen frames holding its weapon or a sight in those slots.
 */
public final class WeaponFrames {
    public static final int WIDTH = 400;
    public static final int HEIGHT = 200;
    public static final int WEAPON_ID = 7;
    public static final String WEAPON_NAME = "Demo Rifle";
    /** The sight switcher (V9), which always shows a sight here. */
    public static final Rect SWITCHER = new Rect(300, 130, 380, 170);

    /** Where hash row r (0 sight ... 7 weapon) of weapon slot s is on the screen. */
    public static Rect slotRect(int slot, int row) {
        int left = 10 + row * 45;
        int top = 10 + slot * 60;
        return new Rect(left, top, left + 40, top + 40);
    }

    public static WeaponConfig config() {
        WeaponConfig.BagInfo bag = new WeaponConfig.BagInfo();
        bag.title = row(new Rect(10, 130, 50, 170));
        bag.first = slot(0);
        bag.second = slot(1);
        WeaponConfig.WeaponInfo weapon = new WeaponConfig.WeaponInfo();
        weapon.id = WEAPON_ID;
        weapon.name = WEAPON_NAME;
        WeaponConfig config = new WeaponConfig();
        config.bags = new WeaponConfig.BagInfo[]{bag};
        config.weapons = new WeaponConfig.WeaponInfo[]{weapon};
        config.phones = new WeaponConfig.PhoneInfo[0];
        Rect v1 = slotRect(0, 7);
        Rect v2 = slotRect(1, 7);
        config.detectParam = new String[]{"V1=" + v1.left + "," + v1.top + "," + v1.right + "," + v1.bottom,
                "V2=" + v2.left + "," + v2.top + "," + v2.right + "," + v2.bottom,
                "V9=" + SWITCHER.left + "," + SWITCHER.top + "," + SWITCHER.right + "," + SWITCHER.bottom};
        return config;
    }

    private static WeaponConfig.HashInfo[] slot(int slot) {
        WeaponConfig.HashInfo[] rows = new WeaponConfig.HashInfo[8];
        for (int r = 0; r < rows.length; r++) {
            rows[r] = row(slotRect(slot, r));
        }
        return rows;
    }

    private static WeaponConfig.HashInfo row(Rect position) {
        WeaponConfig.HashInfo info = new WeaponConfig.HashInfo();
        info.position = position;
        info.hash = new String[]{"", "", "", "", "", "", ""};
        return info;
    }

    /** A gray screen; the weapon (a checker) in row 7 and a sight (stripes) in row 0 of the given slots, -1 for none. */
    public static int[] frame(int weaponSlot, int sightSlot) {
        int[] pixels = new int[WIDTH * HEIGHT];
        java.util.Arrays.fill(pixels, 0xff808080);
        for (int s = 0; s < 2; s++) {
            paint(pixels, s == weaponSlot ? slotRect(s, 7) : null, true);
            paint(pixels, s == sightSlot ? slotRect(s, 0) : null, false);
        }
        // the switcher's sight: black bars between white edges
        for (int y = SWITCHER.top; y < SWITCHER.bottom; y++) {
            for (int x = SWITCHER.left; x < SWITCHER.right; x++) {
                boolean bar = x > SWITCHER.left + 8 && x < SWITCHER.right - 8 && (x / 8) % 2 == 1;
                pixels[y * WIDTH + x] = bar ? 0xff000000 : 0xffffffff;
            }
        }
        return pixels;
    }

    /** A gray screen with the weapon (a checker, 40 x 40) at the given rect, away from its slots. */
    public static int[] frameWithWeaponAt(Rect rect) {
        int[] pixels = frame(-1, -1);
        paint(pixels, rect, true);
        return pixels;
    }

    private static void paint(int[] pixels, Rect rect, boolean checker) {
        for (int y = 0; rect != null && y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                boolean white = checker ? (x < 20) != (y < 20) : (x / 8) % 2 == 0;
                pixels[(rect.top + y) * WIDTH + rect.left + x] = white ? 0xffffffff : 0xff000000;
            }
        }
    }

    public static Bitmap bitmap(int[] pixels) {
        return Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    }

    /** The newest broadcast of an action that passes the check, waited for up to 60 s. */
    public static Intent await(Application app, String action, java.util.function.Predicate<Intent> check) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (("com.ixvivel.input.api.action." + action).equals(sent.get(i).getAction()) && check.test(sent.get(i))) {
                    return sent.get(i);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action);
    }

    /** An RGBA_8888 capture frame: red in the first redColumns columns, black elsewhere, or given pixels. */
    public static final class Frame extends Image {
        final int width;
        final int height;
        final ByteBuffer buffer;

        public Frame(int width, int height, int redColumns) {
            this(columns(width, height, redColumns), width, height);
        }

        public Frame(int[] argb, int width, int height) {
            this.width = width;
            this.height = height;
            this.buffer = ByteBuffer.allocate(width * height * 4);
            for (int color : argb) {
                buffer.put((byte) Color.red(color)).put((byte) Color.green(color))
                        .put((byte) Color.blue(color)).put((byte) 255);
            }
        }

        private static int[] columns(int width, int height, int redColumns) {
            int[] argb = new int[width * height];
            for (int i = 0; i < argb.length; i++) {
                argb[i] = i % width < redColumns ? Color.RED : Color.BLACK;
            }
            return argb;
        }

        @Override public int getFormat() { return 1; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return width * 4; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }
}

package app.weapon;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Size;

import com.ixvivel.input.api.WeaponConfig;
import com.ixvivel.input.server.ApiServer;

import app.detect.BagDetector;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The server's weapon / sight / figure / bag detector. It holds the configuration the app sends
 * (packet 15 and its neighbours) under lock, answers the touch-time questions the server asks
 * (is this touch on the sight driver, the alternative sight regions, a figure button), and its
 * thread runs a detection pass whenever it is marked dirty while scanning. The status it finds
 * goes back through its broadcaster, the server.
 */
public final class WeaponDetector extends Thread {
    /** One joystick direction tap: where, which pointer, down (0) or up (1). */
    public static final class TapEvent {
        public final float posX;
        public final float posY;
        public final int pointerId;
        public final int action;

        public TapEvent(float posX, float posY, int pointerId, int action) {
            this.posX = posX;
            this.posY = posY;
            this.pointerId = pointerId;
            this.action = action;
        }
    }

    public final ApiServer broadcaster;
    public final Object lock = new Object();

    public boolean scanning = false;
    public boolean detectionEnabled = false;
    /** Packet 54: a calibration window of the app is open. */
    public boolean paused = false;
    public boolean dirtyFlag = false;
    public boolean hitTestRequested = false;
    public boolean capturing = false;
    public int frameInterval = 100;
    public int waitFrames = -1;
    public int forcedIndex = -1;
    public boolean forcedSlot = false;
    public int activeSlot = -1;
    public int detectorState = 0;
    public String autoGrabPackage = "";
    public Size screenSize = null;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int screenRotation = 0;

    public Rect[] sightRects = new Rect[0];
    public WeaponConfig.DriverInfo driverInfo = null;
    public boolean hasDriver = false;
    public Rect driverRegion = null;
    public boolean switcherEnabled = false;
    public Rect switcherRegion = null;
    public Object switcherCache = null;
    public boolean figureEnabled = false;
    public Rect figureRegionA = null;
    public Rect figureRegionB = null;
    public boolean altRegionEnabled = false;
    public Rect[] bagRects = new Rect[0];
    public boolean bagSelectorEnabled = false;
    public WeaponConfig.BagInfo[] bagInfos = null;
    public int selectedBagKey = -1;
    public int selectedBag = 0;
    public float matchThreshold = 0.8f;
    public float tolerance = 0.1f;
    public float minScore = 0.5f;
    public boolean forceCapture = false;
    public int adjustLevel = 0;
    public boolean anchorEnabled = false;
    public boolean paddingEnabled = false;
    public Rect pointerRect = null;
    public Rect offsetRect = null;
    public Rect extraRect = null;
    public boolean bagCountEnabled = false;
    public WeaponConfig.WeaponInfo[] weaponInfos = null;
    public int[][] rgbTable = null;
    public boolean sleepEnabled = false;
    public Rect waitRegion = null;
    public boolean stopStrategy = false;
    public boolean sightRefresh = false;
    public final PointF lastTouch = new PointF(-1.0f, -1.0f);
    public long passes = 0L;
    /** Screen frames; takeFrame fills it from the screen capture when empty. */
    public final LinkedBlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
    public int reportedStatus = -1;
    public Rect reportedRect = new Rect();

    public WeaponDetector(ApiServer broadcaster) {
        super("WeaponDetector");
        this.broadcaster = broadcaster;
        setDaemon(true);
    }

    public void markDirty() {
        synchronized (lock) {
            dirtyFlag = true;
            lock.notifyAll();
        }
    }

    /** Keeps a region inside the screen (a null region or unknown screen is left alone). */
    public void clampRect(Rect rect) {
        if (rect == null || screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        rect.intersect(0, 0, screenWidth, screenHeight);
    }

    public boolean hitTestAltRegion(float x, float y) {
        Rect[] rects = sightRects;
        if (rects == null) {
            return false;
        }
        for (Rect rect : rects) {
            if (rect != null && rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    /** Whether (x, y) is on the button of figure 1 (squat) or 2 (prone). */
    public boolean detectFigure(int figure, float x, float y) {
        synchronized (lock) {
            if (!figureEnabled) {
                return false;
            }
            Rect region = figure == 1 ? figureRegionA : figure == 2 ? figureRegionB : null;
            return region != null && region.contains((int) x, (int) y);
        }
    }

    /** A touch (0 down, 1 up) the server injected; a down on the screen asks for a new pass. */
    public void handleTouch(int action, float x, float y) {
        synchronized (lock) {
            lastTouch.set(x, y);
            if (action == 0) {
                dirtyFlag = true;
                lock.notifyAll();
            }
        }
    }

    public void bagSelect(int key, int bag) {
        synchronized (lock) {
            selectedBagKey = key;
            selectedBag = bag;
        }
        markDirty();
    }

    public void setWaitFrames(int frames) {
        synchronized (lock) {
            waitFrames = frames;
        }
    }

    public void setAutoGrabPackage(String packageName) {
        synchronized (lock) {
            autoGrabPackage = packageName;
        }
    }

    public void setScreenSize(int width, int height, int rotation) {
        synchronized (lock) {
            screenWidth = width;
            screenHeight = height;
            screenRotation = rotation;
        }
        markDirty();
    }

    /**
     * The tap of a joystick direction key (codes 11..14): at the key's point (group 0), x and y
     * swapped when the screen flag is set.
     */
    public TapEvent buildTapEvent(int code, int action, boolean swap) {
        PointF point = broadcaster.keyPoints.get(code);
        if (point == null) {
            Rect region = broadcaster.getJoyStickRegion();
            point = region != null ? new PointF(region.exactCenterX(), region.exactCenterY()) : new PointF();
        }
        return swap ? new TapEvent(point.y, point.x, code, action) : new TapEvent(point.x, point.y, code, action);
    }

    public void refreshSight() {
        synchronized (lock) {
            sightRefresh = true;
        }
        markDirty();
    }

    public void resetState() {
        synchronized (lock) {
            detectorState = 0;
            forcedIndex = -1;
            activeSlot = -1;
        }
        markDirty();
    }

    public void startCapture() {
        synchronized (lock) {
            capturing = true;
        }
        markDirty();
    }

    public void stopCapture() {
        synchronized (lock) {
            capturing = false;
            // the -1 broadcast below is what the app last heard: the next frame reports what it shows
            reportedStatus = -1;
        }
        broadcaster.setDetectorStatus(-1);
    }

    /** The server's weapons folder, which WEAPON_RES_PATH_CHANGED tells the app. */
    public static File getWeaponResDir() {
        return Logger.getInstance().dir;
    }

    /** The next frame: one put in frames, else a screen capture ("screencap -p") while capturing. */
    public Bitmap takeFrame() {
        Bitmap frame = frames.poll();
        if (frame == null && capturing) {
            File file = new File(Logger.getInstance().dir, "detect.png");
            broadcaster.shellBridge.runCommand("screencap -p " + file.getPath());
            frame = BagDetector.decode(file);
            file.delete();
        }
        return frame;
    }

    /**
     * One frame through the detectors: the weapon slots of the selected bag (where packet 15's slot
     * rects put them, BagDetector.placeSlots) are read by their
     * hashes (the accessory calibration's texts, the weapon, the detector status with the weapon's
     * rect), and the sight in the first sight region while the sight driver is on. A hit test
     * reports the status again and sends the bag title's hash (BAG_TITLE).
     */
    public void processFrame(Bitmap frame, boolean hitTest) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        WeaponConfig.BagInfo bag;
        WeaponConfig.WeaponInfo[] weapons;
        Rect sightRegion;
        boolean driver;
        Rect switcher;
        Rect[] slotRects;
        synchronized (lock) {
            bag = BagDetector.pickBag(bagInfos, selectedBag);
            slotRects = bagRects;
            weapons = weaponInfos;
            sightRegion = sightRects.length > 0 ? sightRects[0] : null;
            driver = hasDriver;
            switcher = paused && switcherRegion != null ? new Rect(switcherRegion) : null;
        }
        if (switcher != null && switcher.intersect(0, 0, width, height)) {
            // a calibration window is open (packet 54): the switcher's capture goes where the app's
            // SightCalibrateView reads it, in the server's weapons folder, as the in-app engine saves it
            BagDetector.saveSwitcher(pixels, width, switcher, new File(getWeaponResDir(), "weapons/"
                    + broadcaster.getTopAppPackage() + "/" + Math.min(screenSize.getWidth(), screenSize.getHeight())
                    + "x" + Math.max(screenSize.getWidth(), screenSize.getHeight())));
        }
        if (driver && sightRegion != null) {
            Rect sight = detectSight(pixels, width, height, sightRegion);
            broadcaster.setSightStatus(sight != null ? 1 : 0, sight != null ? sight : new Rect());
        }
        if (bag == null) {
            return;
        }
        bag.adjust(width);
        bag = BagDetector.placeSlots(bag, slotRects);
        String[] texts = BagDetector.readBag(pixels, width, height, bag, (int) ((1.0f - matchThreshold) * 64));
        broadcaster.setAccessoryInfo(texts[0], texts[1], texts[2]);
        int[] weapon = BagDetector.findWeapon(texts[0], weapons);
        Rect rect = weapon == null ? new Rect()
                : new Rect((weapon[0] == 0 ? bag.first : bag.second)[BagDetector.ITEM_ROWS[5]].position);
        int status = weapon == null ? -2 : 1;
        if (hitTest || status != reportedStatus || !rect.equals(reportedRect)) {
            reportedStatus = status;
            reportedRect = rect;
            synchronized (broadcaster) {
                broadcaster.detectorStatus = status;
            }
            broadcaster.sendBroadcast("com.ixvivel.input.api.action.DETECTOR_STATUS_CHANGED", status, rect.flattenToString());
        }
        broadcaster.setWeapon(weapon == null ? -1 : weapon[1], weapon == null ? -1 : weapon[0], rect);
        if (hitTest && bag.title != null) {
            broadcaster.sendBroadcast("com.ixvivel.input.api.action.BAG_TITLE", 0L,
                    BagDetector.regionHash(pixels, width, height, bag.title.position));
        }
    }

    /** The sight in a region of the frame, by the default detector, in screen coordinates. */
    public static Rect detectSight(int[] pixels, int width, int height, Rect region) {
        Rect area = new Rect(region);
        if (!area.intersect(0, 0, width, height)) {
            return null;
        }
        int[] crop = BagDetector.crop(pixels, width, area);
        app.detect.ReticleDetector detector = BagDetector.createDetector(0);
        Rect sight = detector.detectSight(crop, area.width(), area.height(), detector.getMatchScore(), false);
        if (sight != null) {
            sight.offset(area.left, area.top);
        }
        return sight;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            boolean hitTest;
            synchronized (lock) {
                while (!dirtyFlag) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                dirtyFlag = false;
                if (!scanning) {
                    continue;
                }
                passes++;
                hitTest = hitTestRequested;
                hitTestRequested = false;
                sightRefresh = false;
                if (!hasDriver) {
                    broadcaster.setSightStatus(-1, new Rect());
                }
            }
            Bitmap frame = takeFrame();
            if (frame != null) {
                processFrame(frame, hitTest);
            } else if (hitTest) {
                // a hit test waits for a frame
                synchronized (lock) {
                    hitTestRequested = true;
                }
            }
            if (capturing) {
                markDirty();
            }
            SystemClock.sleep(Math.max(1, frameInterval));
        }
    }
}

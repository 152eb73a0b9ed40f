/*
 * Keeps one of several unrelated roles in the two untyped fields context and delegate, and the
 * constructor that built an instance decides which role it plays. The EditText constructor pairs
 * the view with an EmojiEditHelper. loadAttributes reads the view back from context, and
 * setEmojiEnabled and onCreateInputConnection read the helper back from delegate. The Context
 * constructor points delegate at a shared BleClient for connect, and the no-argument constructor
 * makes two parallel lists that populatePrefixTable fills through addPrefixRange. A method called
 * on an instance whose fields hold other types fails on its cast with ClassCastException.
 */
package app.ble.connect;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.appcompat.R;
import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

import emoji.EmojiEditHelper;
import emoji.EmojiInputWrapper;
import emoji.EmojiKeyWrapper;
import emoji.EmojiWatcher;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothHelper{
    public static BluetoothHelper instance;
    /**
     * Holds the EmojiEditHelper, the shared BleClient, the SurfaceTexture or the list of country
     * strings, depending on the constructor, and stays null after the SurfaceHolder constructor.
     */
    public Object delegate;
    /**
     * Holds the EditText, the SurfaceHolder, the list of prefix ranges, or the Application after
     * init; the SurfaceTexture and Context constructors leave it null.
     */
    public Object context;

    /**
     * Прочитать атрибуты разметки и включить или выключить обработку эмодзи
     */
    public final void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        // Attributes are resolved against the EditText's own context, so context must still hold
        // the view given to the EditText constructor.
        Context context = ((EditText) this.context).getContext();
        TypedArray a = context.obtainStyledAttributes(attrs,
                                                      R.styleable.AppCompatTextView, defStyleAttr, 0);
        // Defaults to enabled when the attribute is absent, so only an explicit false turns
        // processing off.
        var emojiReactive = true;
        try {
            // attribute 14: whether emoji processing is enabled
            if(a.hasValue(14)){
                emojiReactive =
                        a.getBoolean(14, true);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading throws, and the flag is
            // applied only after that.
            a.recycle();
        }
        setEmojiEnabled(emojiReactive);
    }

    /**
     * Sets whether emoji processing is enabled on this EditText.
     *
     * @param enabled true to enable, false to disable.
     */
    public final void setEmojiEnabled(boolean enabled) {
        EmojiEditHelper emojiReactive = (EmojiEditHelper) delegate;
        EmojiWatcher textWatcher = emojiReactive.helper.watcher;
        // Nothing happens when the flag already matches, so repeated calls neither unregister the
        // listener nor reprocess the text.
        if(textWatcher.enabled != enabled) {
            // A pending init listener is removed from EmojiCompat on either transition, before the
            // flag changes.
            if(textWatcher.initListener != null) {
                EmojiCompat emojiReactive2 =
                        EmojiCompat.get();
                EmojiWatcher.InitListener initCallback =
                        textWatcher.initListener;
                Preconditions.checkNotNull(initCallback, "initCallback cannot be null");
                emojiReactive2.unregisterInitCallback(initCallback);
            }

            textWatcher.enabled = enabled;
            // Only enabling reprocesses the text, passing the watched EditText and EmojiCompat's
            // current load state; disabling just clears the flag.
            if(enabled) {
                int metadataLoadStrategy =
                        EmojiCompat.get()
                                .getLoadState();
                EmojiWatcher.processOnEnable(textWatcher.editText,
                                metadataLoadStrategy);
            }
        }
    }

    /**
     * Проверить поддержку BLE и сохранить приложение
     * @param app - приложение
     * @throws BleException - если приложение не задано или BLE не поддерживается
     */
    public final synchronized void init(Application app) throws BleException {
        // The null check runs before anything is stored, so a null app leaves context unchanged.
        if(app == null){
            throw new BleException("Application is null");
        }
        // context is replaced before the feature check, so it keeps the Application even when the
        // BLE check throws.
        this.context = app;
        if(!app.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            throw new BleException("This device doesn't support BLE");
        }
        BluetoothManager manager = (BluetoothManager)((Context)context).getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public final InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        EmojiEditHelper emojiReactive = (EmojiEditHelper) delegate;
        // A null connection comes back as null without wrapping.
        if(inputConnection == null) {
            return null;
        }
        EmojiEditHelper.Internal editHelper = emojiReactive.helper;
        // An already wrapped connection is returned as is, so repeated calls never nest wrappers.
        if(inputConnection instanceof EmojiInputWrapper) {
            return inputConnection;
        }
        // The wrapper gets the helper's EditText together with the original connection and editor
        // info.
        return new EmojiInputWrapper(editHelper.editText, inputConnection, editorInfo);
    }

    public final KeyListener wrapKeyListener(KeyListener keyListener) {
        // Number key listeners pass through unwrapped, as do listeners that are already wrapped,
        // so wrapping twice changes nothing.
        if(keyListener instanceof NumberKeyListener) {
            return keyListener;
        }
        if(keyListener instanceof EmojiKeyWrapper) {
            return keyListener;
        }
        // null fails both instanceof tests above and is returned as null here.
        if(keyListener == null) {
            return null;
        }
        return new EmojiKeyWrapper(keyListener);
    }

    public final synchronized void populatePrefixTable() {
        // The table is filled only while the range list is empty, so a second call adds no
        // duplicates; synchronized keeps two threads from both seeing it empty.
        if(!((List) context).isEmpty()) {
            return;
        }

        // numeric prefix ranges and the country codes they map to
        addPrefixRange("US/CA", 0, 19);
        // A single number is stored as a one-element array and a pair as a two-element start and
        // end array, so readers must handle both lengths.
        addPrefixRange("US", 30, 39);
        addPrefixRange("US/CA", 60, 139);
        addPrefixRange("FR", 300, 379);
        addPrefixRange("BG", 380);
        addPrefixRange("SI", 383);
        addPrefixRange("HR", 385);
        addPrefixRange("BA", 387);
        addPrefixRange("DE", 400, 440);
        addPrefixRange("JP", 450, 459);
        addPrefixRange("RU", 460, 469);
        addPrefixRange("TW", 471);
        addPrefixRange("EE", 474);
        addPrefixRange("LV", 475);
        addPrefixRange("AZ", 476);
        addPrefixRange("LT", 477);
        addPrefixRange("UZ", 478);
        addPrefixRange("LK", 479);
        addPrefixRange("PH", 480);
        addPrefixRange("BY", 481);
        addPrefixRange("UA", 482);
        addPrefixRange("MD", 484);
        addPrefixRange("AM", 485);
        addPrefixRange("GE", 486);
        addPrefixRange("KZ", 487);
        addPrefixRange("HK", 489);
        // JP gets a second entry here, so one country can sit at several indexes.
        addPrefixRange("JP", 490, 499);
        addPrefixRange("GB", 500, 509);
        addPrefixRange("GR", 520);
        addPrefixRange("LB", 528);
        addPrefixRange("CY", 529);
        addPrefixRange("MK", 531);
        addPrefixRange("MT", 535);
        addPrefixRange("IE", 539);
        addPrefixRange("BE/LU", 540, 549);
        addPrefixRange("PT", 560);
        addPrefixRange("IS", 569);
        addPrefixRange("DK", 570, 579);
        addPrefixRange("PL", 590);
        addPrefixRange("RO", 594);
        addPrefixRange("HU", 599);
        addPrefixRange("ZA", 600, 601);
        addPrefixRange("GH", 603);
        addPrefixRange("BH", 608);
        addPrefixRange("MU", 609);
        addPrefixRange("MA", 611);
        addPrefixRange("DZ", 613);
        addPrefixRange("KE", 616);
        addPrefixRange("CI", 618);
        addPrefixRange("TN", 619);
        addPrefixRange("SY", 621);
        addPrefixRange("EG", 622);
        addPrefixRange("LY", 624);
        addPrefixRange("JO", 625);
        addPrefixRange("IR", 626);
        addPrefixRange("KW", 627);
        addPrefixRange("SA", 628);
        addPrefixRange("AE", 629);
        addPrefixRange("FI", 640, 649);
        addPrefixRange("CN", 690, 695);
        addPrefixRange("NO", 700, 709);
        addPrefixRange("IL", 729);
        addPrefixRange("SE", 730, 739);
        addPrefixRange("GT", 740);
        addPrefixRange("SV", 741);
        addPrefixRange("HN", 742);
        addPrefixRange("NI", 743);
        addPrefixRange("CR", 744);
        addPrefixRange("PA", 745);
        addPrefixRange("DO", 746);
        addPrefixRange("MX", 750);
        addPrefixRange("CA", 754, 755);
        addPrefixRange("VE", 759);
        addPrefixRange("CH", 760, 769);
        addPrefixRange("CO", 770);
        addPrefixRange("UY", 773);
        addPrefixRange("PE", 775);
        addPrefixRange("BO", 777);
        addPrefixRange("AR", 779);
        addPrefixRange("CL", 780);
        addPrefixRange("PY", 784);
        addPrefixRange("PE", 785);
        addPrefixRange("EC", 786);
        addPrefixRange("BR", 789, 790);
        addPrefixRange("IT", 800, 839);
        addPrefixRange("ES", 840, 849);
        addPrefixRange("CU", 850);
        addPrefixRange("SK", 858);
        addPrefixRange("CZ", 859);
        addPrefixRange("YU", 860);
        addPrefixRange("MN", 865);
        addPrefixRange("KP", 867);
        addPrefixRange("TR", 868, 869);
        addPrefixRange("NL", 870, 879);
        addPrefixRange("KR", 880);
        addPrefixRange("TH", 885);
        addPrefixRange("SG", 888);
        addPrefixRange("IN", 890);
        addPrefixRange("VN", 893);
        addPrefixRange("PK", 896);
        addPrefixRange("ID", 899);
        addPrefixRange("AT", 900, 919);
        addPrefixRange("AU", 930, 939);
        // AZ also appears earlier as a single value, giving it two entries of different lengths.
        addPrefixRange("AZ", 940, 949);
        addPrefixRange("MY", 955);
        addPrefixRange("MO", 958);
    }

    /**
     * Appends the varargs array itself to the range list and the country to the country list, so
     * entry i of one pairs with entry i of the other; both lists must come from the no-argument
     * constructor.
     */
    public final void addPrefixRange(String country, int... range) {
        ((List) context).add(range);
        ((List) delegate).add(country);
    }

    /**
     * Stores the holder in context and leaves delegate null; a null holder is rejected before any
     * field is set.
     */
    public BluetoothHelper(SurfaceHolder surfaceHolder) {
        if(surfaceHolder == null) {
            throw new IllegalArgumentException("surfaceHolder may not be null");
        } else {
            context = surfaceHolder;
            return;
        }
    }

    /**
     * Stores the texture in delegate and leaves context null.
     */
    public BluetoothHelper(SurfaceTexture surfaceTexture) {
        if(surfaceTexture == null) {
            throw new IllegalArgumentException("surfaceTexture may not be null");
        }
        this.delegate = surfaceTexture;
    }

    /**
     * Forwards to the BleClient held in delegate under this helper's lock, so connect calls
     * through one helper run one at a time.
     */
    public final synchronized void connect(String address) throws BleException {
        ((BleClient)delegate).connect(address);
    }

    /**
     * Creates the empty parallel lists that populatePrefixTable and addPrefixRange cast context
     * and delegate back to.
     */
    public BluetoothHelper() {
        this.context = new ArrayList<int[]>();
        this.delegate = new ArrayList<String>();
    }

    /**
     * Keeps the view in context for loadAttributes and a new EmojiEditHelper for it in delegate.
     */
    public BluetoothHelper(EditText editText) {
        this.context = editText;
        this.delegate = new EmojiEditHelper(editText);
    }

    /**
     * Creates the shared BleClient when it is found null and checks again under the BleClient
     * class lock, so racing threads construct one client; the parameter shadows the field, so
     * this.context stays null.
     */
    public BluetoothHelper(Context context) {
        if (BleClient.instance == null) {
            synchronized (BleClient.class) {
                if (BleClient.instance == null) {
                    BleClient.instance = new BleClient(context);
                }
            }
        }
        this.delegate = BleClient.instance;
    }
}

package app.floatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import input.protocol.GamePackageRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * 标定主界面
 */

public final class SightCalibrateView extends LinearLayout {

    public final WindowManager windowManager;
    public final Context context;
    public final ImageView sightImage;
    public final ListView sightList;
    public final File sightDir;
    public int sightValue;
    public WindowManager.LayoutParams params;
    public final Point screenSize = new Point();
    public Bitmap sightBitmap;
    
    public SightCalibrateView(final Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_detect_adjust, this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getSize(screenSize);
        }

        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
        sightDir = new File(weaponDetectorClient.getBaseDir(), "weapons/" + weaponDetectorClient.weaponCode + "/" + deviceInfo.screenWidth + "x" + deviceInfo.screenHeight);

        sightImage = findViewById(R.id.sightSwitcher);
        sightBitmap = null;
        // Reload the current sight capture every 500 ms while attached, guarded by the shared file lock
        sightImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                FileInputStream fileInputStream = null;
                FileOutputStream lockStream = null;
                FileLock lock = null;
                try {
                    lockStream = new FileOutputStream(new File(sightDir, "lock"));
                    FileLock lock1 = lockStream.getChannel().lock();
                    lock = lock1;
                    fileInputStream = new FileInputStream(new File(sightDir, "st.png"));
                    sightBitmap = BitmapFactory.decodeStream(fileInputStream);
                    sightImage.setImageBitmap(sightBitmap);
                } catch (Exception e) {
                } finally {
                    if (lock != null) {
                        try {
                            lock.release();
                        } catch (Exception e) {
                        }
                    }
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (lockStream != null) {
                        try {
                            lockStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (isAttachedToWindow())
                    sightImage.postDelayed(this, 500);
            }
        }, 500);

        sightList = findViewById(R.id.sights);
        sightList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        refreshSights();

        String currentName = GameConfig.getInstance().currentName;
        final int mode = GameConfig.getInstance().mode;
        sightValue = DbManager.getInstance().sightSwitcherDetectorFactor(currentName);
        if ((sightValue <= 0 && GamePackageRegistry.isPubgGroupB(mode)))
            sightValue = 25;

        if (sightValue < 15 || sightValue > 35)
            sightValue = 25;

        final TextView value = (TextView) findViewById(R.id.value);
        value.setText(String.valueOf(sightValue));
        findViewById(R.id.btn_minus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sightValue--;
                if (sightValue < 15)
                    sightValue = 15;

                value.setText(String.valueOf(sightValue));
                DbManager.getInstance().setSightSwitcherDetectorFactor(sightValue, currentName);
                WeaponDetectorClient.getInstance().requestRefresh(true);
            }
        });
        findViewById(R.id.btn_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sightValue++;
                if (sightValue > 35)
                    sightValue = 35;


                value.setText(String.valueOf(sightValue));
                DbManager.getInstance().setSightSwitcherDetectorFactor(sightValue, currentName);
                WeaponDetectorClient.getInstance().requestRefresh(true);
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sightBitmap == null || sightList.getCheckedItemPosition() < 0)
                    return;

                int width = sightBitmap.getWidth();
                int height = sightBitmap.getHeight();
                int[] pixels = new int[width * height];
                sightBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // Make opaque black pixels at both ends of each row transparent
                for (int t = 0; t < height; t++) {
                    for (int l = 0; l < width; l++) {
                        int i = t * width + l;
                        if (pixels[i] == 0xff000000) {
                            pixels[i] = 0;
                        } else {
                            break;
                        }
                    }
                    for (int l = width - 1; l >= 0; l--) {
                        int i = t * width + l;
                        if (pixels[i] == 0xff000000) {
                            pixels[i] = 0;
                        } else {
                            break;
                        }
                    }
                }

                // Find the bounds of the non-transparent area to crop to
                int top = -1;
                for (int i = 0; i < height; i++) {
                    boolean found = false;
                    for (int j = 0; j < width; j++) {
                        if (pixels[i * width + j] != 0) {
                            top = i;
                            found = true;
                            break;
                        }
                    }

                    if (found)
                        break;
                }

                int bottom = -1;
                for (int i = height - 1; i >= 0; i--) {
                    boolean found = false;
                    for (int j = 0; j < width; j++) {
                        if (pixels[i * width + j] != 0) {
                            bottom = i;
                            found = true;
                            break;
                        }
                    }

                    if (found)
                        break;
                }
                int left = -1;
                for (int i = 0; i < width; i++) {
                    boolean found = false;
                    for (int j = 0; j < height; j++) {
                        if (pixels[j * width + i] != 0) {
                            left = i;
                            found = true;
                            break;
                        }
                    }

                    if (found)
                        break;
                }

                int right = -1;
                for (int i = width - 1; i >= 0; i--) {
                    boolean found = false;
                    for (int j = 0; j < height; j++) {
                        if (pixels[j * width + i] != 0) {
                            right = i;
                            found = true;
                            break;
                        }
                    }

                    if (found)
                        break;
                }

                if (top < 0)
                    return;

                Bitmap bitmap = Bitmap.createBitmap(pixels, top * width + left, width, right - left + 1, bottom - top + 1, Bitmap.Config.ARGB_8888);

                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(new File(sightDir, "ss" + sightList.getCheckedItemPosition() + ".pngx"));
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
                        throw new IOException("compress failed");
                    fileOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap.recycle();
                    return;
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                bitmap.recycle();
                refreshSights();
                DeviceInfo.getInstance().reloadWeapon();
                OverlayManager.miniInfoView().showToast(SightCalibrateView.this.context, context.getString(R.string.save_success), true);
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new ResetListener(this, currentName, mode, value));
        findViewById(R.id.btn_close).setOnClickListener(new CloseListener());
    }

    public float downX, downY;
    public float viewX, viewY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long downTime = System.currentTimeMillis();
                downX = rawX;
                downY = rawY;
                viewX = params.x;
                viewY = params.y;

                break;
            case MotionEvent.ACTION_MOVE:
                params.x = (int) (viewX + rawX - downX);
                if (params.x < 0) {
                    params.x = 0;
                    downX = viewX + rawX - params.x;
                } else if (params.x > screenSize.x - getWidth()) {
                    params.x = screenSize.x - getWidth();
                    downX = viewX + rawX - params.x;
                }
                params.y = (int) (viewY + rawY - downY);
                if (params.y < 0) {
                    params.y = 0;
                    downY = viewY + rawY - params.y;
                } else if (params.y > screenSize.y - getHeight()) {
                    params.y = screenSize.y - getHeight();
                    downY = viewY + rawY - params.y;
                }
                windowManager.updateViewLayout(this, params);
                break;
            case MotionEvent.ACTION_UP:
                float xMove = downX - rawX;
                float yMove = downY - rawY;
                double move = Math.sqrt(yMove * yMove + xMove * xMove);
                if (move <= ViewConfiguration.get(context).getScaledTouchSlop()) {
                    long upTime = System.currentTimeMillis();
                }
                break;
        }
        return true;
    }

    public final void refreshSights() {
        Context context = this.context;
        String[] items = new String[9];
        items[0] = context.getString(R.string.calibrate_sight_0) + (new File(sightDir, "ss0.pngx").exists() ? "*" : "");
        items[1] = context.getString(R.string.calibrate_sight_1) + (new File(sightDir, "ss1.pngx").exists() ? "*" : "");
        items[2] = context.getString(R.string.calibrate_sight_2) + (new File(sightDir, "ss2.pngx").exists() ? "*" : "");
        items[3] = context.getString(R.string.calibrate_sight_3) + (new File(sightDir, "ss3.pngx").exists() ? "*" : "");
        items[4] = context.getString(R.string.calibrate_sight_4) + (new File(sightDir, "ss4.pngx").exists() ? "*" : "");
        items[5] = context.getString(R.string.calibrate_sight_5) + (new File(sightDir, "ss5.pngx").exists() ? "*" : "");
        items[6] = context.getString(R.string.calibrate_sight_6) + (new File(sightDir, "ss6.pngx").exists() ? "*" : "");
        items[7] = context.getString(R.string.calibrate_sight_7) + (new File(sightDir, "ss7.pngx").exists() ? "*" : "");
        items[8] = context.getString(R.string.calibrate_sight_7_1) + (new File(sightDir, "ss8.pngx").exists() ? "*" : "");
        
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.assist_setup_list_item, items);
        sightList.setAdapter(adapter);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeviceInfo.getInstance().enableDetectAdjust(true);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DeviceInfo.getInstance().enableDetectAdjust(false);
    }

}

/*
 * Guides the user to turn on Android developer options before moving on to the USB-debugging
 * guide. The button reads Settings.Global.DEVELOPMENT_SETTINGS_ENABLED on each click. When the
 * setting is on, it opens GuideUsbActivity, passing along the wireless flag, and finishes this
 * page. When it is off, the button opens system settings, first showing an overlay guide on most
 * brands. onResume reads the same setting to switch the button label and status text, so coming
 * back from settings updates the page. The instruction text and image are chosen once in onCreate,
 * from the language and a chain of brand checks.
 */
package com.ixvivel.game.device;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.Device;

import app.floatview.OverlayManager;

public class GuideDevActivity extends BaseActivity
{
    /**
     * Set in onCreate and read in onResume, which always follows it.
     */
    public TextView statusText;
    public Button openButton;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_dev);

        setupHomeButton();
        setTitle(R.string.go_to_dev_page);

        setNavigationClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        statusText = (TextView) findViewById(R.id.tv_open_dev_notice_statusbar);
        TextView guideTextView = (TextView) findViewById(R.id.tv_open_dev_notice);
        ImageView imageView = (ImageView) findViewById(R.id.iv_notice);

        openButton = (Button) findViewById(R.id.btn_open);
        openButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Read on each click rather than cached, because the user may have changed it in
                // settings. A missing key defaults to 0 and counts as off.
                boolean open = Settings.Global.getInt(getContentResolver(),
                        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0;
                if (open)
                {
                    Intent intent = new Intent(GuideDevActivity.this, GuideUsbActivity.class);
                    // Passes on the wireless flag this page was started with, defaulting to false.
                    intent.putExtra("wireless",
                            getIntent().getBooleanExtra("wireless", false));
                    startActivity(intent);
                    finish();
                }
                else
                {
                    // Two brand checks skip the overlay guide; those phones only get the settings
                    // screen.
                    if (!Device.isOppo() && !Device.isRealme())
                    {
                        OverlayManager.miniInfoView().showGuide(getApplicationContext(),
                                getResources().getString(R.string.go_to_dev_page),
                                getIntent().getBooleanExtra("wireless", false));
                    }
                    // Opens the top-level settings screen.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            }
        });

        // Compares the configuration locale's language with endsWith("zh"), which matches "zh"
        // itself. That branch uses images without the _en suffix, and every other language uses
        // the _en images. The text resources are the same in both chains. The first matching check
        // wins, and the final else gives the generic text and image.
        if (getResources().getConfiguration().locale.getLanguage().endsWith("zh"))
        {
            if (Device.isHuawei())
            {
                guideTextView.setText(R.string.open_dev_page_notice_huawei);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_huawei);
            }
            else if (Device.isXiaomi())
            {
                guideTextView.setText(R.string.open_dev_page_notice_miui);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_xiaomi);
            }
            else if (Device.isBlackShark())
            {
                guideTextView.setText(R.string.open_dev_page_notice_blackshark);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_blackshark);
            }
            else if ("meizu".equalsIgnoreCase(Build.BRAND))
            {
                // Build.BRAND comparisons ignore case. This case appears only in the first chain,
                // so in other languages these phones fall through to the generic guide.
                guideTextView.setText(R.string.open_dev_page_notice_meizu);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_meizu);
            }
            else if (Device.isVivo())
            {
                // The sub-check here changes only the text; both variants share one image.
                if (Device.isVivoIqoo())
                {
                    guideTextView.setText(R.string.open_dev_page_notice_vivo_iqoo);
                }
                else
                {
                    guideTextView.setText(R.string.open_dev_page_notice_vivo);
                }
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_vivo);
            }
            else if ("samsung".equalsIgnoreCase(Build.BRAND))
            {
                guideTextView.setText(R.string.open_dev_page_notice_samsung);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_samsung);
            }
            else if ("lge".equalsIgnoreCase(Build.BRAND))
            {
                guideTextView.setText(R.string.open_dev_page_notice_lg);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_lg);
            }
            else if ("OnePlus".equalsIgnoreCase(Build.BRAND))
            {
                guideTextView.setText(R.string.open_dev_page_notice_oneplus);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_oneplus);
            }
            else if (Device.isOppo() || Device.isRealme())
            {
                guideTextView.setText(R.string.open_dev_page_notice_oppo);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_oppo);
            }
            else
            {
                guideTextView.setText(R.string.open_dev_page_notice);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev);
            }
        }
        else
        {
            // Same brand order as the first chain, minus the one Build.BRAND case noted there.
            if (Device.isHuawei())
            {
                guideTextView.setText(R.string.open_dev_page_notice_huawei);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_huawei_en);
            }
            else if (Device.isXiaomi())
            {
                guideTextView.setText(R.string.open_dev_page_notice_miui);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_xiaomi_en);
            }
            else if (Device.isBlackShark())
            {
                guideTextView.setText(R.string.open_dev_page_notice_blackshark);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_blackshark_en);
            }
            else if (Device.isVivo())
            {
                if (Device.isVivoIqoo())
                {
                    guideTextView.setText(R.string.open_dev_page_notice_vivo_iqoo);
                }
                else
                {
                    guideTextView.setText(R.string.open_dev_page_notice_vivo);
                }
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_vivo_en);
            }
            else if ("samsung".equalsIgnoreCase(Build.BRAND))
            {
                guideTextView.setText(R.string.open_dev_page_notice_samsung);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_samsung_en);
            }
            else if ("lge".equalsIgnoreCase(Build.BRAND))
            {
                guideTextView.setText(R.string.open_dev_page_notice_lg);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_lg_en);
            }
            else if ("OnePlus".equalsIgnoreCase(Build.BRAND))
            {
                guideTextView.setText(R.string.open_dev_page_notice_oneplus);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_oneplus_en);
            }
            else if (Device.isOppo() || Device.isRealme())
            {
                guideTextView.setText(R.string.open_dev_page_notice_oppo);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_oppo_en);
            }
            else
            {
                guideTextView.setText(R.string.open_dev_page_notice);
                imageView.setImageResource(R.drawable.device_active_guide_open_dev_en);
            }
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        boolean open = Settings.Global.getInt(getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0;
        // Coming back from settings lands here, so the button label and the status line follow the
        // current setting.
        if (open)
        {
            openButton.setText(R.string.next_step);
            statusText.setVisibility(View.GONE);
        }
        else
        {
            openButton.setText(R.string.go_to_open_usb_debug);
            statusText.setVisibility(View.VISIBLE);
        }

        // Refreshes the overlay on every resume, whether the setting is on or off.
        OverlayManager.miniInfoView().refreshState();
    }
}

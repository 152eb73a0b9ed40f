/*
 * Hosts a two-step guide in one fragment container: step 1 shows UsbDebugGuideFragment and step 2
 * shows ActivationGuideFragment. Steps change through showStep, which is triggered by broadcasts
 * carrying step1 or step2 and by back navigation. Back navigation returns from step 2 to step 1
 * before leaving the activity. currentStep is the shared state read by both the toolbar navigation
 * and the back key.
 */
package com.ixvivel.game.device;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;

public class GuideUsbActivity extends BaseActivity
{
    public static final int zeroCode = 0;

    public Fragment currentFragment = null;
    /**
     * Starts at 1 and is updated only by showStep.
     */
    public int currentStep = 1;

    /**
     * Any step other than 1 or 2 returns before the title, step or fragment changes. Each call
     * creates a new fragment, even when the requested step is already showing.
     */
    public final void showStep(int step)
    {
        int title = 0;
        switch (step)
        {
            case 1:
            {
                title = R.string.open_usb_debug;
                currentFragment = new UsbDebugGuideFragment();
                break;
            }

            case 2:
            {
                title = R.string.device_active;
                currentFragment = new ActivationGuideFragment();
                break;
            }

            default:
                return;
        }

        setTitle(title);
        currentStep = step;

        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.myfragment, currentFragment);
        fragmentTransaction.show(currentFragment);
        // commitAllowingStateLoss lets a broadcast that arrives after state is saved still swap
        // the fragment; the swap may then be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public final BroadcastReceiver stepReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action == null)
            {
                return;
            }

            switch (action)
            {
                case "com.ixvivel.game.device.usb.action":
                {
                    // Other step values, or a missing extra, are ignored.
                    String step = intent.getStringExtra("step");
                    if ("step1".equals(step))
                    {
                        showStep(1);
                    }
                    else if ("step2".equals(step))
                    {
                        showStep(2);
                    }
                    break;
                }

                default:
                {
                    break;
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_usb);

        setupHomeButton();
        setTitle(R.string.open_usb_debug);

        setNavigationClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (currentStep == 2)
                {
                    showStep(1);
                }
                else
                {
                    onBackPressed();
                }
            }
        });

        // After recreation, the fragment manager already holds the restored fragment, so a new one
        // is added only on first creation. A plain commit works here because onCreate runs before
        // state is saved.
        currentFragment = getFragmentManager().findFragmentById(R.id.myfragment);
        if (currentFragment == null)
        {
            currentFragment = new UsbDebugGuideFragment();
            android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.myfragment, currentFragment);
            fragmentTransaction.show(currentFragment);
            fragmentTransaction.commit();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivel.game.device.usb.action");
        registerReceiver(stepReceiver, filter);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(stepReceiver);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // At step 2, back is consumed and returns to step 1; at step 1, it falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && currentStep == 2)
        {
            showStep(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

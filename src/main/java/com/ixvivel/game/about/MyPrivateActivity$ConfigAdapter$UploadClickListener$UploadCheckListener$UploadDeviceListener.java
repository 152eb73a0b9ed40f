package com.ixvivel.game.about;

import android.content.DialogInterface;

import com.ixvivel.game.util.Device;

import java.util.ArrayList;
import java.util.List;

    /**
     * Confirms a locked upload by binding it to the address of the first device entry. The caller
     * only builds this listener for a list of exactly one; an empty list would make get(0) throw.
     */
    public final class MyPrivateActivity$ConfigAdapter$UploadClickListener$UploadCheckListener$UploadDeviceListener
            implements DialogInterface.OnClickListener {
        public final MyPrivateActivity$ConfigAdapter$UploadClickListener$UploadCheckListener checkListener;
        public final List devices;
        public MyPrivateActivity$ConfigAdapter$UploadClickListener$UploadCheckListener$UploadDeviceListener(
                MyPrivateActivity$ConfigAdapter$UploadClickListener$UploadCheckListener checkListener,
                ArrayList list
        ) { this.checkListener = checkListener; devices = list; }
        @Override public void onClick(DialogInterface d, int i) {
            MyPrivateActivity.uploadConfig(
                    checkListener.clickListener.adapter.activity,
                    checkListener.clickListener.configItem,
                    ((Device.DeviceEntry)devices.get(0)).getAddress()
            );
        }
    }

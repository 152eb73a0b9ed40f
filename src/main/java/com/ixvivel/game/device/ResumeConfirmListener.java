/*
 * Starts the firmware download when the user confirms the mobile-data warning, using the Dfu
 * instance and the activity's device address held by the given DownloadButtonListener.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class ResumeConfirmListener implements DialogInterface.OnClickListener
{
    public final DownloadButtonListener buttonListener;

    public ResumeConfirmListener(DownloadButtonListener buttonListener)
    {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        buttonListener.dfu.startDownload(buttonListener.activity.activity, buttonListener.activity.deviceAddress);
    }
}

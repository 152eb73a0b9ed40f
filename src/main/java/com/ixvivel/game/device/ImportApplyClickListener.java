/*
 * Runs when the user confirms applying an imported intensity. It shows the shared progress dialog,
 * serializes the intensity with Gson, announces an IMPORT_INTENSITY command carrying the
 * uncompressed size, then queues the GZIP-compressed payload behind a 4-byte length prefix on the
 * PC connection. An ImportResultCallback is installed as the connection's listener so completion
 * is reported back. The import dialog held by the click listener is dismissed at the end.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import com.miracletek.game.R;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.PcConnection;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class ImportApplyClickListener implements DialogInterface.OnClickListener {

    public final IntensityImportClickListener clickListener;
    public final Spinner spinner;

    public ImportApplyClickListener(IntensityImportClickListener importClickListener, Spinner spinner) {
        this.clickListener = importClickListener;
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.clickListener.holder.configEditor.progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.clickListener.holder.configEditor.fragment.context);
            this.clickListener.holder.configEditor.progressDialog = builder.create();
        }
        LayoutInflater inflater = LayoutInflater.from(this.clickListener.holder.configEditor.fragment.context);
        View progressView = inflater.inflate(R.layout.custom_progress_dialog_view_white, null);
        this.clickListener.holder.configEditor.progressDialog.setView(progressView, 0, 0, 0, 0);
        this.clickListener.holder.configEditor.progressDialog.setCanceledOnTouchOutside(false);
        this.clickListener.holder.configEditor.progressDialog.show();
        int position = this.spinner.getSelectedItemPosition();
        String adjustment;
        // Position 0 sends the whole intensity; a later position sends only the entry at position
        // minus one, so position 2 sends data[1] alone. The array is swapped in briefly and
        // restored after serialization so the held intensity keeps all its entries.
        if (position > 0) {
            WeaponDetectorClient.Intensity.Data[] tmp = this.clickListener.intensity.data;
            this.clickListener.intensity.data = new WeaponDetectorClient.Intensity.Data[1];
            this.clickListener.intensity.data[0] = tmp[position - 1];
            adjustment = new com.google.gson.Gson().toJson(this.clickListener.intensity);
            this.clickListener.intensity.data = tmp;
        }
        else {
            adjustment = new com.google.gson.Gson().toJson(this.clickListener.intensity);
        }
        DeviceSettingsFragment deviceSettingsFragment = this.clickListener.holder.configEditor.fragment;
        PcConnection pcConnection = deviceSettingsFragment.connection;

        pcConnection.listener = new ImportResultCallback(this);

        int intensityBytesCount = 0;
        byte[] intensityBytesCompress = null;
        // getBytes uses the platform default charset; the size field sent next counts these
        // uncompressed bytes, not the compressed payload.
        byte[] intensityBytes = adjustment.getBytes();
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", "IMPORT_INTENSITY");
            object.put("size", intensityBytes.length);
            pcConnection.sendString(object.toString());
        }
        catch (Exception e) {
        }
        ByteArrayOutputStream bytesOutput;
        GZIPOutputStream gzip;
        boolean debug = AppHelper.debugEnabled;
        intensityBytesCount = intensityBytes.length;
        try {
            // The buffer size is only an initial capacity; the GZIP stream must be closed before
            // toByteArray so its trailer is written into the buffer.
            bytesOutput = new ByteArrayOutputStream(intensityBytesCount);
            gzip = new GZIPOutputStream(bytesOutput);
            gzip.write(intensityBytes);
            gzip.close();
            intensityBytesCompress = bytesOutput.toByteArray();
            bytesOutput.close();
        }
        catch (Exception e) {
        }
        // If compression threw, no payload is queued, though the command may already have been
        // sent.
        if (intensityBytesCompress != null) {

            //
            // Wrap data with 4 bytes for total size
            //

            int totalSize = 4 + intensityBytesCompress.length;
            // The prefix counts its own 4 bytes plus the compressed bytes and is stored low byte
            // first; 300 compressed bytes give a total of 304 = 0x130, stored as 0x30, 0x01, 0x00,
            // 0x00.
            byte[] sizeData = new byte[4];

            sizeData[0] = (byte)(totalSize & 0xff);
            sizeData[1] = (byte)((totalSize >> 8) & 0xff);
            sizeData[2] = (byte)((totalSize >> 16) & 0xff);
            sizeData[3] = (byte)((totalSize >> 24) & 0xff);

            // Prefix and payload are appended in this order, so the length comes before the data.
            pcConnection.appendSendBuffer(sizeData);
            pcConnection.appendSendBuffer(intensityBytesCompress);
        }
        // The import dialog closes right away; the progress dialog stays until
        // ApplySuccessRunnable dismisses it.
        this.clickListener.holder.dialog.dismiss();
    }
}

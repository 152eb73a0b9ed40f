/*
 * Handles the choice made in a share-type dialog for a single config. Item 0 builds a text message
 * from the form's name, author and description plus a "c" share link, and offers copy or share
 * buttons. Any other item encodes the same link as an 800 by 800 QR bitmap and offers save or
 * share buttons. The form fields and the activity are reached through source.owner.
 */
package com.ixvivel.game.about;

import com.ixvivel.game.util.ApiUrls;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.miracletek.game.R;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import app.settings.CopyClickListener;
import app.settings.SaveQrToastClick;
import app.settings.ShareClickListener;
import app.settings.ShareQrClick;
import app.ui.ToastHelper;

public final class ShareDialogListener implements DialogInterface.OnClickListener {

	public final String shareCode;
	public final ShareFormClick source;

	public ShareDialogListener(final ShareFormClick source, final String shareCode) {

		this.source = source;
		this.shareCode = shareCode;
	}

	@Override
	public void onClick(final DialogInterface param, final int index) {

		// Index 0 means text; every other index is treated as QR.
		if (index == 0x00000000) {
			// The fourth format argument is a fixed "-", placed between the description and the
			// link.
			final String message = source.owner.activity.getString(
					R.string.config_share_data, source.owner.nameInput.getText().toString(),
					source.owner.authorInput.getText().toString(),
					source.owner.descriptionInput.getText().toString(), "-", ApiUrls.buildShareLink("c", shareCode));
			final AlertDialog shareTextDialog = new AlertDialog.Builder(
					source.owner.activity
			).setTitle(
					R.string.config_share
			).setMessage(
					message
			).setNegativeButton(
					android.R.string.copy, new CopyClickListener(
							source.owner.activity, message, source.owner.activity
					)
			).setPositiveButton(
					R.string.config_share_s, new ShareClickListener(source.owner.activity, message)
			).setNeutralButton(
					R.string.cancel, null
			).setCancelable(false).create();
			shareTextDialog.show();
		} else {
			// A generation error is shown and no dialog opens.
			Bitmap bitmap = null;
			try {
				bitmap = new BarcodeEncoder().encodeBitmap(ApiUrls.buildShareLink("c", shareCode), BarcodeFormat.QR_CODE, 800, 800);
			} catch (Exception e) {
				ToastHelper.makeToast(source.owner.activity, String.valueOf(e), true).show();
				return;
			}
			// The same activity serves as the context and as the second argument of both QR button
			// listeners.
			final MyPrivateActivity context = source.owner.activity;
			final AlertDialog shareQrDialog = new AlertDialog.Builder(context).setTitle(
					R.string.config_share
			).setNegativeButton(R.string.save, new SaveQrToastClick(context, bitmap, context
			)).setPositiveButton(R.string.config_share_s, new ShareQrClick(
					context, bitmap, context
			)).setNeutralButton(
					R.string.cancel, null
			).setCancelable(false).create();
			// The QR image view is attached only when the dialog has a window; otherwise the
			// dialog shows without the image.
			if (shareQrDialog.getWindow() != null) {
				final View view = LayoutInflater.from(context).inflate(R.layout.share_qrcode, null);
				shareQrDialog.setView(view, 0, 0, 0, 0);
				((ImageView) view.findViewById(R.id.qrcode)).setImageBitmap(bitmap);
			}
			shareQrDialog.show();
		}
	}
}

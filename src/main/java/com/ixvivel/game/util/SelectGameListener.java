/*
 * Handles a tap on an item of a game-list dialog: the package at the tapped index goes to the
 * shared GameConfig and is applied to all devices, then a short toast confirms the choice.
 */
package com.ixvivel.game.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

import java.util.ArrayList;
import java.util.List;

import app.ui.ToastHelper;

public final class SelectGameListener implements DialogInterface.OnClickListener {
   public final String gameName;
   public final List gameList;
   public final Context context;

   public SelectGameListener(FragmentActivity activity, String s, ArrayList arrayList) {
      this.gameName = s;
      this.gameList = arrayList;
      this.context = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      GameConfig gameConfig = GameConfig.getInstance();
      // address takes the name passed at construction, not the list entry; which must be a valid
      // index into the list or get throws.
      gameConfig.address = this.gameName;
      gameConfig.autoGrabGame((String) this.gameList.get(which));
      gameConfig.applyToAllDevices(this.context, (String) this.gameList.get(which));
      ToastHelper.makeToast(this.context, this.context.getResources().getString(R.string.selected_targeted_game), false).show();
   }
}

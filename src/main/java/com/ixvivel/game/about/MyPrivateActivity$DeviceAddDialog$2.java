package com.ixvivel.game.about;

import android.view.View;

    public final class MyPrivateActivity$DeviceAddDialog$2 implements View.OnClickListener {
        // Intentionally does nothing
        @Override public void onClick(View v) {}
    }

package com.ixvivel.game.device;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miracletek.game.R;

import app.floatview.OverlayManager;

/**
 * Step 2 of GuideUsbActivity: activation. Shows whether the input server is activated and opens
 * the activation guide overlay, where the pairing code and port are entered.
 */
public final class ActivationGuideFragment extends Fragment {
    public TextView stateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_activation_fragment, container, false);
        stateView = view.findViewById(R.id.tv_activation_state);
        Button startButton = view.findViewById(R.id.btn_start_activation);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getActivity();
                OverlayManager.getInstance().showGuide(context, getResources().getString(R.string.device_active), true);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        stateView.setText(DeviceInfo.getInstance().isActivated() ? R.string.device_active_guide_done : R.string.device_active_guide_steps);
    }
}

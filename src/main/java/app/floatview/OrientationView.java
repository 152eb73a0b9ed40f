/*
 * A view that records the screen orientation when it is created. When a configuration change
 * reports a different orientation, it asks OverlayManager and DeviceInfo to update the overlay.
 */
package app.floatview;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.ixvivel.game.device.DeviceInfo;

public class OrientationView extends View {

   /**
    * Captured once and never updated, so every later change is compared against the orientation at
    * creation.
    */
   public final int orientation = getResources().getConfiguration().orientation;

   @Override
   public final void onConfigurationChanged(Configuration configuration) 
   {
	   super.onConfigurationChanged(configuration);
       if (configuration.orientation != orientation) 
       {
		   OverlayManager.getInstance().onOrientationChanged();
		   DeviceInfo.getInstance().updateOverlay();
       }
   }
   
   public OrientationView(Context context) 
   {
	   super(context);
   }
}

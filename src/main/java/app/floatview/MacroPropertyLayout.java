/*
 * Builds a floating panel that edits one ShapeItem in place: two sliders with plus and minus
 * buttons set width and height in thousandths, a checkbox toggles index, and two linked lists pick
 * a type (stored in flags) and then an option (stored in group or sortOrder), while the content
 * area swaps in a settings view for that choice. Every control writes straight into macro as it
 * changes; OK copies macro onto the items that share its version. OK and cancel both remove the
 * panel through OverlayManager. The field selectedType is shared by both adapters, getList2Style,
 * setList2Style and updateContent, so it must be current before any of them runs.
 */
package app.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;

public final class MacroPropertyLayout extends RelativeLayout {

    public final Context context;
	public final RelativeLayout contentLayout;
	public final TypeAdapter typeAdapter;
	public final OptionAdapter optionAdapter;
	/**
	 * Edited in place by every control, so its fields already hold the changes before OK or cancel
	 * is pressed.
	 */
	public final ShapeItem macro;
	/**
	 * Null when the device state has no page template; macro then comes from the item template,
	 * and OK searches deviceState.items instead of this group's items.
	 */
	public final SettingsGroup macroGroup;
	public final DeviceState gameData;
    public final ArrayList<String> typeItems = new ArrayList<>(); // entries of the first list
    public final ArrayList<String> styleItems = new ArrayList<>(); // entries of the second list, depending on the type
    public final SeekBar seekBar1, seekBar2;
    public final TextView value1Text, value2Text;
    public int selectedType = 0; // type: 0 - touch; 1 - slide
    /**
     * Taken from the inflated panel's layout params, so these are the sizes declared in the
     * layout, not measured sizes.
     */
    public final int viewWidth, viewHeight;
	
    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }
	  
	/**
	 * Order matters here: macro is resolved before the controls read it, the type list and its
	 * options are filled before the adapters bind, and contentLayout is found before updateContent
	 * uses it.
	 */
	public MacroPropertyLayout(Context context) 
	{
        super(context);
        this.context = context;
		gameData = DeviceState.getInstance();
		macroGroup = gameData.deviceState.pageTemplate;
		LayoutInflater.from(context).inflate(R.layout.floatview_property_key_macro_sub, this);
		final View panelLayout = findViewById(R.id.property_window_layout);
        viewWidth = panelLayout.getLayoutParams().width;
		viewHeight = panelLayout.getLayoutParams().height;
		// Prefer the group's selected item; with no group, fall back to the item template.
		macro = macroGroup == null ? gameData.deviceState.itemTemplate : macroGroup.selectedItem;
		
        value1Text = (TextView) findViewById(R.id.macro_value_1);
        final Button minusButton1 = (Button) findViewById(R.id.macro_btn_minus_1);
        final Button plusButton1 = (Button) findViewById(R.id.macro_btn_plus_1);
        // A stored width outside 0..4000 is replaced by 4000, not by the nearest bound, so -5 also
        // becomes 4000.
        if (macro.width < 0 || macro.width > 4000) macro.width = 4000; 
        // Width is shown in thousandths: 1500 is displayed as 1.5.
        value1Text.setText(String.valueOf(macro.width / 1000.0f));
        seekBar1 = (SeekBar) findViewById(R.id.macro_seekbar_1);
        seekBar1.setMax(4000);
        seekBar1.setProgress(macro.width);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) 
            {

            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) 
            {

            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
            {
            	// The raw progress is stored, and only the label is rounded: 1237 stores 1237 but
            	// shows 1.23.
            	macro.width = progress;
            	// shown value is rounded down to steps of 10
            	progress = progress / 10;
            	progress = progress * 10;
            	value1Text.setText(String.valueOf(progress / 1000.0f));
 
            }
        });
        
        minusButton1.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
			public final void onClick(View v) 
			{
				// Steps down by 10 and stops at 0, so 5 becomes 0. The field is also assigned here
				// because the seek bar listener only writes it when the progress actually changes.
				int newValue = macro.width-10;
				if(newValue < 0) newValue = 0;
				seekBar1.setProgress(newValue);
				value1Text.setText(String.valueOf(newValue / 1000.0f));
				macro.width = newValue;
			}
		});
        
        plusButton1.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
			public final void onClick(View v) 
			{
				// Steps up by 10 and stops at the maximum, so 3995 becomes 4000.
				int newValue = macro.width+10;
				if(newValue > 4000) newValue = 4000;
				seekBar1.setProgress(newValue);
				value1Text.setText(String.valueOf(newValue / 1000.0f));
				macro.width = newValue;
			}
		});

        value2Text = (TextView) findViewById(R.id.macro_value_2);
        final Button minusButton2 = (Button) findViewById(R.id.macro_btn_minus_2);
        final Button plusButton2 = (Button) findViewById(R.id.macro_btn_plus_2);
        // Height follows the same rules as width, but with a maximum of 9000: an out-of-range
        // value such as 9500 becomes 9000.
        if (macro.height < 0 || macro.height > 9000) macro.height = 9000; 
        value2Text.setText(String.valueOf(macro.height / 1000.0f));
        seekBar2 = (SeekBar) findViewById(R.id.macro_seekbar_2);
        seekBar2.setMax(9000);
        seekBar2.setProgress(macro.height);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) 
            {
            	
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) 
            {
            	
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
            {
            	macro.height = progress;
            	// shown value is rounded down to steps of 10
            	progress = progress / 10;
            	progress = progress * 10;
            	value2Text.setText(String.valueOf(progress / 1000.0f));
            }
        });

        minusButton2.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
			public final void onClick(View v) 
			{
				// Same 10-step decrement as width, stopping at 0.
				int newValue = macro.height-10;
				if(newValue < 0) newValue = 0;
				seekBar2.setProgress(newValue);
				value2Text.setText(String.valueOf(newValue / 1000.0f));
				macro.height = newValue;
			}
		});
        
        plusButton2.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
			public final void onClick(View v) 
			{
				// Same 10-step increment as width, stopping at 9000.
				int newValue = macro.height+10;
				if(newValue > 9000) newValue = 9000;
				seekBar2.setProgress(newValue);
				value2Text.setText(String.valueOf(newValue / 1000.0f));
				macro.height = newValue;
			}
		});
        
        final Button checkboxButton = (Button) findViewById(R.id.checkbox_not_repeatable);
        findViewById(R.id.ll_not_repeatable).setOnClickListener(new View.OnClickListener() 
        {
        	@Override
			public final void onClick(View v) 
			{
				// Toggles index between 0 and 1; any non-zero value counts as checked, so a tap
				// clears it to 0.
				if(macro.index == 0)
				{
					macro.index = 1;
					checkboxButton.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
				}
				else
				{
					macro.index = 0;
					checkboxButton.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));					
				}
			}
		});
        
        // The initial checkbox image mirrors index: 0 shows unchecked, anything else shows
        // checked.
        if(macro.index == 0 )
        {
        	checkboxButton.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
        } 
		else
		{
        	checkboxButton.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
		}

        // The starting type comes from macro.flags; the options for this type are filled before
        // the adapters exist, so their first bind sees the right list.
        selectedType = macro.flags;
        
		// The order here fixes the positions, touch at 0 and slide at 1, which are the values
		// stored in flags and tested by updateContent.
		typeItems.add(context.getResources().getString(R.string.property_setting_touch)); 
		typeItems.add(context.getResources().getString(R.string.property_setting_slide));
		updateStyleItems(selectedType);

        ((TextView) panelLayout.findViewById(R.id.tv_title)).setText(DeviceKeys.getKeyLabel(null, gameData.deviceState.title) + context.getResources().getString(R.string.property_setting_key) + "-" + macro.version + context.getResources().getString(R.string.property_setting));
        ((TextView) panelLayout.findViewById(R.id.tv_cancel)).setOnClickListener(new OnClickListener() 
        {
            @Override
            public final void onClick(View v) 
            {
            	// Cancel only closes the panel, so values the controls already wrote into macro
            	// stay in place.
            	OverlayManager manager = OverlayManager.getInstance();
            	if(manager.macroPropertyView != null)
            	{
            		manager.removeView(manager.macroPropertyView);
            		manager.macroPropertyView = null;
            	}
            }
        });
        
		((TextView) panelLayout.findViewById(R.id.tv_ok)).setOnClickListener(new OnClickListener() 
        {
            @Override
            public final void onClick(View v) 
            {
            	// write the edited copy back to the matching items
               	if(macroGroup != null)
            	{
            		// Every non-null item whose version equals macro.version receives macro's
            		// values, including macro itself if it is in the list. Non-null items need a
            		// non-null version for the comparison.
            		for(int i = 0 ; i < macroGroup.items.size(); ++i)
            		{
            			ShapeItem item = macroGroup.items.get(i);
            			if(item != null && item.version.equals(macro.version))
            			{
            				item.copyFrom(macro);
            			}
            		}
            	}
            	else
            	{
            		// Without a group, the device state's whole item list is searched in the same
            		// way.
            		for(int i = 0 ; i < gameData.deviceState.items.size(); ++i)
            		{
            			ShapeItem item = gameData.deviceState.items.get(i);
            			if(item != null && item.version.equals(macro.version))
            			{
            				item.copyFrom(macro);
            			}
            		}
            	}
            	// The panel closes only after all copies are made; once the reference is cleared,
            	// the null check turns a repeated tap into a no-op.
            	OverlayManager manager = OverlayManager.getInstance();
            	if(manager.macroPropertyView != null)
            	{
            		manager.removeView(manager.macroPropertyView);
            		manager.macroPropertyView = null;
            	}
            }
        });
        
        // The first list shows typeItems and the second shows styleItems; both adapters read this
        // layout's shared lists and selectedType directly.
        final RecyclerView list1View = (RecyclerView) panelLayout.findViewById(R.id.listview_1);
        list1View.setLayoutManager(new LinearLayoutManager(context)); 
        typeAdapter = new TypeAdapter(context);
        list1View.setAdapter(typeAdapter);
        final RecyclerView list2View = (RecyclerView) panelLayout.findViewById(R.id.listview_2);
        list2View.setLayoutManager(new LinearLayoutManager(context)); 
        optionAdapter = new OptionAdapter(context);
        list2View.setAdapter(optionAdapter);
        
        contentLayout = (RelativeLayout) panelLayout.findViewById(R.id.layout_relativeLayout);
        // Runs last because contentLayout is assigned only on the line above.
        updateContent();
	}

    private int getList2Style() 
    {
    	// Returns the option stored for the current type: group for touch, sortOrder for slide,
    	// and 0 for any other type.
    	return selectedType == 0 ? macro.group : selectedType == 1 ? macro.sortOrder : 0;
    }

    private void setList2Style(int selectedFlags) 
    {
    	// Writes the option into the field that matches selectedType; for any other type the value
    	// is dropped.
    	if(selectedType == 0) macro.group = selectedFlags;
    	else if(selectedType == 1) macro.sortOrder = selectedFlags;
    }                
	
	/**
	 * Adapter for typeItems: it highlights the row that matches macro.flags and switches the type
	 * on a tap.
	 */
	public final class TypeAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final Context context;
        public final LayoutInflater inflater;

        public final class TypeHolder extends RecyclerView.ViewHolder {

            public final TextView nameText;
            public final ImageView image;
            public final ImageView selectedIcon;

            public TypeHolder(View itemView) 
            {
                super(itemView);
                RelativeLayout item = (RelativeLayout) itemView.findViewById(R.id.list_item);
                selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
                image = (ImageView) itemView.findViewById(R.id.iv_img);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }

        public TypeAdapter(Context context) 
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemCount() 
        {
            return typeItems == null ? 0 : typeItems.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) 
        {
            
            final TypeHolder holder = (TypeHolder) viewholder;

            holder.nameText.setText(typeItems.get(position));

            // selectedType is reloaded from macro.flags on every bind, so the stored flags decide
            // which row is lit. A value past the list, such as 2 with two entries, resets
            // selectedType to 0.
            selectedType = macro.flags;
            
            if (selectedType >= typeItems.size()) selectedType = 0;

            // The selected row shows both icons and uses lib_color_8 text; other rows hide them as
            // INVISIBLE, which keeps the row's space, and use lib_color_10.
            if (selectedType == position) 
            {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.lib_color_8));
            } 
            else 
            {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.image.setVisibility(View.INVISIBLE);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.lib_color_10));
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) 
        {
           final View view = inflater.inflate(R.layout.floatview_property_list1_item, null);
           final TypeHolder holder = new TypeHolder(view);
            view.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public final void onClick(View v) 
                {
                    // A tap stores the row position as both selectedType and macro.flags,
                    // refreshes the type list, then refills and refreshes the option list and
                    // swaps the content view. The refill must come before the option refresh, or
                    // the list would show the old type's options.
                    selectedType = holder.getAdapterPosition();
                    
                    macro.flags = selectedType;
                    typeAdapter.notifyDataSetChanged();
                    updateStyleItems(selectedType); // refill the second list for the new type
                    optionAdapter.notifyDataSetChanged();

                    updateContent();
                }
            });
            return holder;
        }
    }
	
    /**
     * Adapter for styleItems; the lit row comes from getList2Style, so it follows whichever field
     * the current type uses.
     */
    public final class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final LayoutInflater inflater;
        public final Context context;
        
        public final class OptionHolder extends RecyclerView.ViewHolder 
        {

            public final TextView nameText;
            public final ImageView image;
            public final ImageView selectedIcon;

            public OptionHolder(View itemView) 
            {
                super(itemView);
                RelativeLayout item = (RelativeLayout) itemView.findViewById(R.id.list_item);
                selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
                image = (ImageView) itemView.findViewById(R.id.iv_img);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }

        public OptionAdapter(Context context) 
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemCount() 
        {
            return styleItems == null ? 0 : styleItems.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) 
        {
            final OptionHolder holder = (OptionHolder) viewholder;
            holder.nameText.setText(styleItems.get(position));

            int selectedFlags = getList2Style();
            // An out-of-range option only changes the highlight, not the stored value: with touch
            // selected and group 5, the first of two rows is lit while group stays 5.
            if (selectedFlags >= styleItems.size()) selectedFlags = 0;

            if (selectedFlags == position) 
            {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.lib_color_8));
            } 
            else 
            {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.image.setVisibility(View.INVISIBLE);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.lib_color_10));
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) 
        {
            final View view = inflater.inflate(R.layout.floatview_property_list2_item, null);
            final OptionHolder holder = new OptionHolder(view);
            view.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public final void onClick(View v) 
                {
                    // A tap saves the row index into group or sortOrder, depending on the current
                    // type, then redraws the highlights and rebuilds the content view.
                    final int selectedPosition = holder.getAdapterPosition();
                    
                    setList2Style(selectedPosition);
                    optionAdapter.notifyDataSetChanged();
                    updateContent();
                }
            });
            return holder;
        }
    }    
    
    /* fills the second list with the options of the given type */
    public final void updateStyleItems(int index) 
    {
        final Context context = this.context;
		// The list is cleared only for a known type, so any other index leaves the previous
		// options. Touch gets two options and slide eight, so a slide option such as 5 falls
		// outside the touch list.
		if(index == 0)
		{
			styleItems.clear();
			styleItems.add(context.getResources().getString(R.string.property_setting_touch_normal)); 
			styleItems.add(context.getResources().getString(R.string.property_setting_moba_joystick));
		}
		else if(index == 1)
		{
			styleItems.clear();
			styleItems.add(context.getResources().getString(R.string.property_setting_slide_up)); 
			styleItems.add(context.getResources().getString(R.string.property_setting_slide_down));
			styleItems.add(context.getResources().getString(R.string.property_setting_slide_left));
			styleItems.add(context.getResources().getString(R.string.property_setting_slide_right));
			styleItems.add(context.getResources().getString(R.string.property_setting_slide_left_up));
			styleItems.add(context.getResources().getString(R.string.property_setting_slide_right_up));
			styleItems.add(context.getResources().getString(R.string.property_setting_slide_left_down));
			styleItems.add(context.getResources().getString(R.string.property_setting_slide_right_down));	
		}
    }

    /* shows the settings view for the selected type and option */
    public final void updateContent() 
    {
 	   // layout stays null for an unmatched type or option, such as touch with group 3; the area
 	   // then keeps its previous content.
 	   RelativeLayout layout = null;
	   final Context context = this.context;
		if(selectedType == 0)
		{
			// For touch, the option chooses the view: 0 gives the normal touch view and 1 gives
			// the reverse view.
			int style =  getList2Style();
    	   if(style == 0)
    	   {
			   layout = new TouchTargetLayout(context);
    	   }
    	   else if(style == 1)
    	   {
				layout = new MobaReverseView(context);
    	   }
		}
		else if(selectedType == 1)
		{
			// Slide uses one view whatever direction option is stored.
			layout = new TouchTargetSlideView(context);
		}
		if(layout != null) 
		{
			// The old content is removed first, so the area holds only the freshly built view;
			// each call builds a new instance.
			contentLayout.removeAllViews();
			contentLayout.addView(layout); 
		}
	}
}

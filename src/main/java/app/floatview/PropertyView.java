package app.floatview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import input.protocol.GamePackageRegistry;
import app.ui.ViewUtils;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.floatview.MacroPropertyView;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;
import java.util.Iterator;

public final class PropertyView extends RelativeLayout {
	public final int panelHeight;
	public final int panelWidth;
	public final List1Adapter list1Adapter;
	public final RecyclerView list2View;
	public final List2Adapter list2Adapter;
	public final Context context;
	public final DeviceState appState;
	public final ArrayList<PropertyItem> mainItems = new ArrayList<PropertyItem>();
	public final ArrayList<PropertyItem> list2Items = new ArrayList<PropertyItem>();
	public int mode = 0;
	public SettingsGroup currentProperty = null;
	public final RelativeLayout contentLayout;
	public final RelativeLayout scrollFreeLayout;

    public PropertyView(Context context) {
        super(context);
        this.context = context;
        appState = DeviceState.getInstance();
        currentProperty = appState.deviceState.pageTemplate;

        LayoutInflater.from(context).inflate(R.layout.floatview_property, this);
        setFocusableInTouchMode(true);
        View windowLayout = findViewById(R.id.property_window_layout);
        panelWidth = windowLayout.getLayoutParams().width;
        panelHeight = windowLayout.getLayoutParams().height;

        if (currentProperty == null) {
	        mode = appState.deviceState.type;
        } else if (currentProperty.selected >= 0) {
	        mode = 2;
        } else {
	        mode = 0;
        }
        mainItems.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch), 0));
        if (currentProperty == null) {
            mainItems.add(new PropertyItem(context.getResources().getString(R.string.property_setting_slide), 1));
        }
        mainItems.add(new PropertyItem(context.getResources().getString(R.string.property_setting_macro), 2));
        loadItems(mode);
        TextView title = (TextView) windowLayout.findViewById(R.id.tv_title);
        title.setText(DeviceKeys.getKeyLabel(null,
                                             appState.deviceState.title) + context.getResources()
                                                                                       .getString(R.string.property_setting_key) + context.getResources()
                                                                                                                                          .getString(R.string.property_setting));
        TextView btn1 = (TextView) windowLayout.findViewById(R.id.tv_cancel);
        btn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
	            OverlayManager assist = OverlayManager.miniInfoView();
	            if (assist.propertyView != null) {
		            assist.removeView(assist.propertyView);
		            assist.propertyView = null;
	            }
	            appState.deviceState = null;
            }
        });
        TextView btn2 = (TextView) windowLayout.findViewById(R.id.tv_ok);
        btn2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final Context context = PropertyView.this.context;
				final DeviceState appState = PropertyView.this.appState;
				final SettingsGroup modelPage = PropertyView.this.currentProperty;
				// A macro needs at least one entry before it can be applied.
				boolean macroEmpty = (modelPage != null)
					? (modelPage.selected >= 0 && modelPage.getItemCount() == 0)
					: (appState.deviceState.type == 2 && appState.deviceState.getMacroMode() == 0);
				if (macroEmpty) {
					OverlayManager.miniInfoView().showToast(context, context.getResources().getString(R.string.property_setting_marco_min_hint), true);
					return;
				}
				if (modelPage == null) {
					final MouseConfig cfg = appState.deviceState;
					if (cfg.type == 0 && (cfg.touchStyle == 0 || cfg.touchStyle == 1)
					             && cfg.gyroscopeFpsStyle == 1 && cfg.gyroscopeFpsShootMode == 0 && cfg.gyroscopeFpsStartKey == null) {
						OverlayManager.miniInfoView().showToast(context, context.getResources().getString(R.string.property_setting_gyroscope_fps_startkey_hint), true);
						return;
					}
				}
				if (modelPage != null) {
					ArrayList<SettingsGroup> pages = appState.deviceState.pages;
					if (pages != null && pages.size() > 0) {
						for (int i = 0; i < pages.size(); ++i) {
							SettingsGroup st = pages.get(i);
							if (st != null && st.version.equals(modelPage.version)) {
								st.flags = modelPage.flags;
								st.offset = modelPage.offset;
								st.columns = modelPage.columns;
								st.width = modelPage.width;
								st.rows = modelPage.rows;
								st.height = modelPage.height;
								st.mapping = modelPage.mapping;
								st.origin = modelPage.origin;
								st.selected = modelPage.selected;
								st.hint = modelPage.hint;
								st.tag = modelPage.tag;
								st.clearItems();
								if (modelPage.items != null && modelPage.items.size() > 0) {
									for (int i2 = 0; i2 < modelPage.items.size(); ++i2) {
										ShapeItem slot = new ShapeItem();
										slot.copyFrom(modelPage.items.get(i2));
										st.addItem(slot);
									}
								}
								break;
							}
						}
					}
				}
				Intent intent = new Intent("com.ixvivel.game.floatview.FloatViewProperty.result");
				context.sendBroadcast(intent);
	            OverlayManager assist = OverlayManager.miniInfoView();
	            if (assist.propertyView != null) {
		            assist.removeView(assist.propertyView);
		            assist.propertyView = null;
	            }
                if (appState.deviceState.type == 1
                    && appState.deviceState.switchWeaponTarget == 1) {
                    WeaponDetectorClient client = WeaponDetectorClient.getInstance();
                    int idx = (client.currentIndex >= 0) ? client.keyCodes[client.currentIndex]
                                                         : -2;
                    if (idx >= 0) {
                        client.sendKey(idx,
                                appState.deviceState.title,
                                -1, -1, false, false);
                    }
                }
            }
        });

        RecyclerView lv1 = (RecyclerView) windowLayout.findViewById(R.id.listview_1);
        lv1.setLayoutManager(new LinearLayoutManager(context));
        list1Adapter = new List1Adapter(this.context);
        lv1.setAdapter(list1Adapter);

        list2View = (RecyclerView) windowLayout.findViewById(R.id.listview_2);
        list2View.setLayoutManager(new LinearLayoutManager(context));
        list2Adapter = new List2Adapter(this.context);
        list2View.setAdapter(list2Adapter);
        list2View.post(new Runnable() {

		public void run() {
                for (int index = 0; index < list2Items.size(); ++index) {
                    if (getList2Style() == list2Items.get(index).value) {
                        list2View.scrollToPosition(index);
                        break;
                    }
                }
            }
        });

        contentLayout = (RelativeLayout) windowLayout.findViewById(R.id.layout_relativeLayout);
        scrollFreeLayout = (RelativeLayout) windowLayout.findViewById(R.id.layout_relativeLayoutWithoutScroll);
        refreshContent();
    }


	/** Reads the persisted (or editor-session) style id for {@link #list2Items}. */
	private int getList2Style() {
		if (mode == 0) {
			return currentProperty != null ? currentProperty.flags : appState.deviceState.touchStyle;
		}
		if (mode == 1) {
			return appState.deviceState.slideStyle;
		}
		if (mode == 2) {
			return currentProperty != null ? currentProperty.selected : appState.deviceState.macroStyle;
		}
		return 0;
	}

	/** Touch target mapping key of the edited page or key. */
	private String getTouchTarget() {
		return currentProperty != null ? currentProperty.mapping : appState.deviceState.mappingName;
	}

	/** Commits a style id into the session page or {@link DeviceState}. */
	private void setList2Style(int style) {
		if (mode == 0) {
			if (currentProperty != null) {
				currentProperty.flags = style;
			} else {
				if (style == 1) {
					appState.deviceState.touchStyle = 0;
				}
				appState.deviceState.touchStyle = style;
			}
		} else if (mode == 1) {
			if (getList2Style() != style) {
				appState.deviceState.slideStyle = 63;
				appState.deviceState.slideRange = 16;
				appState.deviceState.slideDelay = 0;
			}
			appState.deviceState.slideStyle = style;
		} else if (mode == 2) {
			if (currentProperty != null) {
				currentProperty.selected = style;
			} else {
				appState.deviceState.macroStyle = style;
			}
		}
	}

	private void setTouchTarget(String mappingName) {
		if (currentProperty != null) {
			currentProperty.mapping = mappingName;
		} else {
			appState.deviceState.mappingName = mappingName;
		}
	}

    public final class List2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;
        public final Context context;

        public List2Adapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

		public int getItemCount() {
            return list2Items != null ? list2Items.size() : 0;
        }

		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = new List2ViewHolder(inflater.inflate(R.layout.floatview_property_list2_item, null));
            holder.itemView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
                    int pos = ((RecyclerView.ViewHolder) holder).getAdapterPosition();
                    PropertyItem pi = list2Items.get(pos);
                    if (!pi.isSection) {
                        selectList2Style(pi.value);
                        refreshContent();
                    }
                }
            });
            return holder;
        }

		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            List2ViewHolder h = (List2ViewHolder) holder;
            PropertyItem pi = list2Items.get(position);
            if (pi.isSection) {
                h.sectionView.setText(pi.label);
                h.sectionView.setVisibility(0);
                h.nameView.setVisibility(4);
                h.selectedIcon.setVisibility(4);
                h.iconView.setVisibility(4);
            } else {
                h.nameView.setText(pi.label);
                h.nameView.setVisibility(0);
                h.sectionView.setVisibility(4);
                int current = getList2Style();
                int selectedValue = pi.value;
                if (current == selectedValue) {
                    h.selectedIcon.setVisibility(0);
                    h.iconView.setVisibility(0);
                    h.nameView.setTextColor(context.getResources().getColor(R.color.lib_color_8));
                } else {
                    h.selectedIcon.setVisibility(4);
                    h.iconView.setVisibility(4);
                    h.nameView.setTextColor(context.getResources().getColor(R.color.lib_color_10));
                }
            }
        }

        public final class List2ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView iconView;
            public final ImageView selectedIcon;
            public final TextView nameView;
            public final TextView sectionView;

            public List2ViewHolder(View v) {
                super(v);

                RelativeLayout itemLayout = (RelativeLayout) v.findViewById(R.id.list_item);
                selectedIcon = (ImageView) v.findViewById(R.id.iv_selected);
                iconView = (ImageView) v.findViewById(R.id.iv_img);
                nameView = (TextView) v.findViewById(R.id.tv_name);
                sectionView = (TextView) v.findViewById(R.id.tv_section);
            }
        }
    }

    public final class List1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;
        public final Context context;

        public List1Adapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

		public int getItemCount() {
            return mainItems != null ? mainItems.size() : 0;
        }

		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = new List1ViewHolder(inflater.inflate(R.layout.floatview_property_list1_item, null));
            holder.itemView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
                    int pos = ((RecyclerView.ViewHolder) holder).getAdapterPosition();
                    PropertyItem pi = mainItems.get(pos);
                    mode = pi.value;
                    if (currentProperty != null) {
                        currentProperty.selected = (mode == 2) ? 0 : -1;
                    } else {
                        appState.deviceState.type = mode;
                    }
                    list1Adapter.notifyDataSetChanged();
                    loadItems(mode);
                    list2Adapter.notifyDataSetChanged();
                    refreshContent();
                }
            });
            return holder;
        }

		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            List1ViewHolder h = (List1ViewHolder) holder;
            PropertyItem pi = mainItems.get(position);
            h.nameView.setText(pi.label);
            int type = -1;
            if (currentProperty == null) {
	            type = appState.deviceState.type;
	            mode = type;
            } else if (currentProperty.selected < 0) {
	            type = 0;
	            mode = type;
            } else {
	            type = 2;
	            mode = type;
            }
            int selectedValue = pi.value;
            if (selectedValue == type) {
                h.selectedIcon.setVisibility(0);
                h.iconView.setVisibility(0);
                h.nameView.setTextColor(context.getResources().getColor(R.color.lib_color_8));
            } else {
                h.selectedIcon.setVisibility(4);
                h.iconView.setVisibility(4);
                h.nameView.setTextColor(context.getResources().getColor(R.color.lib_color_10));
            }
        }

        public final class List1ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView iconView;
            public final ImageView selectedIcon;
            public final TextView nameView;

            public List1ViewHolder(View v) {
                super(v);

                RelativeLayout itemLayout = (RelativeLayout) v.findViewById(R.id.list_item);
                selectedIcon = (ImageView) v.findViewById(R.id.iv_selected);
                iconView = (ImageView) v.findViewById(R.id.iv_img);
                nameView = (TextView) v.findViewById(R.id.tv_name);
            }
        }
    }

	public static final class PropertyItem {
		public final int value;
		public final String label;
		public final boolean isSection;

		public PropertyItem(String label) {
            this.label = label;
            value = -1;
            isSection = true;
        }

		public PropertyItem(String label, int value) {
            this.label = label;
            this.value = value;
            isSection = false;
        }
    }

	/**
	 * Rebuilds the list2 items for the given mode.
	 */
	public final void loadItems(int itemType) {
        ArrayList<PropertyItem> items = list2Items;
        if (itemType == 0) {
            items.clear();
            final int packageId = GameConfig.getInstance().mode;
            final WeaponDetectorClient wd = WeaponDetectorClient.getInstance();
            if (currentProperty != null) {
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_general_function)));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_normal), 0));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_press), 2));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_release), 3));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_fast), 4));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_fire_simulator), 26));
                if (!GamePackageRegistry.isPubgGroupB(packageId)) {
                	items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_moba_function)));
                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_moba_cancel), 23));
                }
                if (!GamePackageRegistry.isLolGroup(packageId)) {
                	items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_fps_function)));
                    if (wd.isFirearmsSupported()) {
                        items.add(new PropertyItem(context.getResources().getString(R.string.firearms_switch), 6));
                        items.add(new PropertyItem(context.getResources().getString(R.string.toggle_auto_click), 24));
                    }
                    if (AppHelper.hasMouse()) {
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_relock_mouse), 31));
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_mouse_push_joystick_again_s), 32));
                    }
                    if (wd.isFirearmsSupported()) {
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_increase_intensity), 10));
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_decrease_intensity), 11));
                    	items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_choose_sight), 12));
                    	items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_min_sight), 19));
                    	items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_max_sight), 20));
                    }
                    if (wd.isDriverModeSupported(packageId)) {
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_toggle_driver_mode), 16));
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_lock_driver_mode), 17));
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_unlock_driver_mode), 18));
                    }
                }
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_other_function)));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_quick_setting), 13));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_general_setting), 14));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_toggle_osd), 15));
            } else {
	            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_general_function)));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_normal), 0));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_continue), 1));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_press), 2));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_release), 3));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_fast), 4));
                // Mouse functions are offered only when a listed device reports a ready mouse.
                Iterator<Device.DeviceEntry> allDevices = ((ArrayList<Device.DeviceEntry>) Device.getInstance()
                        .filterEntries(2, false)).iterator();
                boolean hasMouse = false;
                while (allDevices.hasNext()) {
                    if (allDevices.next().isMouse()) {
	                    hasMouse = true;
	                    break;
                    }
                }
                if (hasMouse) {
	                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_mouse_function), 29));
                }
                if (!GamePackageRegistry.isPubgGroupB(packageId)) {
                	items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_moba_function)));
                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_moba_joystick), 5));
                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_moba_cancel), 23));
                    if (GamePackageRegistry.isLolGroup(packageId)) {
	                    items.add(new PropertyItem(context.getResources().getString(R.string.expand_vision), 7));
	                    items.add(new PropertyItem(context.getResources().getString(R.string.lock_vision), 8));
                    }
                    if (AppHelper.hasMouse()) {
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_mouse_targeted), 22));
                    }
                }
                if (!GamePackageRegistry.isLolGroup(packageId)) {
                	items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_fps_function)));
                    if (wd.isFirearmsSupported()) {
                        items.add(new PropertyItem(context.getResources().getString(R.string.firearms_switch), 6));
                        items.add(new PropertyItem(context.getResources().getString(R.string.toggle_auto_click), 24));
                    }
                    if (AppHelper.hasMouse()) {
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_mouse), 9));
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_touch_toggle_mouse), 21));
                    }
                    if (wd.isFirearmsSupported()) {
                        items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_increase_intensity), 10));
                        items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_decrease_intensity), 11));
                    	items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_choose_sight), 12));
                    	items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_min_sight), 19));
                    	items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_max_sight), 20));
                    }
                    if (wd.isDriverModeSupported(packageId)) {
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_toggle_driver_mode), 16));
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_lock_driver_mode), 17));
	                    items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_unlock_driver_mode), 18));
                    }
                }
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_other_function)));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_quick_setting), 13));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_general_setting), 14));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_toggle_osd), 15));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_toggle_simulator), 25));
                items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_key_event), 30));
            }
        } else if (itemType == 1) {
            items.clear();
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_slide_up), 0));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_slide_down), 1));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_slide_left), 2));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_slide_right), 3));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_slide_left_up), 4));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_slide_right_up), 5));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_slide_left_down), 6));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_slide_right_down), 7));
        } else if (itemType == 2) {
            items.clear();
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_macro_trigger_press), 0));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_macro_trigger_release), 1));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_macro_loop), 2));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_macro_trigger_long_press), 3));
            items.add(new PropertyItem(context.getResources().getString(R.string.property_setting_macro_long_press_loop), 4));
        }
    }

	/**
	 * Mounts the settings body for the current mode and list2 style.
	 */
	public final void refreshContent() {
        if (mode == 0) {
        	int fWstyle = getList2Style();
        	View v = null;
        	if (fWstyle == 0 && currentProperty != null) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_normal, null);
        	} else if (fWstyle == 0 || fWstyle == 1) {
        		v = new TouchContinueView(context);
        	} else if (fWstyle == 2) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_press, null);
        	} else if (fWstyle == 3) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_release, null);
        	} else if (fWstyle == 4) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_fast, null);
        	} else if (fWstyle == 29) {
        		v = new MouseFunctionView(context);
        	} else if (fWstyle == 5) {
        		v = new MobaPropertyView(context);
        	} else if (fWstyle == 23) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_moba_cancel, null);
        	} else if (fWstyle == 6) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_firearms_switch, null);
        		View tips = v.findViewById(R.id.tips);
        		tips.setVisibility(WeaponDetectorClient.getInstance().tipsHidden ? View.GONE : View.VISIBLE);
        	} else if (fWstyle == 24) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_toggle_auto_click, null);
        	} else if (fWstyle == 25) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_toggle_simulator, null);
        	} else if (fWstyle == 26) {
        		v = new SimulatorKeySelector(context);
        	} else if (fWstyle == 30) {
        		v = new KeySingleTouchView(context);
        	} else if (fWstyle == 7) {
        		v = new ExpandVisionSettingView(context);
        	} else if (fWstyle == 8) {
        		v = new KeyLockVisionView(context);
        	} else if (fWstyle == 9) {
        		v = new MouseCpiView(context);
        	} else if (fWstyle == 22) {
        		v = new MouseTargetedSettingView(context);
        	} else if (fWstyle == 21) {
        		v = new MouseLockToggleView(context);
        	} else if (fWstyle == 31) {
        		v = new RelockView(context);
        	} else if (fWstyle == 32) {
        		v = new RepushJoystickSettingView(context);
        	} else if (fWstyle == 10) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_increase_intensity, null);
        	} else if (fWstyle == 11) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_decrease_intensity, null);
        	} else if (fWstyle == 12) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_choose_sight, null);
        	} else if (fWstyle == 19) {
        		v = new SlideSettingView(context, R.layout.floatview_property_key_singletouch_min_sight);
        	} else if (fWstyle == 20) {
        		v = new SlideSettingView(context, R.layout.floatview_property_key_singletouch_max_sight);
        	} else if (fWstyle == 13) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_quick_setting, null);
        	} else if (fWstyle == 14) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_general_setting, null);
        	} else if (fWstyle == 15) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_toggle_osd, null);
        	} else if (fWstyle == 16) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_toggle_driver_mode, null);
        	} else if (fWstyle == 17) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_lock_driver_mode, null);
        	} else if (fWstyle == 18) {
        		v = LayoutInflater.from(context).inflate(R.layout.floatview_property_key_singletouch_unlock_driver_mode, null);
        	}
        	if (v != null) {
	            contentLayout.removeAllViews();
		        ((View)contentLayout.getParent()).setVisibility(VISIBLE);
		        scrollFreeLayout.removeAllViews();
		        scrollFreeLayout.setVisibility(View.GONE);
	            contentLayout.addView(v);
	            String keyName = DeviceState.getInstance().deviceState.title;
	            boolean isCombinationKey = DeviceKeys.getProtocolKeyList(DeviceState.getInstance().getConfigId(), keyName).size() > 1;
	            
	            LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_ignore_single_key);
	            if (layout != null) {
	                if (isCombinationKey) {
	                    layout.setVisibility(View.VISIBLE);
	                    final Button ignoreCheckbox = (Button) this.findViewById(R.id.checkbox_ignore_single_key);
	                    findViewById(R.id.ll_checkbox_ignore_single_key).setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
	                            if (appState.deviceState.offsetX == 0) {
		                            appState.deviceState.offsetX = 1;
		                            ignoreCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
	                            } else {
		                            appState.deviceState.offsetX = 0;
		                            ignoreCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
	                            }
	                        }
	                    });
	                    if (appState.deviceState.offsetX == 0) {
		                    ignoreCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_no));
	                    } else {
		                    ignoreCheckbox.setBackground(context.getResources().getDrawable(R.drawable.float_setting_checkbox_yes));
	                    }
	                }
	            }
	            if (fWstyle == 0 || fWstyle == 1 || fWstyle == 2 || fWstyle == 3 || fWstyle == 4) {
		        	Resources r = getResources();
	                final ArrayList<String> values = new ArrayList<String>();
	                final ArrayList<String> adValues = new ArrayList<String>();
	                ViewUtils.addStringResource(r, R.string.touch_target_mapping, values, adValues, "mapping");
	                ViewUtils.addStringResource(r, R.string.probe_left, values, adValues, "probe_left");
	                ViewUtils.addStringResource(r, R.string.probe_right, values, adValues, "probe_right");
	                ViewUtils.addStringResource(r, R.string.squat, values, adValues, "squat");
	                ViewUtils.addStringResource(r, R.string.voldemort, values, adValues, "voldemort");
	                ViewUtils.addStringResource(r, R.string.sight_on, values, adValues, "sight");
	                ViewUtils.addStringResource(r, R.string.touch_target_fire, values, adValues, "fire");
	                ViewUtils.addStringResource(r, R.string.bag, values, adValues, "bag");
	                ViewUtils.addStringResource(r, R.string.sight_chooser, values, adValues, "sight_chooser");
	                ViewUtils.addStringResource(r, R.string.touch_target_bag_sight1, values, adValues, "bag_sight1");
	                ViewUtils.addStringResource(r, R.string.touch_target_bag_sight2, values, adValues, "bag_sight2");
	                Spinner spinYesAdd = (Spinner) v.findViewById(R.id.touch_target);
	                spinYesAdd.setAdapter(new ArrayAdapter<String>(context, R.layout.settings_spinner_item, R.id.text, values));
	                spinYesAdd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					        String touchTarget = adValues.get(position);
					        setTouchTarget(touchTarget);
						}
		
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
	                for (int i = 0; i < values.size(); ++i) {
		                if (adValues.get(i).equals(getTouchTarget())) {
			                spinYesAdd.setSelection(i);
			                break;
		                }
	                }
	                if (!WeaponDetectorClient.getInstance().isModeSupported(GameConfig.getInstance().mode)) {
	                	View ll_touch_target = v.findViewById(R.id.ll_touch_target);
	                	ll_touch_target.setVisibility(View.GONE);
	                }
	            } else {
	            	View ll_touch_target = v.findViewById(R.id.ll_touch_target);
	            	if (ll_touch_target != null) {
		            	ll_touch_target.setVisibility(View.GONE);
	            	}
	            }
	            if (fWstyle == 6) {
	            	if (currentProperty == null) {
			        	Resources r = getResources();
			            final ArrayList<String> values = new ArrayList<String>();
			            values.add(r.getString(R.string.firearms_switch_target_weapon_another));
			            values.add(r.getString(R.string.firearms_switch_target_weapon_1));
			            values.add(r.getString(R.string.firearms_switch_target_weapon_2));
			            values.add(r.getString(R.string.firearms_switch_target_weapon_none));
			            Spinner spinYesAdd = (Spinner) v.findViewById(R.id.firearms_switch_target);
			            spinYesAdd.setAdapter(new ArrayAdapter<String>(context, R.layout.settings_spinner_item, R.id.text, values));
			            spinYesAdd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
							  @Override
							  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		                          appState.deviceState.switchWeaponTarget = position;
							  }
			
							  @Override
							  public void onNothingSelected(AdapterView<?> arg0) { }
						});
			            spinYesAdd.setSelection(appState.deviceState.switchWeaponTarget % values.size());
	            	} else {
	                	View ll_firearms_switch_target = v.findViewById(R.id.ll_firearms_switch_target);
	                	ll_firearms_switch_target.setVisibility(View.GONE);
	            	}
	            }
        	}
        } else if (mode == 1) {
        	View v = new PropertySlideView(context);
            contentLayout.removeAllViews();
	        ((View)contentLayout.getParent()).setVisibility(VISIBLE);
	        scrollFreeLayout.removeAllViews();
	        scrollFreeLayout.setVisibility(View.GONE);
            contentLayout.addView(v);
        } else if (mode == 2) {
        	View v = new MacroPropertyView(context);
            contentLayout.removeAllViews();
	        ((View)contentLayout.getParent()).setVisibility(View.GONE);
	        scrollFreeLayout.removeAllViews();
	        scrollFreeLayout.setVisibility(View.VISIBLE);
            scrollFreeLayout.addView(v);
        }
    }

	public int getViewWidth() {
		return panelWidth;
	}

	public int getViewHeight() {
		return panelHeight;
	}

	/** Applies a style id and refreshes the list2 highlight. */
	public final void selectList2Style(int style) {
		setList2Style(style);
		this.list2Adapter.notifyDataSetChanged();
	}
}

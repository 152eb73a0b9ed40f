package com.ixvivel.game.about;


import app.ui.ToastHelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.floatview.DbManager;
import app.floatview.MacroItem;
import app.settings.HideKeyboardClick;
import app.settings.NamedUploadClick;
import app.settings.UploadResultHandlerC;
import app.settings.UploadResultHandlerM;
import app.settings.ViewVisibilityListener;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import codec.TextTransformer;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AccountManager.ConfigItem;
import com.ixvivel.game.util.ApiUrls;
import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.HttpHelper;
import com.ixvivel.input.api.WeaponConfig;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import android.content.DialogInterface;
import app.floatview.OverlayManager;

public class MyPrivateActivity extends BaseActivity {
	public static final int MODE_LOCAL = 0;
	public View actionLayout;
	public View filterLayout;
	public DeviceAddDialog deviceAddDialog;
	public ConfigAdapter remoteAdapter;
	public AlertDialog progressDialog;
	public RecyclerView localList;
	public ConfigAdapter localAdapter;
	public RecyclerView remoteList;
	public boolean downloading = false;
	public String gameFilter = null;
	public String typeFilter = null;
	public boolean selectionMode = false;

	public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// Any account status change reloads the remote list from AccountManager.
			if (action.equals("com.ixvivel.game.util.account.action.STATUS_CHANGED")) {
				refreshRemoteList(MyPrivateActivity.this);
			}
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_my_private_configs);
		setupHomeButton();
		setTitle( R.string.my_configs);
		setNavigationClickListener( new View.OnClickListener() {
				@Override
				public final void onClick( View view) {
					onBackPressed();
				}
			});
		// ConfigAdapter copies the list, so the adapter does not share AccountManager's list.
		// refreshRemoteList copies it again on each status change.
		remoteAdapter = new ConfigAdapter( this, 1, AccountManager.getInstance().configItems);
		remoteList = (RecyclerView) findViewById( R.id.remote_list);
		remoteList.setLayoutManager( new LinearLayoutManager( this, RecyclerView.VERTICAL, false));
		remoteList.addItemDecoration( new DividerItemDecoration( this, DividerItemDecoration.VERTICAL));
		remoteList.setAdapter( remoteAdapter);
		// An empty remote list is hidden and the empty view is shown in its place.
		if (remoteAdapter.getItemCount() == 0) {
			remoteList.setVisibility( View.GONE);
			findViewById( R.id.remote_empty).setVisibility( View.VISIBLE);
		}
		
		findViewById( R.id.cancel_label).setOnClickListener( new View.OnClickListener() {
				@Override
				public final void onClick( View view) {
					if (selectionMode) {
						selectionMode = false;
						localAdapter.notifyDataSetChanged();
						filterLayout.setVisibility( View.VISIBLE);
						actionLayout.setVisibility( View.INVISIBLE);
					}
				}
			});
		findViewById( R.id.select_all_label).setOnClickListener( new View.OnClickListener() {
				@Override
				public final void onClick( View view) {
					ConfigAdapter adapter = localAdapter;
					if (selectionMode) {
						// Marks every position of the adapter's current list, which may be a
						// filtered subset.
						for ( int i = 0; i < adapter.items.size(); i++) {
							adapter.checkedStates.put(i, true);
						}
						adapter.notifyDataSetChanged();
					}
					updateActionTitle();
				}
			});
		findViewById( R.id.action_label).setOnClickListener( new View.OnClickListener() {
				@Override
				public final void onClick( View view) {
					String msg;
					// getCheckedCount is 0 outside selection mode, so this also stops the action
					// when selection mode is off.
					if (localAdapter.getCheckedCount() == 0) {
						msg = getString( R.string.select_config_none);
						ToastHelper.makeToast( MyPrivateActivity.this, msg, true).show();
						return;
					}
					// collect the checked items of the local list
					ArrayList<ConfigItem> list = new ArrayList<>();
					if (selectionMode) {
						for (int i = 0; i < localAdapter.items.size(); i++) {
							if (localAdapter.checkedStates.get(i, false)) {
								list.add(localAdapter.items.get(i));
							}
						}
					}
					int count = 0;
					Iterator<ConfigItem> iterator = list.iterator();
					while (iterator.hasNext()) {
						ConfigItem item = iterator.next();
						// Sharing stops if any checked item is locked, and the message gives how
						// many are.
						if (item.locked == 1) {
							count++;
						}
					}
					if (count > 0) {
						msg = getString( R.string.select_config_locked, count);
						ToastHelper.makeToast( MyPrivateActivity.this, msg, true).show();
						return;
					}
					View dialogView = LayoutInflater.from(MyPrivateActivity.this).inflate( R.layout.mouse_dialog_config_export, null);
					EditText editName = dialogView.findViewById(R.id.edit_name);
					EditText editAuthor = dialogView.findViewById(R.id.edit_author);
					EditText editDesc = dialogView.findViewById(R.id.edit_desc);
					EditText editAddress = dialogView.findViewById(R.id.edit_address);
					CheckBox checkboxOnetime = dialogView.findViewById(R.id.checkbox_onetime);
					CheckBox checkboxLocked = dialogView.findViewById(R.id.checkbox_locked);
					View llAddress = dialogView.findViewById( R.id.ll_address);
					// The address row starts hidden. ViewVisibilityListener ties it to the locked
					// checkbox.
					llAddress.setVisibility( View.GONE);
					checkboxLocked.setOnCheckedChangeListener( new ViewVisibilityListener(llAddress));
					dialogView.findViewById( R.id.options).setVisibility( View.VISIBLE);
					AlertDialog dialog = new AlertDialog.Builder( MyPrivateActivity.this)
						.setTitle( R.string.config_share)
						.setPositiveButton(R.string.property_setting_macro_share_s, new ConfigUploadClickListener(
															   MyPrivateActivity.this, editName, MyPrivateActivity.this, list, checkboxLocked, editAddress, checkboxOnetime,
															   editAuthor, editDesc))
						.setNegativeButton( android.R.string.cancel, null)
						.setCancelable( false)
						.create();
					if (dialog.getWindow() != null) {
						// Adds 70 px of spacing on the left and right of the dialog content.
						dialog.setView( dialogView, 70, 0, 70, 0);
					}
					dialog.show();
				}
			});
		// localAdapter is only created further down. This call still works because selectionMode
		// starts false, so updateActionTitle returns before it touches the adapter.
		updateActionTitle();
		
		ArrayList<ConfigItem> localItems = loadAllConfigs();
		filterLayout = findViewById( R.id.config_filter_layout);
		actionLayout = findViewById( R.id.config_action_layout);
		final List<String> gameNames = new ArrayList();
		final Spinner gameSpinner = (Spinner)findViewById( R.id.config_game_spinner);
		// The spinner reports its first selection after layout, when localAdapter below already
		// exists. Each filter change rebuilds the list from storage.
		gameSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
				@Override
				public final void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
					gameFilter = gameNames.get(position);
					applyLocalFilter(MyPrivateActivity.this);
				}

				@Override
				public final void onNothingSelected( AdapterView<?> parent) {
				}
			});
		// Position 0 is the "all" entry, which applyLocalFilter treats as no game filter.
		gameNames.add( getString( R.string.filter_game_all));
		for (ConfigItem item23 : localItems) {
			String appName = item23.appName;
			// Items of the mouse pseudo package are listed under the pc_game label, the same label
			// applyLocalFilter compares against.
			if ("MOUSE_GAME_PACKAGE_NAME".equals( item23.packageName)) {
				appName = getString( R.string.pc_game);
			}
			// Each game name appears once. The names are collected only here and are not rebuilt
			// when the list refreshes.
			if (!gameNames.contains( appName)) {
				gameNames.add( appName);
			}
		}
		ArrayAdapter<String> aa = new ArrayAdapter( this, R.layout.settings_spinner_item, R.id.text, gameNames);
		gameSpinner.setAdapter( aa);
		
		final List<String> typeNames = new ArrayList();
		Spinner typeSpinner = (Spinner)findViewById( R.id.config_type_spinner);
		typeSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
				@Override
				public final void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
					typeFilter = typeNames.get(position);
					applyLocalFilter(MyPrivateActivity.this);
				}

				@Override
				public final void onNothingSelected( AdapterView<?> parent) {
				}
			});
		typeNames.add( getString( R.string.filter_game_all));
		Iterator<ConfigItem> iterator = localItems.iterator();
		while (iterator.hasNext()) {
			String typeName;
			ConfigItem item = iterator.next();
			if (item.type.equals( "c")) {
				typeName = getString( R.string.my_configs_type_keys);
			} else {
				String type = item.type;
				typeName = "";
				if (type.equals( "i")) {
					typeName = getString( R.string.my_configs_type_intensity);
				} else if (type.equals( "m")) {
					typeName = getString( R.string.my_configs_type_macro);
				}
			}
			// Types other than c, i and m yield an empty name and get no spinner entry.
			if (!TextUtils.isEmpty( typeName) && !typeNames.contains( typeName)) {
				typeNames.add( typeName);
			}
		}
		typeSpinner.setAdapter( new ArrayAdapter( this, R.layout.settings_spinner_item, R.id.text, typeNames));
		
		localAdapter = new ConfigAdapter( this, 0, localItems);
		localList = (RecyclerView) findViewById( R.id.local_list);
		localList.setLayoutManager( new LinearLayoutManager( this, RecyclerView.VERTICAL, false));
		localList.addItemDecoration( new DividerItemDecoration( this, DividerItemDecoration.VERTICAL));
		localList.setAdapter( localAdapter);
		if (localAdapter.getItemCount() == 0) {
			localList.setVisibility( View.GONE);
			findViewById( R.id.local_empty).setVisibility( View.VISIBLE);
		}
		
		IntentFilter filter;
		filter = new IntentFilter();
		filter.addAction( "com.ixvivel.game.util.account.action.STATUS_CHANGED");
		// Paired with unregisterReceiver in onDestroy. From API 33 an app-internal receiver must say
		// it is not exported.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver( statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver( statusReceiver, filter);
		}
		
		LinearLayout remoteLayout = (LinearLayout) findViewById( R.id.configs_remote_layout);
		View remoteTitle = findViewById( R.id.configs_remote_title);
		ImageView remoteDisplay = (ImageView) findViewById( R.id.remote_display);
		remoteDisplay.setOnClickListener( new RemoteToggleListener( remoteLayout, remoteTitle, remoteDisplay));
		LinearLayout localLayout = (LinearLayout) findViewById( R.id.configs_local_layout);
		View localTitle = findViewById( R.id.configs_local_title);
		ImageView localDisplay = (ImageView) findViewById( R.id.local_display);
		localDisplay.setOnClickListener( new LocalToggleListener( localLayout, localTitle, localDisplay));
		progressDialog = new AlertDialog.Builder( this, R.style.CustomProgressDialog).create();
		View dialogView = LayoutInflater.from( this).inflate( R.layout.custom_progress_dialog_view_white, null);
		progressDialog.setView( dialogView, 0, 0, 0, 0);
		progressDialog.setCanceledOnTouchOutside( false);
		
		// Its constructor looks up views in the content view set above, so setContentView must
		// have run first.
		deviceAddDialog = new DeviceAddDialog();
	}

	/**
	 * Imports the first entry of a downloaded file of the given type, then refreshes the local
	 * list.
	 */
	public static void importConfigFile(MyPrivateActivity activity, String contentType, File file) {
		InputStream is = null;
		JsonReader reader;
		JSONArray jsonArray;
		// contentType is also the folder name the download task used: "i" for intensity, "c" for
		// key configs, "m" for macros. Any other value does nothing.
		if (contentType.equals( "i")) {
			try {
				is = new FileInputStream( file);
				// The whole file is read in one call into a buffer sized by available(). The text
				// is stored in the form TextTransformer.encode produced, so it is decoded before
				// parsing.
				int count = is.available();
				byte[] buf = new byte[count];
				int len = is.read( buf);
				String text = new String( buf, 0, len, StandardCharsets.UTF_8);
				text = TextTransformer.getInstance().decode( text);
				reader = new JsonReader( new StringReader( text));
				reader.setLenient(true);
				Gson gson = new Gson();
				WeaponDetectorClient.Intensity[] array = (WeaponDetectorClient.Intensity[]) gson.fromJson(reader, WeaponDetectorClient.Intensity[].class);
				// Only the first element is imported. A null or empty array deletes the file. A
				// null first element or null data returns and keeps the file, and so does an
				// exception.
				if (array != null && array.length > 0) {
					WeaponDetectorClient.Intensity intensity = array[0];
					if (intensity != null && intensity.data != null) {
						boolean applying;
						DbManager dbManager = DbManager.getInstance();
						// The game row must exist before the game is switched to and its intensity
						// applied.
						if (!dbManager.gameExists( intensity.packageName)) {
							dbManager.insertGame( intensity.packageName);
							dbManager.insertGameApp( intensity.packageName, AppHelper.getAppLabel( activity, intensity.packageName));
						}
						WeaponDetectorClient weaponDetector = WeaponDetectorClient.getInstance();
						if (!intensity.packageName.equals( weaponDetector.currentPackageName)) {
							weaponDetector.setCurrentGame( intensity.packageName, false, false);
						}
						// A locked item with a bound address is applied only while that address is
						// a known device that is connected and not unbound. Otherwise the user
						// gets a warning and nothing changes.
						if (intensity.locked != 1 || TextUtils.isEmpty( intensity.boundAddress)) {
							applying = true;
						} else {
							Device device = Device.getInstance();
							Device.DeviceEntry entry = device.findEntryByAddress( intensity.boundAddress);
							if (entry != null && device.isStateConnected(entry.id) && !entry.unbound) {
								applying = true;
							} else {
								new AlertDialog.Builder( activity).setTitle( R.string.apply_with_bound_address_warning)
								.setNegativeButton( android.R.string.cancel, null).show();
								applying = false;
							}
						}
						if (applying) {
							weaponDetector.applyIntensity( intensity.data, null, true, true, true, 1f, intensity.locked == 1, intensity.boundAddress, intensity.expiry);
							weaponDetector.refreshState();
							activity.refreshLocalList();
						}
					}
					return;
				}
				file.delete();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (contentType.equals( "c")) {
				try {
					is = new FileInputStream( file);
					int count = is.available();
					byte[] buf = new byte[count];
					int len = is.read( buf);
					String text = new String( buf, 0, len, StandardCharsets.UTF_8);
					String contentText = TextTransformer.getInstance().decode( text);
					reader = new JsonReader( new StringReader( contentText));
					reader.setLenient(true);
					Gson gson = new Gson();
					GameConfig.Config[] array = (GameConfig.Config[]) gson.fromJson(reader, GameConfig.Config[].class);
					// A null or empty array deletes the file and imports nothing.
					if (array == null || array.length <= 0) {
						file.delete();
						return;
					}
					GameConfig.Config config = array[0];
					boolean applying;
					if (config.locked != 1 || TextUtils.isEmpty( config.boundAddress)) {
						applying = true;
					} else {
						Device device = Device.getInstance();
						Device.DeviceEntry entry = device.findEntryByAddress( config.boundAddress);
						if (entry == null || !device.isStateConnected(entry.id) || entry.unbound) {
							new AlertDialog.Builder( activity).setTitle( R.string.apply_with_bound_address_warning)
								.setNegativeButton( android.R.string.cancel, null).show();
							applying = false;
						} else {
							applying = true;
						}
					}
					if (applying) {
						// config.data is replaced by the first object of the decoded JSON text
						// itself, so parseConfig below reads the whole object as it was in the
						// file.
						jsonArray = new JSONArray( contentText);
						config.data = jsonArray.getJSONObject(0).toString();
						ArrayList<MouseConfig> keyDataList = GameConfig.parseConfig( config.data);
						if (keyDataList != null) {
							DbManager dbManager = DbManager.getInstance();
							String pkg = config.packageName;
							if (!dbManager.gameExists( pkg)) {
								dbManager.insertGame( pkg);
								dbManager.insertGameApp( pkg, AppHelper.getAppLabel( activity, pkg));
							}
							String deviceId = config.deviceName;
							// A config chosen in the device dialog overrides the device named in
							// the file.
							if (activity.deviceAddDialog.selectedConfig != null) {
								deviceId = activity.deviceAddDialog.selectedConfig.deviceName;
							}
							// The new row id becomes the index under which every key entry below
							// is saved.
							int configIndex = (int)dbManager.insertConfig( deviceId, pkg, config.name, config.locked, config.boundAddress, config.icon);
							WeaponDetectorClient weaponDetector = WeaponDetectorClient.getInstance();
							boolean isCurPkg = pkg.equals( weaponDetector.currentPackageName);
							boolean isMouseConn = weaponDetector.isMouseConnected();
							MacroItem macroItem = new MacroItem();
							macroItem.key = pkg;
							macroItem.index = configIndex;
							Iterator<MouseConfig> iterator = keyDataList.iterator();
							while (iterator.hasNext()) {
								MouseConfig entry = iterator.next();
								// An entry whose title already exists for this game keeps the
								// origin of the first stored entry with that title.
								if (entry.hasValidTitle()) {
									ArrayList<MouseConfig> existing = dbManager.getKeyInfosByName( pkg, entry.title);
									if (!existing.isEmpty()) {
										entry.origin = existing.get( 0).origin;
									}
								}
								// Type 1 entries are stored as type 0 when they belong to the
								// current game and no mouse is connected.
								if (entry.type == 1 && isCurPkg && !isMouseConn) {
									entry.type = 0;
								}
								// The same MacroItem is reused. setPosition loads each entry
								// before saveConfig writes it.
								macroItem.setPosition( entry);
								dbManager.saveKeyInfo( macroItem);
							}
							activity.refreshLocalList();
						}
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (contentType.equals( "m")) {
				try {
					is = new FileInputStream( file);
					int count = is.available();
					byte[] buf = new byte[count];
					int len = is.read( buf);
					String text = new String( buf, 0, len, StandardCharsets.UTF_8);
					String contentText = TextTransformer.getInstance().decode( text);
					reader = new JsonReader( new StringReader( contentText));
					reader.setLenient(true);
					Gson gson = new Gson();
					GameConfig.Macro[] array = (GameConfig.Macro[]) gson.fromJson(reader, GameConfig.Macro[].class);
					// Macros are added without the bound-address check, and the file is kept even
					// when the array is empty.
					if (array != null && array.length > 0) {
						GameConfig.Macro macro = array[0];
						jsonArray = new JSONArray( contentText);
						macro.data = jsonArray.getJSONObject(0).toString();
						GameConfig.getInstance().saveMacro( macro.packageName, macro);
						activity.refreshLocalList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Starts the upload of a local item by type. Key configs and macros upload at once, while
	 * intensity items first ask for a name.
	 */
	public static void uploadConfig(MyPrivateActivity activity, ConfigItem item, String locked) {
		// The item's own lock flag is passed as a boolean, and the locked string argument is
		// passed through unchanged.
		int my_source_var_locked = item.locked;
		if (item.type.equals( "c")) {
			ArrayList<MouseConfig> entries;
			DbManager dbManager = DbManager.getInstance();
			// Source 1 items come from GameConfig and carry their data in payload with an empty
			// id. Source 0 items come from the database with the row id as text, so parseInt only
			// sees numeric ids.
			if (item.downloaded == 1) {
				entries = GameConfig.parseConfig(((GameConfig.Config) item.tag).data);
			} else {
				entries = dbManager.getKeyInfos(Integer.parseInt(item.key));
			}
			// With no key entries nothing is uploaded and no progress dialog appears.
			if (!entries.isEmpty()) {
				activity.progressDialog.show();
				GameConfig.getInstance().addConfig(activity, item.packageName, entries, item.name, "", "", locked, item.deviceName, true, true, false, my_source_var_locked == 1, true, true, new UploadResultHandlerC(activity, item, locked));
				return;
			}
			return;
		}
		if (item.type.equals( "i")) {
			View view = LayoutInflater.from( activity).inflate( R.layout.edittext, null);
			EditText editText = view.findViewById(R.id.editText);
			AlertDialog dialog = new AlertDialog.Builder( activity)
				.setTitle( R.string.my_private_configs_local_upload_rename)
				.setPositiveButton( android.R.string.ok, new NamedUploadClick(activity, editText, item, locked))
				.setNegativeButton( android.R.string.cancel, new HideKeyboardClick( activity, editText))
				.setCancelable( false)
				.create();
			if (dialog.getWindow() != null) {
				dialog.setView( view, 50, 25, 50, 0);
			}
			// The current name is preselected so that typing replaces it.
			editText.setText( item.name);
			editText.selectAll();
			editText.setTextColor( activity.getResources().getColor( R.color.colorTextPrimary));
			editText.requestFocus();
			dialog.show();
			return;
		}
		if (item.type.equals( "m")) {
			// For macros, payload holds the GameConfig.Macro that loadAllConfigs attached.
			GameConfig.Macro macro = (GameConfig.Macro) item.tag;
			MouseConfig entry = GameConfig.parseEntryFromText(macro.data, macro.style);
			activity.progressDialog.show();
			GameConfig.getInstance().addMacro(activity, item.packageName, entry, item.name, "", "", locked, macro.anchored, true, true, false, my_source_var_locked == 1, true, new UploadResultHandlerM(activity, item, locked));
		}
	}

	public final void updateActionTitle() {
		if (selectionMode) {
			int count = localAdapter.getCheckedCount();
			String title = getString(R.string.config_share_s) + "(" + count + ")";
			TextView textView = (TextView) findViewById(R.id.action_label);
			textView.setText(title);
		}
	}

	public static void refreshRemoteList(MyPrivateActivity activity) {
		ConfigAdapter adapter = activity.remoteAdapter;
		AccountManager accountMgr = AccountManager.getInstance();
		ArrayList<ConfigItem> accountConfigs = accountMgr.configItems;
		ArrayList<ConfigItem> list = adapter.items;
		// The adapter's own list is refilled in place, so the list object held by the adapter
		// stays the same.
		list.clear();
		list.addAll(accountConfigs);
		adapter = activity.remoteAdapter;
		adapter.notifyDataSetChanged();
		int count = adapter.getItemCount();
		if (count == 0) {
			activity.remoteList.setVisibility( View.GONE);
			activity.findViewById(R.id.remote_empty).setVisibility( View.VISIBLE);
		} else {
			activity.remoteList.setVisibility( View.VISIBLE);
			activity.findViewById(R.id.remote_empty).setVisibility( View.GONE);
		}
	}

	/**
	 * Reloads every local item and ignores gameFilter and typeFilter. applyLocalFilter is the
	 * filtered variant.
	 */
	public final void refreshLocalList() {
		ConfigAdapter adapter = localAdapter;
		ArrayList<ConfigItem> newItems = loadAllConfigs();
		ArrayList<ConfigItem> list = adapter.items;
		list.clear();
		list.addAll(newItems);
		adapter = localAdapter;
		adapter.notifyDataSetChanged();
		if (adapter.getItemCount() == 0) {
			localList.setVisibility( View.GONE);
			findViewById(R.id.local_empty).setVisibility( View.VISIBLE);
		} else {
			localList.setVisibility( View.VISIBLE);
			findViewById(R.id.local_empty).setVisibility( View.GONE);
		}
	}

	/**
	 * Builds the local list in a fixed order: database key configs, then those of the mouse pseudo
	 * package per mouse device, then GameConfig key configs, weapon intensity items and macros.
	 * GameConfig entries marked downloaded are left out.
	 */
	public final ArrayList<ConfigItem> loadAllConfigs() {
		ArrayList<ConfigItem> result = new ArrayList<>();
		
		DbManager dbManager = DbManager.getInstance();
		// Labels are resolved once per package and reused by all sections below.
		HashMap<String, String> namesMap = new HashMap<>();
		for (String pkg : dbManager.listGamePackages()) {
			String label = AppHelper.getAppLabel( this, pkg);
			if ("MOUSE_GAME_PACKAGE_NAME".equals(pkg)) {
				label = getString(R.string.pc_game);
			}
			namesMap.put( pkg, label);
		}
		// key configs stored in the database
		for (String pkg : dbManager.listGamePackages()) {
			String appName = namesMap.get(pkg);
			for (Device.DeviceConfig config : Device.getInstance().configs) {
				for (Pair<Integer, String> key : dbManager.listConfigPairs(config.getName(), pkg)) {
					String configName = key.second;
					// Database items use source 0 and the row id as text for id. uploadConfig
					// relies on this to fetch their key entries.
					ConfigItem item = new ConfigItem(pkg, appName, config.getName(), "c", configName, "", "", "", 1, String.valueOf(key.first), 0L, 0, 0, dbManager.locked(key.first), dbManager.boundAddress(key.first), false);
					result.add( item);
				}
			}
		}
		for (Device.DeviceConfig config : Device.getInstance().configs) {
			if (config.isMouse()) {
				for (Pair<Integer, String> key : dbManager.listConfigPairs(config.getName(), "MOUSE_GAME_PACKAGE_NAME")) {
					ConfigItem item = new ConfigItem("MOUSE_GAME_PACKAGE_NAME", config.getDisplayMame(), config.getName(), "c", key.second, "", "", "", 1, String.valueOf(key.first), 0L, 0, 0, dbManager.locked(key.first), dbManager.boundAddress(key.first), false);
					result.add( item);
				}
			}
		}
								
		// key configs saved by the game config manager
		GameConfig gameMgr = GameConfig.getInstance();
		for (String pkg : dbManager.listGamePackages()) {
			String appName = namesMap.get( pkg);
			Device.DeviceConfig[] localConfig = Device.getInstance().configs;
			int localConfigCount = localConfig.length;
			for (int j = 0; j < localConfigCount; j++) {
				for (GameConfig.Config downloadedConfig : gameMgr.getConfigs( pkg, localConfig[j].getName(), false)) {
					if (!downloadedConfig.downloaded) {
						// GameConfig items use source 1, an empty id and the config itself as
						// payload.
						ConfigItem item = new ConfigItem( pkg, appName, downloadedConfig.deviceName, "c", downloadedConfig.name, "", downloadedConfig.author, downloadedConfig.description, 1, "", 0L, 0, 1, downloadedConfig.locked, "", false);
						item.tag = downloadedConfig;
						result.add(item);
					}
				}
			}
		}
		for (Device.DeviceConfig config : Device.getInstance().configs) {
			if (config.isMouse()) {
				for (GameConfig.Config downloadedConfig2 : gameMgr.getConfigs( "MOUSE_GAME_PACKAGE_NAME", config.getName(), false)) {
					if (!downloadedConfig2.downloaded) {
						// namesMap has this key only when listPackageNames returns the pseudo
						// package. Otherwise appName is null, and the adapter and filters show
						// pc_game for this package anyway.
						ConfigItem item2 = new ConfigItem( "MOUSE_GAME_PACKAGE_NAME", namesMap.get("MOUSE_GAME_PACKAGE_NAME"), downloadedConfig2.deviceName, "c", downloadedConfig2.name, "", downloadedConfig2.author, downloadedConfig2.description, 1, "", 0L, 0, 1, downloadedConfig2.locked, "", false);
						item2.tag = downloadedConfig2;
						result.add(item2);
					}
				}
			}
		}
		
		// weapon intensity configs
		for (String pkg : dbManager.listGamePackages()) {
			String appName = namesMap.get(pkg);
			final String weaponsConf = dbManager.weaponConfig(pkg);
			if (!TextUtils.isEmpty(weaponsConf)) {
				try {
					JsonReader reader = new JsonReader(new StringReader(weaponsConf));
					reader.setLenient(true);
					WeaponConfig conf = (WeaponConfig) new Gson().fromJson( reader, WeaponConfig.class);
					for ( WeaponConfig.WeaponInfo weapon: conf.weapons) {
						if (weapon.accessoryIntensity != null) {
							boolean valid = false;
							// Each accessory axis has one slot more than its list, so the array is
							// (sensitivities+1)×(sights+1)×(butts+1)×(grips+1)×(muzzles+1). With
							// 2, 3, 0, 1 and 4 entries that is 3×4×1×2×5 = 120 cells at most. A
							// weapon counts as soon as one cell holds 0 or more, and the !valid
							// checks end the outer loops after the inner break.
							for ( int sitIdx = 0; (!valid) && sitIdx < conf.sensitivities.length + 1; sitIdx++) {
								for ( int sightIdx = 0; (!valid) && sightIdx < conf.sights.length + 1; sightIdx++) {
									for ( int buttIdx = 0; (!valid) && buttIdx < conf.butts.length + 1; buttIdx++) {
										for ( int gripIdx = 0; (!valid) && gripIdx < conf.grips.length + 1; gripIdx++) {
											for ( int muzzleIdx = 0; muzzleIdx < conf.muzzles.length + 1; muzzleIdx++) {
												if (weapon.accessoryIntensity[sitIdx][sightIdx][buttIdx][gripIdx][muzzleIdx] >= 0) {
													valid = true;
													break;
												}
											}
										}
									}
								}
							}
							if (valid) {
								// The boolean lock is mapped to 1 or 0 to match the other item
								// types.
								ConfigItem configItem = new ConfigItem( pkg, appName, "", "i", getString( R.string.float_fps_assist_shoot_count), "", "", "", 1, "", 0L, 0, 0, conf.locked ? 1 : 0, conf.boundAddress, false);
								configItem.tag = conf;
								result.add(configItem);
								// At most one intensity item is listed per package, taken from the
								// first weapon that has a set cell.
								break;
							}
						}
					}
				} catch (Exception e) {
					AppHelper.logException("parse user weapons config failed", e);
				}
			}
		}
		// macros
		for (String pkg : dbManager.listGamePackages()) {
			String appName = namesMap.get(pkg);
			for ( GameConfig.Macro downloadedConfig5 : gameMgr.getMacros( pkg, false, false)) {
				if (!downloadedConfig5.downloaded) {
					// Macros have an empty device id, so their row shows no icon.
					ConfigItem item5 = new ConfigItem(pkg, appName, "", "m", downloadedConfig5.name, "", downloadedConfig5.author, downloadedConfig5.description, 1, "", 0L, 0, 1, downloadedConfig5.locked, "", false);
					item5.tag = downloadedConfig5;
					result.add(item5);
				}
			}
		}
		Device.DeviceConfig[] localConfig6 = Device.getInstance().configs;
		for (Device.DeviceConfig config6 : localConfig6) {
			if (config6.isMouse()) {
				GameConfig.Macro[] macros = gameMgr.getMacros("MOUSE_GAME_PACKAGE_NAME", false, false);
				for (GameConfig.Macro downloadedConfig6 : macros) {
					if (!downloadedConfig6.downloaded) {
						// Mouse macros carry the anchored value in the device slot, and the row
						// icon is looked up from it.
						ConfigItem item6 = new ConfigItem("MOUSE_GAME_PACKAGE_NAME", namesMap.get( "MOUSE_GAME_PACKAGE_NAME"), downloadedConfig6.anchored, "m", downloadedConfig6.name, "", downloadedConfig6.author, downloadedConfig6.description, 1, "", 0L, 0, 1, downloadedConfig6.locked, "", false);
						item6.tag = downloadedConfig6;
						result.add( item6);
					}
				}
			}
		}
		return result;
	}

	@Override
	public final void onBackPressed() {
		// Back first leaves selection mode and restores the filter bar. Only outside selection
		// mode does the activity close.
		if (selectionMode) {
			selectionMode = false;
			localAdapter.notifyDataSetChanged();
			filterLayout.setVisibility( View.VISIBLE);
			actionLayout.setVisibility( View.INVISIBLE);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		unregisterReceiver( statusReceiver);
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	/**
	 * Rebuilds from storage on every call, so filtering never narrows an already filtered list.
	 */
	public static void applyLocalFilter(MyPrivateActivity activity) {
		ArrayList<ConfigItem> localItems = activity.loadAllConfigs();
		String gameFilter = activity.gameFilter;
		String typeFilter = activity.typeFilter;
		String all = activity.getString( R.string.filter_game_all);
		ArrayList<ConfigItem> filteredItems = new ArrayList();
		Iterator<ConfigItem> iterator = localItems.iterator();
		while (iterator.hasNext()) {
			ConfigItem item = iterator.next();
			
			String name = item.appName;
			if ("MOUSE_GAME_PACKAGE_NAME".equals( item.packageName)) {
				name = activity.getString( R.string.pc_game);
			}
			// An empty or null game filter, or the "all" entry, lets every game through.
			if (!TextUtils.isEmpty( gameFilter) && !all.equals( gameFilter) && !name.equals( gameFilter)) {
				continue;
			}

			String typeName = "";
			if (item.type.equals( "c")) {
				typeName = activity.getString( R.string.my_configs_type_keys);
			} else {
				String type2 = item.type;
				if (type2.equals( "i")) {
					typeName = activity.getString( R.string.my_configs_type_intensity);
				} else if (type2.equals( "m")) {
					typeName = activity.getString( R.string.my_configs_type_macro);
				}
			}
			// Unlike the game filter, a null typeFilter matches no item, since neither comparison
			// accepts null.
			if (!(all.equals( typeFilter) || typeName.equals( typeFilter))) {
				continue;
			}
			filteredItems.add( item);
		}
		ArrayList<ConfigItem> list63 = activity.localAdapter.items;
		list63.clear();
		list63.addAll( filteredItems);
		activity.localAdapter.notifyDataSetChanged();
		if (activity.localAdapter.getItemCount() == 0) {
			activity.localList.setVisibility( View.GONE);
			activity.findViewById( R.id.local_empty).setVisibility( View.VISIBLE);
		} else {
			activity.localList.setVisibility( View.VISIBLE);
			activity.findViewById( R.id.local_empty).setVisibility( View.GONE);
		}
	}

	public final class DeviceAddDialog {
		public final ArrayList<DeviceItem> devices = new ArrayList<DeviceItem>();
		public ConfigItem selectedConfig = null;
		public final RelativeLayout dialogContainer;
		public final TextView titleView;
		public final DeviceAdapter deviceAdapter;
		public final RecyclerView deviceList;

		/**
		 * Does nothing when the container is not shown. The dim background fades from 1 to 0 while
		 * the panel slides down by device_add_dlg_height, both over 250 ms. The container is set
		 * GONE only when the animation ends.
		 */
		public final void hideDialog() {
			View dialodGroup = dialogContainer;
			if (!dialodGroup.isShown()) {
				return;
			}
			AnimatorSet animSet = new AnimatorSet();
			
			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(dialodGroup.findViewById( R.id.bg_device_add), "alpha", new float[]{1.0F, 0.0F}).setDuration( 250L);
			ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(dialodGroup.findViewById( R.id.dlg_device_add), "translationY", new float[]{0.0F, (float) getResources().getDimensionPixelSize( R.dimen.device_add_dlg_height)}).setDuration( 250L);
			animSet.playTogether( alphaAnimator, translationYAnimator);
			
			animSet.setInterpolator( new DecelerateInterpolator());
			animSet.addListener( new Animator.AnimatorListener() {
									@Override
									public final void onAnimationStart(Animator animation) { }

									@Override
									public final void onAnimationEnd(Animator animation) {
										dialogContainer.setVisibility( View.GONE);
									}

									@Override
									public final void onAnimationCancel(Animator animation) { }

									@Override
									public final void onAnimationRepeat(Animator animation) { }
								});
			animSet.start();
		}

		public final void setSelectedConfig(ConfigItem selectedConfig) {
			// Stores a copy, so later changes to the passed item do not reach selectedConfig.
			// importConfigFile reads its deviceId.
			this.selectedConfig = selectedConfig != null?new ConfigItem(selectedConfig.packageName, selectedConfig.appName, selectedConfig.deviceName, selectedConfig.type, selectedConfig.name, selectedConfig.icon, selectedConfig.author, selectedConfig.description, 1, selectedConfig.key, selectedConfig.time, selectedConfig.oneTime, selectedConfig.downloaded, selectedConfig.locked, selectedConfig.boundAddress, selectedConfig.shared):null;
		}

		public DeviceAddDialog() {
			dialogContainer = (RelativeLayout)findViewById(R.id.rl_device_add);
			titleView = (TextView)findViewById(R.id.device_add_title);
			ImageView dialogCloser = (ImageView)findViewById(R.id.device_add_close);
			dialogCloser.setOnClickListener( new View.OnClickListener() {
											   @Override
											   public final void onClick(View view) {
												   hideDialog();
											   }
										   });
			View dimmer = findViewById(R.id.bg_device_add);
			dimmer.setOnClickListener( new View.OnClickListener() {
										 @Override
										 public final void onClick(View view) {
											 hideDialog();
										 }
									 });
			// Consumes clicks on the panel so they do not fall through to views beneath it.
			findViewById(R.id.dlg_device_add).setOnClickListener( new ConsumeClickListener());
			deviceAdapter = new DeviceAdapter( MyPrivateActivity.this);
			deviceList = (RecyclerView)findViewById( R.id.device_list);
			deviceList.setAdapter( deviceAdapter);
			devices.clear();
			DeviceInfo instance = DeviceInfo.getInstance();
			Device.DeviceConfig[] configs = Device.getInstance().configs;
			int length = configs.length;
			for (int i = 0; i < length; i++) {
				Device.DeviceConfig config = configs[i];
				DeviceItem item = new DeviceItem();
				item.packageName = config.getName();
				item.displayName = config.getDisplayMame();
				Resources resources = getResources();
				Bitmap bitmap = config.getIconBitmap( MyPrivateActivity.this);
				item.icon = new BitmapDrawable( resources, bitmap);
				// Devices are offered only in USB mode or when they support use without
				// activation.
				if (instance.isUsbMode() || config.isWithoutActivateSupported()) {
					devices.add( item);
				}
			}
			int orientation = getResources().getConfiguration().orientation;
			int columns = 3;
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					columns = 6;
				}
			}
			// There are never more columns than devices: 3 in portrait, 6 in landscape, 3 for any
			// other orientation. For example, 4 devices in landscape give 4 columns, and 2 in
			// portrait give 2.
			// At least one column: GridLayoutManager rejects a span of 0 (no devices).
			int spanCount = Math.max(1, Math.min(devices.size(), columns));
			deviceList.setLayoutManager(new GridLayoutManager( MyPrivateActivity.this, spanCount));
		}

		public final class DeviceItem {
			public String packageName = null;
			public String displayName = null;
			public Drawable icon = null;
		}

		public final class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
			public final LayoutInflater inflater;

			@Override
			public final int getItemCount() {
				return devices.size();
			}

			@Override
			public final void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position) {
				DeviceViewHolder holder2 = (DeviceViewHolder) viewHolder;
				DeviceItem deviceItem1 = devices.get(position);
				holder2.icon.setImageDrawable( deviceItem1.icon);
				String name1 = deviceItem1.displayName;
				holder2.title.setText(name1);
				holder2.itemLayout.setOnClickListener(new DeviceItemClickListener( this, deviceItem1));
			}

			public DeviceAdapter(Context context) {
				inflater = LayoutInflater.from( context);
			}

			@Override
			public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
				View view21 = inflater.inflate( R.layout.device_add_list_item, null);
				return new DeviceViewHolder(view21);
			}

			public final class DeviceViewHolder extends RecyclerView.ViewHolder {
				public final LinearLayout itemLayout;
				public final ImageView icon;
				public final TextView title;

				public DeviceViewHolder(View itemView) {
					super( itemView);
					itemLayout = itemView.findViewById(R.id.list_item);
					icon = itemView.findViewById(R.id.icon);
					title = itemView.findViewById(R.id.title);
				}
			}
		}
	}

	/**
	 * MODE_LOCAL (0) lists stored items with upload and multi-select. Any other mode (1 for the
	 * remote list) shows upload time, delete and download.
	 */
	public final class ConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public final SparseBooleanArray checkedStates = new SparseBooleanArray();
		public final LayoutInflater inflater;
		public final int mode;
		public final ArrayList<ConfigItem> items;

		/**
		 * Returns 0 outside selection mode even if checkedStates still holds entries.
		 */
		public final int getCheckedCount() {
			int count2 = 0;
			if (selectionMode) {
				for ( int position4 = 0; position4 < items.size(); position4++) {
					if (checkedStates.get(position4, false)) {
						count2++;
					}
				}
			}
			return count2;
		}

		@Override
		public final void onBindViewHolder( RecyclerView.ViewHolder viewHolder, final int position) {
			ConfigViewHolder holder = (ConfigViewHolder) viewHolder;
			ConfigItem item = items.get(position);
			Device device = Device.getInstance();
			// A known device shows its own icon. An unknown device shows the item's icon URL if
			// present, else the device icon lookup. With no device id the image is cleared.
			if (!TextUtils.isEmpty(item.deviceName)) {
				if (device.findConfigByName(item.deviceName) != null) {
					Bitmap deviceIcon = device.getDeviceIcon(item.deviceName);
					holder.icon.setImageBitmap(deviceIcon);
				} else {
					String url = item.icon;
					if (!TextUtils.isEmpty(url)) {
						ImageLoader loader = ImageLoader.getInstance();
						loader.displayImage(url, holder.icon);
					} else {
						Bitmap deviceIcon = device.getDeviceIcon(item.deviceName);
						holder.icon.setImageBitmap(deviceIcon);
					}
				}
			} else {
				holder.icon.setImageResource(0);
			}
			String type = item.type;
			int typeRes = 0;
			if (type.equals("c")) {
				typeRes = R.string.my_configs_type_keys;
			} else if (type.equals("i")) {
				typeRes = R.string.my_configs_type_intensity;
			} else if (type.equals("m")) {
				typeRes = R.string.my_configs_type_macro;
			}
			if (typeRes != 0) {
				holder.typeLabel.setText(typeRes);
			}
			if ("MOUSE_GAME_PACKAGE_NAME".equals(item.packageName)) {
				typeRes = R.string.pc_game;
				holder.appNameLabel.setText(typeRes);
			} else {
				String appName = item.appName;
				holder.appNameLabel.setText(appName);
			}
			int locked = item.locked;
			String lockFlag;
			lockFlag = "";
			// The marker is appended once for a locked item and once more for a bound address, so
			// an item with both shows it twice.
			if (locked == 1) {
				lockFlag = "\ud83d\udd12";
			}
			StringBuilder sb = new StringBuilder();
			sb.append(item.name);
			sb.append(lockFlag);
			lockFlag = "";
			if (!TextUtils.isEmpty(item.boundAddress)) {
				lockFlag = "\ud83d\udd12";
			}
			sb.append(lockFlag);
			String nameStr = sb.toString();
			holder.nameLabel.setText(nameStr);
			if (mode == MODE_LOCAL) {
				holder.uploadTimeLabel.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
				holder.transferButton.setText(R.string.my_private_configs_local_upload);
				holder.transferButton.setOnClickListener(new UploadClickListener(this, item));
				View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
					@Override
					public final boolean onLongClick(View view) {
						// Only the first long press enters selection mode, with the pressed row
						// checked and the action bar shown in place of the filter bar. Later long
						// presses return false and leave toggling to the click listener.
						if (!selectionMode) {
							selectionMode = true;
							checkedStates.clear();
							checkedStates.put(position, true);
							notifyDataSetChanged();
							updateActionTitle();
							filterLayout.setVisibility(View.INVISIBLE);
							actionLayout.setVisibility(View.VISIBLE);
							return true;
						}
						return false;
					}
				};
				holder.rowLayout.setOnLongClickListener(longClickListener);
				holder.rowLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						if (selectionMode) {
							// The listeners use the bind-time position. notifyDataSetChanged
							// rebinds the rows, so positions stay current.
							boolean checked = checkedStates.get(position, false);
							checkedStates.put(position, !checked);
							updateActionTitle();
							notifyDataSetChanged();
						}
					}
				});
				// -1 is opaque white. Checked rows get a black tint at alpha 16 of 255.
				int backgroundColor = -1;
				if (selectionMode && checkedStates.get(position, false)) {
					backgroundColor = Color.argb(16, 0, 0, 0);
				}
				holder.rowLayout.setBackgroundColor(backgroundColor);
			} else {
				holder.uploadTimeLabel.setVisibility(View.VISIBLE);
				String format = "yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss";
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
				// uploadTime is in seconds while Date takes milliseconds, so 90 becomes 90000.
				long uploadTimeMs = item.time * 1000L;
				Date date = new Date(uploadTimeMs);
				String timeStr = sdf.format(date);
				
				Context ctx = MyPrivateActivity.this;
				int resId = R.string.my_private_configs_remote_upload_time;
				String remoteText = ctx.getString(resId, timeStr);
				holder.uploadTimeLabel.setText(remoteText);
				
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new DeleteClickListener(this, item));
				holder.transferButton.setText(R.string.my_private_configs_remote_download);
				holder.transferButton.setOnClickListener(new DownloadClickListener(this, item));
			}
		}

		public ConfigAdapter(Context context, int mode, ArrayList<ConfigItem> items) {
			inflater = LayoutInflater.from( context);
			this.mode = mode;
			// Copies the given list. The refresh methods later clear and refill this copy.
			this.items = new ArrayList();
			this.items.addAll( items);
		}

		@Override
		public final int getItemCount() {
			return items.size();
		}

		@Override
		public final int getItemViewType(int position) {
			return 0;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
			View view10 = inflater.inflate(R.layout.my_private_config_list_item, parent, false);
			return new ConfigViewHolder(view10);
		}

		public final class ConfigViewHolder extends RecyclerView.ViewHolder {
			public final View rowLayout;
			public final ImageView icon;
			public final TextView typeLabel;
			public final TextView appNameLabel;
			public final TextView nameLabel;
			public final TextView uploadTimeLabel;
			public final TextView deleteButton;
			public final TextView transferButton;

			public ConfigViewHolder(View itemView) {
				super(itemView);
				this.rowLayout = itemView.findViewById(R.id.list_item);
				this.icon = itemView.findViewById(R.id.icon);
				this.typeLabel = itemView.findViewById(R.id.type);
				this.appNameLabel = itemView.findViewById(R.id.appName);
				this.nameLabel = itemView.findViewById(R.id.name);
				this.uploadTimeLabel = itemView.findViewById(R.id.uploadTime);
				this.deleteButton = itemView.findViewById(R.id.delete);
				this.transferButton = itemView.findViewById(R.id.transfer);
			}
		}
	}

	/**
	 * Fetches text from urls[0] and stores it encoded as folderName/fileName in shared storage. It
	 * then imports that file with folderName as the content type.
	 */
	public static final class ConfigDownloadTask extends AsyncTask<String, Void, String> {
		public final MyPrivateActivity activity;
		public final String folderName;
		public final String fileName;
		public final AlertDialog progressDialog;

		public ConfigDownloadTask(MyPrivateActivity activity, String folderName, String fileName) {
			this.activity = activity;
			this.folderName = folderName;
			this.fileName = fileName;
			// downloading is set on construction and cleared in onPostExecute.
			activity.downloading = true;
			this.progressDialog = (new AlertDialog.Builder( activity, R.style.CustomProgressDialog)).create();
			this.progressDialog.setView( LayoutInflater.from( activity).inflate(R.layout.custom_progress_dialog_view_white, null), 0, 0, 0, 0);
			this.progressDialog.setCanceledOnTouchOutside( false);
		}

		@Override
		public final String doInBackground(String[] urls) {
			return HttpHelper.fetchText(urls[0], null);
		}

		@Override
		public final void onPostExecute(String text) {
			AlertDialog dialog = this.progressDialog;
			dialog.dismiss();
			activity.downloading = false;
				
			// Empty or null text writes nothing.
			if (!TextUtils.isEmpty( text)) {
				OutputStream os = null;
				try {
					AppStorage storage = AppStorage.getInstance();
					File sharedFile = storage.getSharedFile(folderName, fileName);
					os = new FileOutputStream( sharedFile);
					TextTransformer transformer = TextTransformer.getInstance();
					String encText = transformer.encode( text);
					// getBytes uses the default charset, which is UTF-8 on Android. This matches
					// the UTF-8 read in importConfigFile.
					byte[] textData = encText.getBytes();
					os.write( textData);
					os.flush();
				} catch ( Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (os != null) {
							os.flush();
							os.close();
						}
					} catch ( IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs even when the download returned nothing, so a file left by an earlier download
			// with the same name is imported.
			AppStorage storage = AppStorage.getInstance();
			File file = storage.getSharedFile( folderName, fileName);
			if (file.exists()) {
				importConfigFile( activity, folderName, file);
			}
		}

		@Override
		public final void onPreExecute() {
			this.progressDialog.show();
		}
	}

	// Joined from MyPrivateActivity$1.java
    /**
     * Toggles the layout between a fixed height copied from contentView and a weighted share of
     * its parent. A height of 0 marks the weighted state.
     */
    public final class RemoteToggleListener implements View.OnClickListener {
        public final LinearLayout layout;
        public final View contentView;
        public final ImageView toggleIcon;

        public RemoteToggleListener(LinearLayout layout, View contentView, ImageView icon) {
            this.layout = layout;
            this.contentView = contentView;
            toggleIcon = icon;
        }

        @Override
        public void onClick(View v) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();
            if (params.height == 0) {
                // Weight must drop to 0 here, or the parent would still hand extra space to the
                // layout beyond the copied height.
                params.height = contentView.getHeight(); params.weight = 0;
                toggleIcon.setImageResource(R.drawable.password_hiding);
            } else {
                params.height = 0; params.weight = 1;
                toggleIcon.setImageResource(R.drawable.password_display);
            }
            // Setting the params again is what triggers a new layout pass.
            layout.setLayoutParams(params);
        }
    }

	// Joined from MyPrivateActivity$2.java
    /**
     * Same toggle as RemoteToggleListener: a height of 0 means weighted, anything else means fixed
     * to contentView's height.
     */
    public final class LocalToggleListener implements View.OnClickListener {
        public final LinearLayout layout; public final View contentView;
        public final ImageView toggleIcon;
        public LocalToggleListener(LinearLayout layout, View contentView, ImageView icon) {
            this.layout = layout; this.contentView = contentView;
            toggleIcon = icon;
        }
        @Override public void onClick(View v) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)layout.getLayoutParams();
            if (p.height == 0) {
                // If contentView has not been laid out yet, getHeight() is 0. The layout then
                // collapses, and the next click lands in this branch again.
                p.height = contentView.getHeight(); p.weight = 0;
                toggleIcon.setImageResource(R.drawable.password_hiding);
            } else {
                p.height = 0; p.weight = 1;
                toggleIcon.setImageResource(R.drawable.password_display);
            }
            layout.setLayoutParams(p);
        }
    }

	// Joined from MyPrivateActivity$ConfigAdapter$1.java
    /**
     * Row delete button. Nothing is removed until the user confirms; cancel only dismisses the
     * dialog.
     */
    public final class DeleteClickListener implements View.OnClickListener {
        public final ConfigAdapter adapter;
        public final AccountManager.ConfigItem configItem;

        public DeleteClickListener(ConfigAdapter adapter, AccountManager.ConfigItem c) {
            this.adapter = adapter; configItem = c;
        }

        @Override
        public void onClick(View v) {
            // Only the positive button reaches AccountManager.removeConfig.
            new AlertDialog.Builder(MyPrivateActivity.this)
                    .setTitle(R.string.my_private_configs_remote_delete_confirm)
                    .setPositiveButton(R.string.my_private_configs_remote_delete,
                            new DeleteConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, null).create().show();
        }
    }

	// Joined from MyPrivateActivity$ConfigAdapter$1$DeleteConfirmListener.java
    /**
     * Positive-button handler of the delete dialog. It removes the item held by the row's click
     * listener, using the activity as context.
     */
    public final class DeleteConfirmListener
            implements DialogInterface.OnClickListener {
        public final DeleteClickListener clickListener;

        public DeleteConfirmListener(DeleteClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            AccountManager.getInstance().deleteConfig(MyPrivateActivity.this, clickListener.configItem);
        }
    }

	// Joined from MyPrivateActivity$ConfigAdapter$3.java
    /**
     * Row download button. A type "c" item with no device config of the same name goes to the
     * device picker first. Every other item goes straight to the confirm dialog.
     */
    public final class DownloadClickListener implements View.OnClickListener {
        public final ConfigAdapter adapter;
        public final AccountManager.ConfigItem configItem;

        public DownloadClickListener(ConfigAdapter o, AccountManager.ConfigItem a) {
            adapter = o; configItem = a;
        }

        @Override
        public void onClick(View v) {
            // The "MOUSE_GAME_PACKAGE_NAME" entry skips the installed-app check. Any other package
            // must be installed; if it is not, only a toast is shown.
            if (!"MOUSE_GAME_PACKAGE_NAME".equals(configItem.packageName)
                    && !AppHelper.isPackageInstalled(MyPrivateActivity.this, configItem.packageName)) {
                OverlayManager.getInstance().showToast(
                        MyPrivateActivity.this, MyPrivateActivity.this.getString(
                                R.string.please_install_game, configItem.appName
                        ), true
                );
                return;
            }

            // Exact, case-sensitive name match; the first hit is enough.
            boolean existed = false;
            for (final Device.DeviceConfig dc : Device.getInstance().configs) {
                if (dc.getName().equals(configItem.deviceName)) {
                    existed = true;
                    break;
                }
            }
            if (existed || !configItem.type.equals("c")) {
                // This path does not go through the picker, so the picker's selection is cleared.
                deviceAddDialog.setSelectedConfig(null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(MyPrivateActivity.this)
                        .setTitle(configItem.type.equals("i")
                                ? R.string.my_private_configs_remote_download_override_confirm
                                : R.string.my_private_configs_remote_download_confirm)
                        .setPositiveButton(R.string.my_private_configs_remote_download,
                                new DownloadConfirmListener(this))
                        .setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            } else {
                // Remembered for the device picker, whose item click finishes the download.
                deviceAddDialog.setSelectedConfig(configItem);
                final DeviceAddDialog deviceAddDialog = MyPrivateActivity.this.deviceAddDialog;
                // Show the device picker: fade in the backdrop and slide the panel up
                if (!deviceAddDialog.dialogContainer.isShown()) {
                    final RecyclerView.Adapter listAdapter = deviceAddDialog.deviceAdapter;
                    if (listAdapter != null) {
                        // Rows are refreshed before the picker becomes visible. A null adapter is
                        // skipped.
                        listAdapter.notifyDataSetChanged();
                    }
                    deviceAddDialog.titleView.setText(R.string.device_select);
                    final View container = deviceAddDialog.dialogContainer;
                    container.setVisibility(View.VISIBLE);
                    final AnimatorSet set = new AnimatorSet();
                    // The backdrop fades in over 1000 ms, while the panel slides up over 250 ms
                    // from one dialog height below its resting place.
                    set.playTogether(
                            ObjectAnimator.ofFloat(container.findViewById(R.id.bg_device_add), "alpha",
                                    0.0F, 1.0F).setDuration(1000L),
                            ObjectAnimator.ofFloat(container.findViewById(R.id.dlg_device_add), "translationY",
                                    MyPrivateActivity.this.getResources()
                                            .getDimensionPixelSize(R.dimen.device_add_dlg_height), 0.0F)
                                    .setDuration(250L));
                    set.setInterpolator(new DecelerateInterpolator());
                    set.start();
                }
            }
        }
    }

	// Joined from MyPrivateActivity$ConfigAdapter$3$DownloadConfirmListener.java
    /**
     * Runs once the download is confirmed. It imports a shared file already on disk, or else
     * starts a download for type "i", "c" or "m".
     */
    public final class DownloadConfirmListener
            implements DialogInterface.OnClickListener {
        public final DownloadClickListener clickListener;

        public DownloadConfirmListener(DownloadClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            final AccountManager.ConfigItem configItem = clickListener.configItem;
            final ConfigAdapter adapter = clickListener.adapter;
            final File bf = AppStorage.getInstance().getSharedFile(
                    configItem.type, configItem.key
            );
            // A file already on disk is imported directly, with no network request.
            if (bf.exists()) {
                MyPrivateActivity.importConfigFile(MyPrivateActivity.this, configItem.type, bf);
            } else {
                final File dir = bf.getParentFile();
                // Downloads start only if the parent directory exists or can be created. Otherwise
                // the click does nothing.
                if (dir != null && (dir.exists() || dir.mkdirs())) {
                    // The activity's downloading flag keeps a second task from starting. A click
                    // during a download, or an item of any other type, is ignored.
                    if (!MyPrivateActivity.this.downloading && configItem.type.equals("i")) {
                        new MyPrivateActivity.ConfigDownloadTask(MyPrivateActivity.this, configItem.type, configItem.key)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        ApiUrls.buildIntensityUrl(null, true, configItem.key, false, false)
                                );
                    } else if (!MyPrivateActivity.this.downloading && configItem.type.equals("c")) {
                        // Config and macro URLs carry the screen size from DeviceInfo; the
                        // intensity URL does not.
                        final DeviceInfo cd = DeviceInfo.getInstance();
                        new MyPrivateActivity.ConfigDownloadTask(MyPrivateActivity.this, configItem.type, configItem.key)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.buildConfigUrl(
                                        MyPrivateActivity.this, null, cd.screenWidth, cd.screenHeight, null,
                                        true, configItem.key, false, false
                                ));
                    } else if (!MyPrivateActivity.this.downloading && configItem.type.equals("m")) {
                        final DeviceInfo cd = DeviceInfo.getInstance();
                        new MyPrivateActivity.ConfigDownloadTask(MyPrivateActivity.this, configItem.type, configItem.key)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApiUrls.buildMacroUrl(
                                        cd.screenWidth, cd.screenHeight, null,
                                        true, configItem.key, false, false
                                ));
                    }
                }
            }
        }
    }

	// Joined from MyPrivateActivity$ConfigAdapter$UploadClickListener.java
    /**
     * Row upload button. It checks the per-type quota before offering the upload.
     */
    public final class UploadClickListener
            implements View.OnClickListener {
        public final ConfigAdapter adapter;
        public final AccountManager.ConfigItem configItem;
        public UploadClickListener(
                ConfigAdapter adapter, AccountManager.ConfigItem configItem
        ) { this.adapter = adapter; this.configItem = configItem; }

        @Override
        public void onClick(View v) {
            final AccountManager am = AccountManager.getInstance();
            // Counts the account's configs of the same type as this item.
            int count = 0;
            for (final AccountManager.ConfigItem ci : (ArrayList<AccountManager.ConfigItem>) am.configItems) {
                if (ci.type.equals(configItem.type)) ++count;
            }
            final AlertDialog.Builder builder;
            // Strict less-than: with a limit of 5 and 5 stored, the upload is refused. The refusal
            // dialog lists all three type limits and has no upload button.
            if (count < am.getLimit(configItem.type)) {
                builder = new AlertDialog.Builder(MyPrivateActivity.this)
                        .setTitle(R.string.my_private_configs_local_upload_confirm)
                        .setPositiveButton(R.string.my_private_configs_local_upload,
                                new UploadCheckListener(this));
            } else {
                builder = new AlertDialog.Builder(MyPrivateActivity.this)
                        .setTitle(R.string.my_private_configs_local_upload)
                        .setMessage(MyPrivateActivity.this.getString(
                                R.string.my_private_configs_local_upload_too_many,
                                am.getLimit("c"), am.getLimit("i"), am.getLimit("m")
                        ));
            }
            builder.setNegativeButton(android.R.string.cancel, null)
                    .create().show();
        }
    }

	// Joined from MyPrivateActivity$ConfigAdapter$UploadClickListener$UploadCheckListener.java
    /**
     * Second step of an upload, run from the upload confirm dialog.
     */
    public final class UploadCheckListener
            implements DialogInterface.OnClickListener {
        public final UploadClickListener clickListener;

        public UploadCheckListener(
                UploadClickListener clickListener
        ) { this.clickListener = clickListener; }

        @Override
        public void onClick(DialogInterface d, int i) {
            // 上传绑定中状态的配置，必须有正在连接的设备，且只能弹窗询问当前连接的设备
            final AccountManager.ConfigItem item = clickListener.configItem;
            // lockMode 1 needs exactly one entry from filterEntries(2, false). With zero or
            // several entries, only a warning with a cancel button is shown. With exactly one, the
            // user is asked before uploading with that entry's address.
            if (item.locked == 1) {
                final ArrayList devices = Device.getInstance().filterEntries(
                        2, false
                );
                if (devices.size() != 1) {
                    new AlertDialog.Builder(MyPrivateActivity.this)
                            .setMessage(R.string.upload_locked_should_connected_warning)
                            .setNegativeButton(android.R.string.cancel, null).create().show();
                } else {
                    new AlertDialog.Builder(MyPrivateActivity.this)
                            .setMessage(R.string.upload_locked_should_bound_address_confirm)
                            .setPositiveButton(android.R.string.ok,
                                    new UploadDeviceListener(
                                            this, devices)
                            ).setNegativeButton(android.R.string.cancel, null).create().show();
                }
            } else {
                // Any other lock mode uploads with the address already stored on the item.
                MyPrivateActivity.uploadConfig(
                        MyPrivateActivity.this, item, item.boundAddress
                );
            }
        }
    }

	// Joined from MyPrivateActivity$ConfigAdapter$UploadClickListener$UploadCheckListener$UploadDeviceListener.java
    /**
     * Confirms a locked upload by binding it to the address of the first device entry. The caller
     * only builds this listener for a list of exactly one; an empty list would make get(0) throw.
     */
    public final class UploadDeviceListener
            implements DialogInterface.OnClickListener {
        public final UploadCheckListener checkListener;
        public final List devices;
        public UploadDeviceListener(
                UploadCheckListener checkListener,
                ArrayList list
        ) { this.checkListener = checkListener; devices = list; }
        @Override public void onClick(DialogInterface d, int i) {
            MyPrivateActivity.uploadConfig(
                    MyPrivateActivity.this,
                    checkListener.clickListener.configItem,
                    ((Device.DeviceEntry)devices.get(0)).getAddress()
            );
        }
    }

	// Joined from MyPrivateActivity$DeviceAddDialog$2.java
    public final class ConsumeClickListener implements View.OnClickListener {
        // Intentionally does nothing
        @Override public void onClick(View v) {}
    }

	// Joined from MyPrivateActivity$DeviceAddDialog$DeviceAdapter$DeviceItemClickListener.java
    /**
     * Picking a device hides the picker, copies the matching device config's name onto the
     * selection, and then asks to confirm the download.
     */
    public final class DeviceItemClickListener
            implements View.OnClickListener {
        public final DeviceAddDialog.DeviceAdapter adapter;
        public final DeviceAddDialog.DeviceItem item;
        public DeviceItemClickListener(
                DeviceAddDialog.DeviceAdapter adapter, DeviceAddDialog.DeviceItem item
        ) { this.adapter = adapter; this.item = item; }

        @Override
        public void onClick(View v) {
            // Assumes a config exists for the item's packageName; c is used without a null check.
            final Device.DeviceConfig c =
                    Device.getInstance().findConfigByName(item.packageName);
            // Hidden at once; no closing animation runs.
            deviceAddDialog.dialogContainer.setVisibility(View.GONE);
            deviceAddDialog.selectedConfig.deviceName = c.getName();
            new AlertDialog.Builder(MyPrivateActivity.this)
                    .setTitle(deviceAddDialog.selectedConfig.type.equals("i")
                            ? R.string.my_private_configs_remote_download_override_confirm
                            : R.string.my_private_configs_remote_download_confirm
                    ).setPositiveButton(R.string.my_private_configs_remote_download,
                            new DeviceDownloadConfirmListener(this)
                    ).setNegativeButton(android.R.string.cancel, null)
                    .create().show();
        }
    }

	// Joined from MyPrivateActivity$DeviceAddDialog$DeviceAdapter$DeviceItemClickListener$DeviceDownloadConfirmListener.java
    /**
     * Picker version of the download confirmation. It reads the dialog's selectedConfig and only
     * ever downloads type "c"; other types are imported only if their file is already on disk.
     */
    public final class DeviceDownloadConfirmListener
            implements DialogInterface.OnClickListener {
        public final DeviceItemClickListener itemListener;

        public DeviceDownloadConfirmListener(
                DeviceItemClickListener itemListener
        ) { this.itemListener = itemListener; }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            // selectedConfig must still be set when this runs, since it is dereferenced without a
            // check.
            final File bf = AppStorage.getInstance().getSharedFile(
                    deviceAddDialog.selectedConfig.type,
                    deviceAddDialog.selectedConfig.key
            );
            if (bf.exists()) {
                MyPrivateActivity.importConfigFile(
                        MyPrivateActivity.this,
                        deviceAddDialog.selectedConfig.type,
                        bf
                );
            } else {
                final File dir = bf.getParentFile();
                // No download starts if the parent directory is missing and cannot be created, or
                // if another download is already running.
                if (dir != null && (dir.exists() || dir.mkdirs())) {
                    if (!MyPrivateActivity.this.downloading
                            && deviceAddDialog.selectedConfig.type.equals("c")) {
                        final DeviceInfo cd = DeviceInfo.getInstance();
                        new MyPrivateActivity.ConfigDownloadTask(
                                MyPrivateActivity.this,
                                deviceAddDialog.selectedConfig.type,
                                deviceAddDialog.selectedConfig.key
                        ).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                ApiUrls.buildConfigUrl(
                                        MyPrivateActivity.this, null,
                                        cd.screenWidth, cd.screenHeight, null,
                                        true, deviceAddDialog.selectedConfig.key,
                                        false, false
                                )
                        );
                    }
                }
            }
        }
    }
}

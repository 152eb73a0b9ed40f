package app.floatview;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import app.codec.IntArrayCodec;
import app.config.ConfigCodec;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public final class DbManager{
	
	/**
	 * The cache key is gameName, deviceName and address joined by underscores, e.g.
	 * "arena_pad_A1". bindDevice writes the same format, so both places must change together.
	 */
	public final int resolveConfigId(String deviceName,String address,String gameName){
		final HashMap<String,Integer> map=lockUnlockCallCache;
		String key=gameName+"_"+deviceName+"_"+address;
		Integer value=map.get(key);
		if(value!=null){
			return value.intValue();
		}else{
			Pair<Integer,String> pair=resolveConfig(deviceName,address,gameName);
			if(pair!=null){
				map.put(key,pair.first);
				return pair.first.intValue();
			}else{
				// A failed lookup is cached as -1, so later calls return -1 without touching the
				// database until bindDevice overwrites the same key.
				map.put(key,Integer.valueOf(-1));
				return -1;
			}
		}
	}
	/**
	 * Read-through cache by config id, also seeded by insertConfig and listConfigPairs. A missing
	 * row returns 0 and is not cached, so the query repeats on every call for that id.
	 */
	public final int locked(int configId){
		final HashMap<Integer,Integer> map=lockUnlockDelayCache;
		Integer value=map.get(configId);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.rawQuery("SELECT locked FROM config WHERE _id = ?",new String[]{String.valueOf(configId)});
			if(cursor!=null){
				while(cursor.moveToNext()){
					int v=cursor.getInt(cursor.getColumnIndex("locked"));
					map.put(configId,v);
				}
				cursor.close();
			}
			closeDatabase();
			Integer v=map.get(configId);
			if(v!=null){
				return v.intValue();
			}else{
				return 0;
			}
		}
	}
	/**
	 * Finds the config for a device and game in three steps. First it looks for a device_config
	 * binding for the address. Next it looks for a config of that device name and game marked
	 * activated = 1; the flag is cleared and the config is bound to the address. Last it takes the
	 * first config of that device name and game that no device_config row references. Returns null
	 * unless both an id and a name were found.
	 */
	public final Pair<Integer,String> resolveConfig(String deviceName,String address,String gameName){
		int configId=-1;
		String configName=null;
		SQLiteDatabase db=getReadableDb();
		Cursor cursor=db.rawQuery("SELECT configId FROM device_config WHERE deviceInfoId IN (SELECT _id FROM device_info WHERE address = ?) AND gameName = ?",new String[]{address,gameName});
		if(cursor!=null){
			if(cursor.moveToNext()){
				configId=cursor.getInt(cursor.getColumnIndex("configId"));
			}
			cursor.close();
		}
		if(configId<0){
			cursor=db.rawQuery("SELECT _id, configName FROM config WHERE deviceName = ? AND gameName = ? AND activated = ?",new String[]{deviceName,gameName,"1"});
			if(cursor!=null){
				if(cursor.moveToNext()){
					configId=cursor.getInt(cursor.getColumnIndex("_id"));
					configName=cursor.getString(cursor.getColumnIndex("configName"));
				}
				cursor.close();
			}
			if(configId>=0&&configName!=null){
				// Clearing activated means the next lookup for this device name and game no longer
				// finds this config by its flag. That lookup goes by the binding or falls through
				// to the unbound-config search.
				db.execSQL("UPDATE config SET activated = ? WHERE _id = ?",new Object[]{"0",String.valueOf(configId)});
			}
			// The read handle is released before bindDevice, which opens and closes its own.
			closeDatabase();
			if(configId>=0&&configName!=null){
				bindDevice(configId,deviceName,address,gameName);
			}
		}else{
			cursor=db.rawQuery("SELECT configName FROM config WHERE _id = ?",new String[]{String.valueOf(configId)});
			if(cursor!=null){
				if(cursor.moveToNext()){
					configName=cursor.getString(cursor.getColumnIndex("configName"));
				}
				cursor.close();
			}
			closeDatabase();
		}
		// The config picked in this step is not written to device_config, so only the
		// resolveConfigId cache remembers the choice. Once another device gets bound to it, a
		// fresh lookup skips it.
		if(configId<0){
			// listConfigPairs also refreshes lockUnlockDelayCache for every row it returns. It
			// opens and closes its own handle, so the open below is a separate one.
			ArrayList<Pair<Integer,String>> list=listConfigPairs(deviceName,gameName);
			if(list.size()>0){
				// This handle is opened only when the list is non-empty and is closed at the end
				// of the same block, which keeps opens and closes paired.
				db=getReadableDb();
				boolean matched;
				Cursor cur;
				// Configs are tried in cursor order and the first with no device_config row wins.
				// If every config is bound, configId stays -1 and the method returns null.
				for(Pair<Integer,String> pair:list){
					matched=false;
					cur=db.rawQuery("SELECT _id FROM device_config WHERE configId = ?",new String[]{String.valueOf(pair.first)});
					if(cur!=null){
						matched=cur.moveToNext();
						cur.close();
					}
					if(!matched){
						configId=pair.first.intValue();
						break;
					}
				}
				if(configId>=0){
					cursor=db.rawQuery("SELECT configName FROM config WHERE _id = ?",new String[]{String.valueOf(configId)});
					if(cursor!=null){
						if(cursor.moveToNext()){
							configName=cursor.getString(cursor.getColumnIndex("configName"));
						}
						cursor.close();
					}
				}
				closeDatabase();
			}
		}
		if(configId>=0&&configName!=null){
			return new Pair<Integer,String>(Integer.valueOf(configId),configName);
		}else{
			return null;
		}
	}
	/**
	 * Both outcomes are cached; insertGame switches the entry to true.
	 */
	public final boolean gameExists(String gameName){
		final HashMap<String,Boolean> map=gameExistsCache;
		Boolean value=map.get(gameName);
		if(value!=null){
			return value.booleanValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"gameName"},"gameName = ?",new String[]{gameName},null,null,null,null);
			boolean exists=cursor.moveToNext();
			cursor.close();
			closeDatabase();
			map.put(gameName,Boolean.valueOf(exists));
			return exists;
		}
	}
	public final int simulatorQuickPause(String gameName){
		// The value is cached in deviceCache, and the cache is filled through
		// DialogHelper.Utils.updateCache rather than a direct put.
		final HashMap<String,Integer> map=deviceCache;
		Integer value=map.get(gameName);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"simulatorQuickPause"},"gameName = ?",new String[]{gameName},null,null,null,null);
			int pause=0;
			if(cursor!=null){
				while(cursor.moveToNext()){
					pause=cursor.getInt(cursor.getColumnIndex("simulatorQuickPause"));
				}
				cursor.close();
			}
			app.ui.ViewUtils.registerIndex(this,Integer.valueOf(pause),map,gameName);
			return pause;
		}
	}
	/**
	 * For each row, a non-empty weaponConfigBlob takes precedence and is gunzipped as UTF-8 text;
	 * only rows without a blob use the plain weaponConfig column. With several rows the last one
	 * wins. Non-empty text goes through ConfigCodec.decode, and empty text is returned as it is.
	 */
	public final String weaponConfig(String gameName){
		SQLiteDatabase db=getReadableDb();
		Cursor cursor=db.query("game",new String[]{"weaponConfig","weaponConfigBlob"},"gameName = ?",new String[]{gameName},null,null,null,null);
		// The CursorWindow(String, long) constructor exists from API 28. 5242880 bytes is 5 × 1024
		// × 1024, a 5 MiB window. Below API 28 the cursor keeps its default window.
		if(Build.VERSION.SDK_INT>=28){
			// weapon configs may not fit into the default cursor window
			CursorWindow window=new CursorWindow("queryGameTime",5242880L);
			((AbstractWindowedCursor)cursor).setWindow(window);
		}
		String config="";
		if(cursor!=null){
			while(cursor.moveToNext()){
				byte[] blob=cursor.getBlob(cursor.getColumnIndex("weaponConfigBlob"));
				if(blob!=null&&blob.length>0){
					boolean debug=AppHelper.debugEnabled;
					// config is set to null before decoding, so a blob that fails to decode makes
					// the method return null rather than the empty string.
					config=null;
					try{
						ByteArrayInputStream stream=new ByteArrayInputStream(blob);
						GZIPInputStream gzipStream=new GZIPInputStream(stream);
						BufferedReader reader=new BufferedReader(new InputStreamReader(gzipStream,StandardCharsets.UTF_8));
						StringBuilder builder=new StringBuilder();
						while(true){
							// readLine strips line terminators, so the joined text has no line
							// breaks even when the compressed text had them.
							String line=reader.readLine();
							if(line==null){
								break;
							}
							builder.append(line);
						}
						config=builder.toString();
					}catch(Exception e){
						// an unreadable blob leaves the config empty
					}
					// This skips the plain-text column for the row, so that column never overrides
					// a blob that was present, even one that failed to decode.
					continue;
				}
				config=cursor.getString(cursor.getColumnIndex("weaponConfig"));
			}
			cursor.close();
		}
		closeDatabase();
		// TextUtils.isEmpty treats null as empty, so a null config is returned unchanged.
		return !TextUtils.isEmpty(config)?ConfigCodec.getInstance().decode(config):config;
	}
	/**
	 * New rows start with showLocation "0" and a gameTime taken from the logged-in account's time
	 * for this game, else 0. The existence cache is set to true whatever db.insert returned.
	 */
	public final void insertGame(String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("gameName",gameName);
		values.put("showLocation","0");
		AccountManager manager=AccountManager.getInstance();
		long time=0L;
		if(manager.isLoggedIn()){
			AccountManager.GameTime t=(AccountManager.GameTime)manager.gameTimeMap.get(gameName);
			if(t!=null){
				time=t.time;
			}
		}
		values.put("gameTime",Long.valueOf(time));
		db.insert("game",null,values);
		closeDatabase();
		gameExistsCache.put(gameName,Boolean.TRUE);
	}
	/**
	 * Removes the keyinfo, macroinfo and shadowinfo rows of one config, each under its own
	 * open/close pair. The config row and any device_config binding are left alone. Afterwards the
	 * cached key infos are dropped so getKeyInfos reloads, the mini info view is refreshed and a
	 * ReloadTask is posted to the handler's thread.
	 */
	public final void deleteConfigData(int configId){
		SQLiteDatabase db=getWritableDb();
		db.delete("keyinfo","configId = ?",new String[]{String.valueOf(configId)});
		closeDatabase();
		db=getWritableDb();
		db.delete("macroinfo","configId = ?",new String[]{String.valueOf(configId)});
		closeDatabase();
		db=getWritableDb();
		db.delete("shadowinfo","configId = ?",new String[]{String.valueOf(configId)});
		closeDatabase();
		lockAgainCache.remove(Integer.valueOf(configId));
		OverlayManager.miniInfoView().refresh();
		handler.post(new ReloadTask());
	}
	/**
	 * Returns 0 when the config has no row.
	 */
	public final int shortcut(int configId){
		SQLiteDatabase db=getReadableDb();
		Cursor cursor=db.rawQuery("SELECT shortcut FROM config WHERE _id = ?",new String[]{String.valueOf(configId)});
		int shortcut=0;
		if(cursor!=null){
			while(cursor.moveToNext()){
				shortcut=cursor.getInt(cursor.getColumnIndex("shortcut"));
			}
			cursor.close();
		}
		closeDatabase();
		return shortcut;
	}
	public final void setShortcut(int configId,int shortcut){
		SQLiteDatabase db=getReadableDb();
		db.execSQL("UPDATE config SET shortcut = ? WHERE _id = ?",new Object[]{Integer.valueOf(shortcut),String.valueOf(configId)});
		closeDatabase();
	}
	public final int mouseResolution(int configId){
		SQLiteDatabase db=getReadableDb();
		Cursor cursor=db.rawQuery("SELECT mouseResolution FROM config WHERE _id = ?",new String[]{String.valueOf(configId)});
		int resolution=0;
		if(cursor!=null){
			while(cursor.moveToNext()){
				resolution=cursor.getInt(cursor.getColumnIndex("mouseResolution"));
			}
			cursor.close();
		}
		closeDatabase();
		return resolution;
	}
	public final void setMouseResolution(int configId,int resolution){
		SQLiteDatabase db=getReadableDb();
		db.execSQL("UPDATE config SET mouseResolution = ? WHERE _id = ?",new Object[]{Integer.valueOf(resolution),String.valueOf(configId)});
		closeDatabase();
	}
	/**
	 * Returns "" when the config has no row.
	 */
	public final String icon(int configId){
		SQLiteDatabase db=getReadableDb();
		Cursor cursor=db.rawQuery("SELECT icon FROM config WHERE _id = ?",new String[]{String.valueOf(configId)});
		String icon="";
		if(cursor!=null){
			while(cursor.moveToNext()){
				icon=cursor.getString(cursor.getColumnIndex("icon"));
			}
			cursor.close();
		}
		closeDatabase();
		return icon;
	}
	/**
	 * A missing row or a negative stored value becomes 100, and that is cached. A stored 0 is kept
	 * as 0.
	 */
	public final int markerAdjustFactor(String gameName){
		final HashMap<String,Integer> map=markerCache;
		Integer value=map.get(gameName);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"markerAdjustFactor"},"gameName = ?",new String[]{gameName},null,null,null,null);
			int factor=-1;
			if(cursor!=null){
				while(cursor.moveToNext()){
					factor=cursor.getInt(cursor.getColumnIndex("markerAdjustFactor"));
				}
				cursor.close();
			}
			closeDatabase();
			if(factor<0){
				factor=100;
			}
			map.put(gameName,Integer.valueOf(factor));
			return factor;
		}
	}
	/**
	 * A missing row or a negative stored value becomes 25, and that is cached. A stored 0 is kept
	 * as 0.
	 */
	public final int handMoveFactor(String gameName){
		final HashMap<String,Integer> map=handMoveFactorCacheAlt;
		Integer value=map.get(gameName);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"handMoveFactor"},"gameName = ?",new String[]{gameName},null,null,null,null);
			int factor=-1;
			if(cursor!=null){
				while(cursor.moveToNext()){
					factor=cursor.getInt(cursor.getColumnIndex("handMoveFactor"));
				}
				cursor.close();
			}
			closeDatabase();
			if(factor<0){
				factor=25;
			}
			map.put(gameName,Integer.valueOf(factor));
			return factor;
		}
	}
	/**
	 * A negative or missing stored size falls back to defaultValue, and anything still not
	 * positive becomes 100. For example, no row with default 80 gives 80, stored 0 gives 100, no
	 * row with default 0 gives 100, and stored 60 gives 60. The result is cached per game, so a
	 * later call with a different defaultValue still returns the first result.
	 */
	public final int weaponDetectorSize(int defaultValue,String gameName){
		final HashMap<String,Integer> map=weaponDetectorSizeCache;
		Integer value=map.get(gameName);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"weaponDetectorSize"},"gameName = ?",new String[]{gameName},null,null,null,null);
			int size=-1;
			if(cursor!=null){
				while(cursor.moveToNext()){
					size=cursor.getInt(cursor.getColumnIndex("weaponDetectorSize"));
				}
				cursor.close();
			}
			closeDatabase();
			if(size<0){
				size=defaultValue;
			}
			if(size<=0){
				size=100;
			}
			map.put(gameName,Integer.valueOf(size));
			return size;
		}
	}
	public final void insertGameApp(String packageName,String appName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("appName",appName);
		values.put("pkName",packageName);
		db.insert("gameappinfo",null,values);
		closeDatabase();
	}
	public final ArrayList<String> listGamePackages(){
		SQLiteDatabase db=getReadableDb();
		ArrayList<String> list=new ArrayList<String>();
		Cursor cursor=db.query("gameappinfo",null,null,null,null,null,null,null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				list.add(cursor.getString(cursor.getColumnIndex("pkName")));
			}
			cursor.close();
		}
		closeDatabase();
		return list;
	}
	public final String customizedName(String address){
		SQLiteDatabase db=getWritableDb();
		Cursor cursor=db.rawQuery("SELECT customizedName FROM device_info WHERE address = ?",new String[]{address});
		String name="";
		if(cursor!=null){
			if(cursor.moveToNext()){
				name=cursor.getString(cursor.getColumnIndex("customizedName"));
			}
			cursor.close();
		}
		closeDatabase();
		return name;
	}
	public final boolean deviceExists(String address){
		SQLiteDatabase db=getWritableDb();
		Cursor cursor=db.rawQuery("SELECT _id FROM device_info WHERE address = ?",new String[]{address});
		boolean exists=false;
		if(cursor!=null){
			exists=cursor.moveToNext();
			cursor.close();
		}
		closeDatabase();
		return exists;
	}
	/**
	 * deviceExists opens and closes on its own; the single getWritableDb below is paired with the
	 * closeDatabase at the end.
	 */
	public final void saveDevice(String address,String name,String customizedName){
		if(deviceExists(address)){
			getWritableDb().execSQL("UPDATE device_info SET name = ?, customizedName = ? WHERE address = ?",new Object[]{name,customizedName,address});
		}else{
			getWritableDb().execSQL("INSERT INTO device_info (name, address, customizedName) VALUES (?, ?, ?)",new Object[]{name,address,customizedName});
		}
		closeDatabase();
	}
	/**
	 * boundAddress is kept only when locked is 1; any other value stores "". New configs start
	 * with activated "0", so resolveConfig's activation step skips them until the flag is set. The
	 * row id is cast to int to key the lock cache.
	 */
	public final long insertConfig(String deviceName,String gameName,String configName,int locked,String boundAddress,String icon){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("deviceName",deviceName);
		values.put("gameName",gameName);
		values.put("configName",configName);
		values.put("locked",Integer.valueOf(locked));
		values.put("boundAddress",locked==1?boundAddress:"");
		values.put("icon",icon);
		values.put("activated","0");
		long id=db.insert("config",null,values);
		lockUnlockDelayCache.put((int)id,locked);
		closeDatabase();
		return id;
	}
	/**
	 * The config row is deleted only where both id and gameName match. deleteConfigData and the
	 * lock-cache removal run either way, so the id's child rows go even when no config row was
	 * removed.
	 */
	public final void removeConfig(int configId,String gameName){
		getWritableDb().delete("config","gameName = ? AND _id = ?",new String[]{gameName,String.valueOf(configId)});
		closeDatabase();
		deleteConfigData(configId);
		lockUnlockDelayCache.remove(Integer.valueOf(configId));
	}
	public final boolean configExists(String gameName,String deviceName,String configName){
		SQLiteDatabase db=getReadableDb();
		Cursor cursor=db.query("config",null,"gameName = ? AND deviceName = ? AND configName = ?",new String[]{gameName,deviceName,configName},null,null,null,null);
		boolean exists=cursor.moveToNext();
		cursor.close();
		closeDatabase();
		return exists;
	}
	/**
	 * Besides building the list, this refreshes lockUnlockDelayCache with the locked value of
	 * every row, which locked() then returns without a query.
	 */
	public final ArrayList<Pair<Integer,String>> listConfigPairs(String deviceName,String gameName){
		SQLiteDatabase db=getReadableDb();
		ArrayList<Pair<Integer,String>> list=new ArrayList<Pair<Integer,String>>();
		Cursor cursor=db.rawQuery("SELECT _id, configName, locked FROM config WHERE deviceName = ? AND gameName = ?",new String[]{deviceName,gameName});
		if(cursor!=null){
			while(cursor.moveToNext()){
				int configId=cursor.getInt(cursor.getColumnIndex("_id"));
				String configName=cursor.getString(cursor.getColumnIndex("configName"));
				int locked=cursor.getInt(cursor.getColumnIndex("locked"));
				lockUnlockDelayCache.put(configId,locked);
				list.add(new Pair<Integer,String>(Integer.valueOf(configId),configName));
			}
			cursor.close();
		}
		closeDatabase();
		return list;
	}
	/**
	 * When the address is unknown, a device_info row is created with deviceName as name and no
	 * customizedName. execSQL returns no row id, so the new _id is read back by address. An
	 * existing device_config row for this device and game is updated to the new configId rather
	 * than a second one being inserted.
	 */
	public final void bindDevice(int configId,String deviceName,String address,String gameName){
		SQLiteDatabase db=getWritableDb();
		Cursor cursor=db.rawQuery("SELECT _id FROM device_info WHERE address = ?",new String[]{address});
		int deviceInfoId=-1;
		if(cursor!=null){
			if(cursor.moveToNext()){
				deviceInfoId=cursor.getInt(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}
		if(deviceInfoId<0){
			db.execSQL("INSERT INTO device_info (name, address) VALUES (?, ?)",new Object[]{deviceName,address});
			cursor=db.rawQuery("SELECT _id FROM device_info WHERE address = ?",new String[]{address});
			if(cursor!=null){
				if(cursor.moveToNext()){
					deviceInfoId=cursor.getInt(cursor.getColumnIndex("_id"));
				}
				cursor.close();
			}
		}
		if(deviceInfoId>=0){
			cursor=db.rawQuery("SELECT configId FROM device_config WHERE deviceInfoId = ? AND gameName = ?",new String[]{String.valueOf(deviceInfoId),gameName});
			boolean exists=false;
			if(cursor!=null){
				exists=cursor.moveToNext();
				cursor.close();
			}
			if(exists){
				db.execSQL("UPDATE device_config SET configId = ? WHERE deviceInfoId = ? AND gameName = ?",new Object[]{String.valueOf(configId),String.valueOf(deviceInfoId),gameName});
			}else{
				db.execSQL("INSERT INTO device_config (deviceInfoId, gameName, configId) VALUES (?, ?, ?)",new Object[]{String.valueOf(deviceInfoId),gameName,String.valueOf(configId)});
			}
		}
		closeDatabase();
		// This key must be built exactly as in resolveConfigId. It is written even when no
		// device_info id was found and nothing was bound.
		String key=gameName+"_"+deviceName+"_"+address;
		lockUnlockCallCache.put(key,Integer.valueOf(configId));
	}
	public final void deleteMacros(int configId,String keyName){
		getWritableDb().delete("macroinfo","configId = ? AND keyName = ?",new String[]{String.valueOf(configId),keyName});
		closeDatabase();
	}
	/**
	 * The macroinfo columns hold ShapeItem fields of other names, e.g. interval_time holds width,
	 * continue_time height, moba_reverse color and slide_range size. loadMacros reads the same
	 * pairs back, so both sides must change together.
	 */
	public final void insertMacro(int configId,String keyName,ShapeItem item){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("configId",Integer.valueOf(configId));
		values.put("keyName",keyName);
		values.put("id",item.version);
		values.put("posX",Integer.valueOf(item.origin.x));
		values.put("posY",Integer.valueOf(item.origin.y));
		values.put("touch_target",item.mapping);
		values.put("style",Integer.valueOf(item.flags));
		values.put("interval_time",Integer.valueOf(item.width));
		values.put("continue_time",Integer.valueOf(item.height));
		values.put("description",item.label);
		values.put("not_repeatable",Integer.valueOf(item.index));
		values.put("touch_style",Integer.valueOf(item.group));
		values.put("moba_reverse",Integer.valueOf(item.color));
		values.put("moba_radius",Integer.valueOf(item.radius));
		values.put("slide_style",Integer.valueOf(item.sortOrder));
		values.put("slide_range",Integer.valueOf(item.size));
		values.put("mouse_key_code",Integer.valueOf(item.style));
		values.put("mouse_key_event",Integer.valueOf(item.depth));
		values.put("mouse_key_time",Integer.valueOf(item.priority));
		db.insert("macroinfo",null,values);
		closeDatabase();
	}
	/**
	 * Returns the macros stored for one config under one key name, in cursor order, or an empty
	 * list when there are none.
	 */
	public final ArrayList<ShapeItem> loadMacros(int configId,String keyName){
		SQLiteDatabase db=getReadableDb();
		ArrayList<ShapeItem> list=new ArrayList<ShapeItem>();
		Cursor cursor=db.query("macroinfo",null,"configId = ? AND keyName = ?",new String[]{String.valueOf(configId),keyName},null,null,null,null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				ShapeItem item=new ShapeItem();
				String id=cursor.getString(cursor.getColumnIndex("id"));
				int x=cursor.getInt(cursor.getColumnIndex("posX"));
				int y=cursor.getInt(cursor.getColumnIndex("posY"));
				String target=cursor.getString(cursor.getColumnIndex("touch_target"));
				int flags=cursor.getInt(cursor.getColumnIndex("style"));
				int width=cursor.getInt(cursor.getColumnIndex("interval_time"));
				int height=cursor.getInt(cursor.getColumnIndex("continue_time"));
				String label=cursor.getString(cursor.getColumnIndex("description"));
				int index=cursor.getInt(cursor.getColumnIndex("not_repeatable"));
				item.version=id;
				item.origin=new Point(x,y);
				item.mapping=target;
				item.flags=flags;
				item.width=width;
				item.height=height;
				item.label=label;
				item.index=index;
				item.group=cursor.getInt(cursor.getColumnIndex("touch_style"));
				int color=cursor.getInt(cursor.getColumnIndex("moba_reverse"));
				int radius=cursor.getInt(cursor.getColumnIndex("moba_radius"));
				item.color=color;
				item.radius=radius;
				int sortOrder=cursor.getInt(cursor.getColumnIndex("slide_style"));
				int size=cursor.getInt(cursor.getColumnIndex("slide_range"));
				item.sortOrder=sortOrder;
				item.size=size;
				int code=cursor.getInt(cursor.getColumnIndex("mouse_key_code"));
				int event=cursor.getInt(cursor.getColumnIndex("mouse_key_event"));
				int time=cursor.getInt(cursor.getColumnIndex("mouse_key_time"));
				item.style=code;
				item.depth=event;
				item.priority=time;
				list.add(item);
			}
			cursor.close();
		}
		closeDatabase();
		return list;
	}
	/**
	 * The cache is a single field, not keyed by game. Once any game's value is loaded or set,
	 * every gameName gets that value. A missing row gives "0".
	 */
	public final String showLocation(String gameName){
		String cache=showLocationCache;
		if(cache!=null){
			return cache;
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"showLocation"},"gameName = ?",new String[]{gameName},null,null,null,null);
			String location="0";
			if(cursor!=null){
				while(cursor.moveToNext()){
					location=cursor.getString(cursor.getColumnIndex("showLocation"));
				}
				cursor.close();
			}
			closeDatabase();
			showLocationCache=location;
			return location;
		}
	}
	/**
	 * The single shared cache takes this location whatever gameName was passed.
	 */
	public final void setShowLocation(String gameName,String location){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("showLocation",location);
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		showLocationCache=location;
	}
	/**
	 * Cached per game, as miniInfoPos is. A missing row gives -1.
	 */
	public final int logoPosX(String gameName){
		Integer cache=logoPosXCache.get(gameName);
		if(cache!=null){
			return cache.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"logoPosX"},"gameName = ?",new String[]{gameName},null,null,null,null);
			int posX=-1;
			if(cursor!=null){
				while(cursor.moveToNext()){
					posX=cursor.getInt(cursor.getColumnIndex("logoPosX"));
				}
				cursor.close();
			}
			closeDatabase();
			logoPosXCache.put(gameName,Integer.valueOf(posX));
			return posX;
		}
	}
	public final int weaponDetectorFactor(String gameName){
		final HashMap<String,Integer> map=weaponDetectorFactorCache;
		Integer value=map.get(gameName);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"weaponDetectorFactor"},"gameName = ?",new String[]{gameName},null,null,null,null);
			int factor=0;
			if(cursor!=null){
				while(cursor.moveToNext()){
					factor=cursor.getInt(cursor.getColumnIndex("weaponDetectorFactor"));
				}
				cursor.close();
			}
			app.ui.ViewUtils.registerIndex(this,Integer.valueOf(factor),map,gameName);
			return factor;
		}
	}
	/**
	 * The row and the cache are updated together. If the game has no row, the update writes
	 * nothing, but the cache still takes the value.
	 */
	public final void setWeaponDetectorFactor(int factor,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("weaponDetectorFactor",Integer.valueOf(factor));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		weaponDetectorFactorCache.put(gameName,Integer.valueOf(factor));
	}
	public final int sightFigureDetectorFactor(String gameName){
		final HashMap<String,Integer> map=sightFigureDetectorFactorCache;
		Integer value=map.get(gameName);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"sightFigureDetectorFactor"},"gameName = ?",new String[]{gameName},null,null,null,null);
			int factor=0;
			if(cursor!=null){
				while(cursor.moveToNext()){
					factor=cursor.getInt(cursor.getColumnIndex("sightFigureDetectorFactor"));
				}
				cursor.close();
			}
			app.ui.ViewUtils.registerIndex(this,Integer.valueOf(factor),map,gameName);
			return factor;
		}
	}
	public final void setSightFigureDetectorFactor(int factor,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("sightFigureDetectorFactor",Integer.valueOf(factor));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		sightFigureDetectorFactorCache.put(gameName,Integer.valueOf(factor));
	}
	public final int sightSwitcherDetectorFactor(String gameName){
		final HashMap<String,Integer> map=sightSwitcherDetectorFactorCache;
		Integer value=map.get(gameName);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"sightSwitcherDetectorFactor"},"gameName = ?",new String[]{gameName},null,null,null,null);
			int factor=0;
			if(cursor!=null){
				while(cursor.moveToNext()){
					factor=cursor.getInt(cursor.getColumnIndex("sightSwitcherDetectorFactor"));
				}
				cursor.close();
			}
			app.ui.ViewUtils.registerIndex(this,Integer.valueOf(factor),map,gameName);
			return factor;
		}
	}
	public final void setSightSwitcherDetectorFactor(int factor,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("sightSwitcherDetectorFactor",Integer.valueOf(factor));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		sightSwitcherDetectorFactorCache.put(gameName,Integer.valueOf(factor));
	}
	/**
	 * crosshairsX is cached in customizedNameCache, so any reader of the cached value has to use
	 * that map.
	 */
	public final void setCrosshairsX(int x,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("crosshairsX",Integer.valueOf(x));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		customizedNameCache.put(gameName,Integer.valueOf(x));
	}
	/**
	 * crosshairsY is cached in fixedWeaponCacheAlt, so any reader of the cached value has to use
	 * that map.
	 */
	public final void setCrosshairsY(int y,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("crosshairsY",Integer.valueOf(y));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		fixedWeaponCacheAlt.put(gameName,Integer.valueOf(y));
	}
	/**
	 * showCrosshairs is cached in configResolveMap, so any reader of the cached value has to use
	 * that map.
	 */
	public final void setShowCrosshairs(int borders,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("showCrosshairs",Integer.valueOf(borders));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		configResolveMap.put(gameName,Integer.valueOf(borders));
	}
	public final int fixedWeaponId(String gameName){
		final HashMap<String,Integer> map=fixedWeaponCache;
		Integer value=map.get(gameName);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"fixedWeaponId"},"gameName = ?",new String[]{gameName},null,null,null,null);
			int weaponId=-1;
			if(cursor!=null){
				while(cursor.moveToNext()){
					weaponId=cursor.getInt(cursor.getColumnIndex("fixedWeaponId"));
				}
				cursor.close();
			}
			app.ui.ViewUtils.registerIndex(this,Integer.valueOf(weaponId),map,gameName);
			return weaponId;
		}
	}
	public final void setFixedWeaponId(int weaponId,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("fixedWeaponId",Integer.valueOf(weaponId));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		fixedWeaponCache.put(gameName,Integer.valueOf(weaponId));
	}
	public final void setAutoResolution(int resolution,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("autoResolution",Integer.valueOf(resolution));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		autoResolutionCache.put(gameName,resolution);
	}
	public final void setAutoResolutionLevels(String gameName,String levels){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("autoResolutionLevels",levels);
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		autoResolutionLevelsCache.put(gameName,levels);
	}
	/**
	 * sightOnByLongPress is cached in showLocationKeyCache, so any reader of the cached value has
	 * to use that map.
	 */
	public final void setSightOnByLongPress(int borders,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("sightOnByLongPress",Integer.valueOf(borders));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		showLocationKeyCache.put(gameName,Integer.valueOf(borders));
	}
	/**
	 * autoWeaponCanAutoClick is cached in sightAutoOnCache, so any reader of the cached value has
	 * to use that map.
	 */
	public final void setAutoWeaponCanAutoClick(int borders,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("autoWeaponCanAutoClick",Integer.valueOf(borders));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		sightAutoOnCache.put(gameName,Integer.valueOf(borders));
	}
	public final void setShowMarkers(int borders,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("showMarkers",Integer.valueOf(borders));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		showMarkersCacheAlt.put(gameName,Integer.valueOf(borders));
	}
	/**
	 * showWeaponShape is cached in weaponConfigCache, so any reader of the cached value has to use
	 * that map.
	 */
	public final void setShowWeaponShape(int borders,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("showWeaponShape",Integer.valueOf(borders));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		weaponConfigCache.put(gameName,Integer.valueOf(borders));
	}
	/**
	 * Reads one integer column of the game row through the given per-game cache. A missing row
	 * gives defaultValue, which is not cached.
	 */
	private int gameInt(String column,String gameName,HashMap<String,Integer> cache,int defaultValue){
		Integer value=cache.get(gameName);
		if(value!=null){
			return value.intValue();
		}
		SQLiteDatabase db=getReadableDb();
		Cursor cursor=db.query("game",new String[]{column},"gameName = ?",new String[]{gameName},null,null,null,null);
		int result=defaultValue;
		boolean found=false;
		if(cursor!=null){
			while(cursor.moveToNext()){
				result=cursor.getInt(cursor.getColumnIndex(column));
				found=true;
			}
			cursor.close();
		}
		closeDatabase();
		if(found){
			cache.put(gameName,Integer.valueOf(result));
		}
		return result;
	}
	/**
	 * One integer switch of the game row (driverMode, sightMode, figureMode ...), read through a
	 * per-column cache. column is always one of the game table's column names.
	 */
	public final int gameFlag(String column,String gameName,int defaultValue){
		HashMap<String,Integer> cache=gameFlagCache.get(column);
		if(cache==null){
			cache=new HashMap<>();
			gameFlagCache.put(column,cache);
		}
		return gameInt(column,gameName,cache,defaultValue);
	}
	public final void setGameFlag(String column,int value,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put(column,Integer.valueOf(value));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		HashMap<String,Integer> cache=gameFlagCache.get(column);
		if(cache==null){
			cache=new HashMap<>();
			gameFlagCache.put(column,cache);
		}
		cache.put(gameName,Integer.valueOf(value));
	}
	/** One text column of the game row (userSensitivity, autoResolutionLevels ...). */
	public final String gameText(String column,String gameName,String defaultValue){
		SQLiteDatabase db=getReadableDb();
		Cursor cursor=db.query("game",new String[]{column},"gameName = ?",new String[]{gameName},null,null,null,null);
		String result=defaultValue;
		if(cursor!=null){
			while(cursor.moveToNext()){
				String value=cursor.getString(cursor.getColumnIndex(column));
				if(value!=null){
					result=value;
				}
			}
			cursor.close();
		}
		closeDatabase();
		return result;
	}
	public final void setGameText(String column,String value,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put(column,value);
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
	}
	/** Reads back setCrosshairsX (cached in customizedNameCache). */
	public final int crosshairsX(String gameName){
		return gameInt("crosshairsX",gameName,customizedNameCache,0);
	}
	/** Reads back setCrosshairsY (cached in fixedWeaponCacheAlt). */
	public final int crosshairsY(String gameName){
		return gameInt("crosshairsY",gameName,fixedWeaponCacheAlt,0);
	}
	/** Reads back setShowCrosshairs (cached in configResolveMap). */
	public final int showCrosshairs(String gameName){
		return gameInt("showCrosshairs",gameName,configResolveMap,0);
	}
	/** Reads back setSightOnByLongPress (cached in showLocationKeyCache). */
	public final int sightOnByLongPress(String gameName){
		return gameInt("sightOnByLongPress",gameName,showLocationKeyCache,0);
	}
	/** Reads back setAutoWeaponCanAutoClick (cached in sightAutoOnCache). */
	public final int autoWeaponCanAutoClick(String gameName){
		return gameInt("autoWeaponCanAutoClick",gameName,sightAutoOnCache,0);
	}
	/** Reads back setShowMarkers (cached in showMarkersCacheAlt). */
	public final int showMarkers(String gameName){
		return gameInt("showMarkers",gameName,showMarkersCacheAlt,0);
	}
	/** Reads back setShowWeaponShape (cached in weaponConfigCache). */
	public final int showWeaponShape(String gameName){
		return gameInt("showWeaponShape",gameName,weaponConfigCache,-1);
	}
	/** Reads back setAutoResolution. */
	public final int autoResolution(String gameName){
		return gameInt("autoResolution",gameName,autoResolutionCache,0);
	}
	/** The quick-pause marker centre x written by SimulatorQuickPauseView; -1 when unset. */
	public final int simulatorQuickPauseX(String gameName){
		return gameInt("simulatorQuickPauseX",gameName,quickPauseXMap,-1);
	}
	/** The quick-pause marker centre y written by SimulatorQuickPauseView; -1 when unset. */
	public final int simulatorQuickPauseY(String gameName){
		return gameInt("simulatorQuickPauseY",gameName,quickPauseYMap,-1);
	}
	/** Unpacks a position stored as y in the high 16 bits and x in the low 16. */
	private Point gamePoint(String column,String gameName,HashMap<String,Point> cache,int defaultValue){
		Point cached=cache.get(gameName);
		if(cached!=null){
			return new Point(cached);
		}
		HashMap<String,Integer> raw=new HashMap<>();
		int packed=gameInt(column,gameName,raw,defaultValue);
		Point point=new Point(packed&0xFFFF,packed>>16);
		if(raw.containsKey(gameName)){
			cache.put(gameName,new Point(point));
		}
		return point;
	}
	/** The mini-info position written by MiniInfoView. */
	public final Point miniInfoPos(String gameName){
		return gamePoint("miniInfoPos",gameName,miniInfoPosCache,80<<16|80);
	}
	/** The sight chooser position written by SightChooserView; (-1 & 0xFFFF, -1) when unset. */
	public final Point sightChooserPos(String gameName){
		return gamePoint("sightChooserPos",gameName,sightChooserPositions,-1);
	}
	/**
	 * SQLiteDatabase rejects null bind arguments, so a null gameName is queried as "". The cache
	 * key stays null, which HashMap accepts.
	 */
	public final int phoneInfoId(String gameName){
		final HashMap<String,Integer> map=phoneInfoIdCache;
		Integer value=map.get(gameName);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"phoneInfoId"},"gameName = ?",new String[]{gameName==null?"":gameName},null,null,null,null);
			int id=-1;
			if(cursor!=null){
				while(cursor.moveToNext()){
					id=cursor.getInt(cursor.getColumnIndex("phoneInfoId"));
				}
				cursor.close();
			}
			app.ui.ViewUtils.registerIndex(this,Integer.valueOf(id),map,gameName);
			return id;
		}
	}
	public final void setPhoneInfoId(int id,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("phoneInfoId",Integer.valueOf(id));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		phoneInfoIdCache.put(gameName,Integer.valueOf(id));
	}
	/**
	 * When the game has no row, 7966 is returned and cached through updateCache.
	 */
	public final int miniInfo(String gameName){
		final HashMap<String,Integer> map=miniInfoCache;
		Integer value=map.get(gameName);
		if(value!=null){
			return value.intValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"miniInfo"},"gameName = ?",new String[]{gameName},null,null,null,null);
			int info=7966;
			if(cursor!=null){
				while(cursor.moveToNext()){
					info=cursor.getInt(cursor.getColumnIndex("miniInfo"));
				}
				cursor.close();
			}
			app.ui.ViewUtils.registerIndex(this,Integer.valueOf(info),map,gameName);
			return info;
		}
	}
	public final void setMiniInfo(int info,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("miniInfo",Integer.valueOf(info));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		miniInfoCache.put(gameName,Integer.valueOf(info));
	}
	public final void setMarkerAdjustFactor(int factor,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("markerAdjustFactor",Integer.valueOf(factor));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		markerCache.put(gameName,Integer.valueOf(factor));
	}
	public final void setHandMoveFactor(int factor,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("handMoveFactor",Integer.valueOf(factor));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		handMoveFactorCacheAlt.put(gameName,Integer.valueOf(factor));
	}
	public final void setWeaponDetectorSize(int size,String gameName){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("weaponDetectorSize",Integer.valueOf(size));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		weaponDetectorSizeCache.put(gameName,Integer.valueOf(size));
	}
	/**
	 * Cached per game, including the 0 returned for a missing row.
	 */
	public final long gameTime(String gameName){
		final HashMap<String,Long> map=gameTimeMapCache;
		Long value=map.get(gameName);
		if(value!=null){
			return value.longValue();
		}else{
			SQLiteDatabase db=getReadableDb();
			Cursor cursor=db.query("game",new String[]{"gameTime"},"gameName = ?",new String[]{gameName},null,null,null,null);
			long time=0L;
			if(cursor!=null){
				while(cursor.moveToNext()){
					time=cursor.getLong(cursor.getColumnIndex("gameTime"));
				}
				cursor.close();
			}
			closeDatabase();
			map.put(gameName,Long.valueOf(time));
			return time;
		}
	}
	/**
	 * Adds to the value from gameTime, which is taken from the cache first. For example, stored
	 * 1200 plus 300 writes 1500 to both the row and the cache. If the game has no row, the update
	 * changes nothing, but the cache still holds the sum.
	 */
	public final void addGameTime(String gameName,long time){
		long originTime=gameTime(gameName);
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		long targetTime=originTime+time;
		values.put("gameTime",Long.valueOf(targetTime));
		db.update("game",values,"gameName = ?",new String[]{gameName});
		closeDatabase();
		gameTimeMapCache.put(gameName,Long.valueOf(targetTime));
	}
	/**
	 * Returns "" when the config has no row; insertConfig stores "" for configs that are not
	 * locked.
	 */
	public final String boundAddress(int configId){
		SQLiteDatabase db=getReadableDb();
		Cursor cursor=db.rawQuery("SELECT boundAddress FROM config WHERE _id = ?",new String[]{String.valueOf(configId)});
		String address="";
		if(cursor!=null){
			while(cursor.moveToNext()){
				address=cursor.getString(cursor.getColumnIndex("boundAddress"));
			}
			cursor.close();
		}
		closeDatabase();
		return address;
	}
	/**
	 * Collects every keyinfo row with this keyName across all configs of the game. Only macros are
	 * attached here; shadowinfo pages are not loaded, unlike in getKeyInfos. The result is not
	 * cached.
	 */
	public final ArrayList<MouseConfig> getKeyInfosByName(String gameName,String keyName){
		SQLiteDatabase db=getReadableDb();
		ArrayList<MouseConfig> list=new ArrayList<MouseConfig>();
		ArrayList<Integer> ids=new ArrayList<Integer>();
		Cursor cursor=db.query("keyinfo",null,"keyName = ? AND configId IN (SELECT _id FROM config WHERE gameName = ?)",new String[]{keyName,gameName},null,null,null,null);
		if(cursor!=null){
			while(cursor.moveToNext()){
				MouseConfig config=new MouseConfig();
				int x=cursor.getInt(cursor.getColumnIndex("posX"));
				int y=cursor.getInt(cursor.getColumnIndex("posY"));
				String target=cursor.getString(cursor.getColumnIndex("touch_target"));
				int style=cursor.getInt(cursor.getColumnIndex("style"));
				String label=cursor.getString(cursor.getColumnIndex("description"));
				int locked=cursor.getInt(cursor.getColumnIndex("locked"));
				config.title=keyName;
				config.origin=new Point(x,y);
				config.mappingName=target;
				config.type=style;
				config.label=label;
				config.locked=locked;
				int touchStyle=cursor.getInt(cursor.getColumnIndex("touch_style"));
				int continueCount=cursor.getInt(cursor.getColumnIndex("touch_continue_count"));
				int firearms=cursor.getInt(cursor.getColumnIndex("touch_firearms"));
				int ignoreSingleKey=cursor.getInt(cursor.getColumnIndex("touch_ignore_single_key"));
				// Several keyinfo columns land in fields of other names: touch_continue_count goes
				// to sensitivity, touch_firearms to speed, touch_ignore_single_key to offsetX and
				// moba_reverse to offsetY. saveKeyInfo writes the same pairs, so both sides change
				// together.
				config.touchStyle=touchStyle;
				config.sensitivity=continueCount;
				config.speed=firearms;
				config.offsetX=ignoreSingleKey;
				int offsetY=cursor.getInt(cursor.getColumnIndex("moba_reverse"));
				int mobaAlone=cursor.getInt(cursor.getColumnIndex("moba_alone"));
				int mobaRadius=cursor.getInt(cursor.getColumnIndex("moba_radius"));
				config.offsetY=offsetY;
				config.mobaAlone=mobaAlone;
				config.mobaRadius=mobaRadius;
				config.evSensitivity=cursor.getInt(cursor.getColumnIndex("ev_sensitivity"));
				config.evLaunchMode=cursor.getInt(cursor.getColumnIndex("ev_launch_mode"));
				config.lvAlpha=cursor.getInt(cursor.getColumnIndex("lv_alpha"));
				config.lvLaunchMode=cursor.getInt(cursor.getColumnIndex("lv_launch_mode"));
				config.lvMouseFactor=cursor.getInt(cursor.getColumnIndex("lv_mouse_factor"));
				int fpsStyle=cursor.getInt(cursor.getColumnIndex("fps_style"));
				int fpsShootMode=cursor.getInt(cursor.getColumnIndex("fps_shoot_mode"));
				int fpsShootCount=cursor.getInt(cursor.getColumnIndex("fps_shoot_count"));
				int fpsShootCountLeft=cursor.getInt(cursor.getColumnIndex("fps_shoot_count_left"));
				int fpsShootCountRight=cursor.getInt(cursor.getColumnIndex("fps_shoot_count_right"));
				config.fpsStyle=fpsStyle;
				config.fpsShootMode=fpsShootMode;
				config.fpsShootCount=fpsShootCount;
				config.fpsShootCountLeft=fpsShootCountLeft;
				config.fpsShootCountRight=fpsShootCountRight;
				int gyroscopeFpsStyle=cursor.getInt(cursor.getColumnIndex("gyroscope_fps_style"));
				int gyroscopeFpsShootMode=cursor.getInt(cursor.getColumnIndex("gyroscope_fps_shoot_mode"));
				int gyroscopeFpsShootCount=cursor.getInt(cursor.getColumnIndex("gyroscope_fps_shoot_count"));
				String gyroscopeFpsStartKey=cursor.getString(cursor.getColumnIndex("gyroscope_fps_startkey"));
				config.gyroscopeFpsStyle=gyroscopeFpsStyle;
				config.gyroscopeFpsShootMode=gyroscopeFpsShootMode;
				config.gyroscopeFpsShootCount=gyroscopeFpsShootCount;
				config.gyroscopeFpsStartKey=gyroscopeFpsStartKey;
				int slideStyle=cursor.getInt(cursor.getColumnIndex("slide_style"));
				int slideRange=cursor.getInt(cursor.getColumnIndex("slide_range"));
				int slideTime=cursor.getInt(cursor.getColumnIndex("slide_time"));
				int slideDelay=cursor.getInt(cursor.getColumnIndex("slide_delay"));
				config.slideStyle=slideStyle;
				config.slideRange=slideRange;
				config.slideTime=slideTime;
				config.slideDelay=slideDelay;
				int macroStyle=cursor.getInt(cursor.getColumnIndex("macro_style"));
				String macroStopkey=cursor.getString(cursor.getColumnIndex("macro_stopkey"));
				String macroTogglekey=cursor.getString(cursor.getColumnIndex("macro_togglekey"));
				String macroSavekey=cursor.getString(cursor.getColumnIndex("macro_savekey"));
				config.macroStyle=macroStyle;
				config.macroStopKey=macroStopkey;
				config.macroToggleKey=macroTogglekey;
				config.macroSaveKey=macroSavekey;
				int radius=cursor.getInt(cursor.getColumnIndex("joystick_radius"));
				int delayTime=cursor.getInt(cursor.getColumnIndex("joystick_delay_time"));
				int radiusPercent=cursor.getInt(cursor.getColumnIndex("joystick_radius_percent"));
				String stopkey=cursor.getString(cursor.getColumnIndex("joystick_stopkey"));
				int switchPercent=cursor.getInt(cursor.getColumnIndex("joystick_switch_percent"));
				int switchMode=cursor.getInt(cursor.getColumnIndex("joystick_switch_mode"));
				int navigateMode=cursor.getInt(cursor.getColumnIndex("joystick_navigate_mode"));
				String navigateStopkey=cursor.getString(cursor.getColumnIndex("joystick_navigate_by_mouse_stopkey"));
				int navigateLasting=cursor.getInt(cursor.getColumnIndex("joystick_navigate_by_mouse_lasting"));
				int navigateSteps=cursor.getInt(cursor.getColumnIndex("joystick_navigate_steps"));
				int keepPressingMode=cursor.getInt(cursor.getColumnIndex("joystick_keep_pressing_mode"));
				config.joystickRadius=radius;
				config.joystickDelayTime=delayTime;
				config.joystickRadiusPercent=radiusPercent;
				config.joystickStopKey=stopkey;
				config.joystickSwitchPercent=switchPercent;
				config.joystickSwitchMode=switchMode;
				config.joystickNavigateMode=navigateMode;
				config.joystickNavigateByMouseStopKey=navigateStopkey;
				config.joystickNavigateByMouseLasting=navigateLasting;
				config.joystickNavigateSteps=navigateSteps;
				config.joystickKeepPressingMode=keepPressingMode;
				int mouseRectFlag=cursor.getInt(cursor.getColumnIndex("mouse_rect_flag"));
				int mouseRectLeft=cursor.getInt(cursor.getColumnIndex("mouse_rect_left"));
				int mouseRectTop=cursor.getInt(cursor.getColumnIndex("mouse_rect_top"));
				int mouseRectRight=cursor.getInt(cursor.getColumnIndex("mouse_rect_right"));
				int mouseRectBottom=cursor.getInt(cursor.getColumnIndex("mouse_rect_bottom"));
				int mouseRadius=cursor.getInt(cursor.getColumnIndex("mouse_radius"));
				int mouseLockUnlock=cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock"));
				int mouseLockUnlockDelay=cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock_delay"));
				int mouseLockUnlockCall=cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock_call"));
				int mouseLockAgain=cursor.getInt(cursor.getColumnIndex("mouse_lock_again"));
				int mouseLockAgainDelay=cursor.getInt(cursor.getColumnIndex("mouse_lock_again_delay"));
				int mouseLockAgainTouchType=cursor.getInt(cursor.getColumnIndex("mouse_lock_again_touch_type"));
				int mousePushJoystickAgain=cursor.getInt(cursor.getColumnIndex("mouse_push_joystick_again"));
				int mousePushJoystickAgainDelay=cursor.getInt(cursor.getColumnIndex("mouse_push_joystick_again_delay"));
				int mouseSensitivity=cursor.getInt(cursor.getColumnIndex("mouse_sensitivity"));
				int mousePointerSensitivity=cursor.getInt(cursor.getColumnIndex("mouse_pointer_sensitivity"));
				String mouseStopKey=cursor.getString(cursor.getColumnIndex("mouse_stopkey"));
				int mouseSpeedHorizontalSensitivity=cursor.getInt(cursor.getColumnIndex("mouse_speed_horizontal_sensitivity"));
				int mouseSpeedVerticalSensitivity=cursor.getInt(cursor.getColumnIndex("mouse_speed_vertical_sensitivity"));
				String mouseSpeedStopKey=cursor.getString(cursor.getColumnIndex("mouse_speed_stopkey"));
				int mouseSpeedType=cursor.getInt(cursor.getColumnIndex("mouse_speed_type"));
				int mouseFollowedLeft=cursor.getInt(cursor.getColumnIndex("mouse_followed_left"));
				int mouseFollowedRight=cursor.getInt(cursor.getColumnIndex("mouse_followed_right"));
				String mouseFollowedStopKey=cursor.getString(cursor.getColumnIndex("mouse_followed_stopkey"));
				int mouseTargetedPercent=cursor.getInt(cursor.getColumnIndex("mouse_targeted_percent"));
				int mouseTargetedTrigger=cursor.getInt(cursor.getColumnIndex("mouse_targeted_trigger"));
				int mouseTargetedFast=cursor.getInt(cursor.getColumnIndex("mouse_targeted_fast"));
				int mouseTargetedMovable=cursor.getInt(cursor.getColumnIndex("mouse_targeted_movable"));
				int mouseRightDrop=cursor.getInt(cursor.getColumnIndex("mouse_right_drop"));
				int mouseLockAutoReleaseDelay=cursor.getInt(cursor.getColumnIndex("mouse_lock_auto_release_delay"));
				config.mouseRectFlag=mouseRectFlag;
				config.mouseRect=new Rect(mouseRectLeft,mouseRectTop,mouseRectRight,mouseRectBottom);
				config.mouseRadius=mouseRadius;
				config.mouseLockUnlock=mouseLockUnlock;
				config.mouseLockUnlockDelay=mouseLockUnlockDelay;
				config.mouseLockUnlockCall=mouseLockUnlockCall;
				config.mouseLockAgain=mouseLockAgain;
				config.mouseLockAgainDelay=mouseLockAgainDelay;
				config.mouseLockAgainTouchType=mouseLockAgainTouchType;
				config.mousePushJoystickAgain=mousePushJoystickAgain;
				config.mousePushJoystickAgainDelay=mousePushJoystickAgainDelay;
				config.mouseSensitivity=mouseSensitivity;
				config.mousePointerSensitivity=mousePointerSensitivity;
				config.mouseStopKey=mouseStopKey;
				config.mouseSpeedHorizontalSensitivity=mouseSpeedHorizontalSensitivity;
				config.mouseSpeedVerticalSensitivity=mouseSpeedVerticalSensitivity;
				config.mouseSpeedStopKey=mouseSpeedStopKey;
				config.mouseSpeedType=mouseSpeedType;
				config.mouseFollowedLeft=mouseFollowedLeft;
				config.mouseFollowedRight=mouseFollowedRight;
				config.mouseFollowedStopKey=mouseFollowedStopKey;
				config.mouseTargetedPercent=mouseTargetedPercent;
				config.mouseTargetedTrigger=mouseTargetedTrigger;
				config.mouseTargetedFast=mouseTargetedFast;
				config.mouseTargetedMovable=mouseTargetedMovable;
				config.mouseRightDrop=mouseRightDrop;
				config.mouseLockAutoReleaseDelay=mouseLockAutoReleaseDelay;
				int wheelSensitivity=cursor.getInt(cursor.getColumnIndex("wheel_sensitivity"));
				String wheelStopKey=cursor.getString(cursor.getColumnIndex("wheel_stopkey"));
				config.wheelSensitivity=wheelSensitivity;
				config.wheelStopKey=wheelStopKey;
				int stuckUpDown=cursor.getInt(cursor.getColumnIndex("stuck_up_down"));
				int stuckCancelThrow=cursor.getInt(cursor.getColumnIndex("stuck_cancel_throw"));
				config.stuckUpDown=stuckUpDown;
				config.stuckCancelThrow=stuckCancelThrow;
				config.simulatorAlpha=cursor.getInt(cursor.getColumnIndex("simulator_alpha"));
				config.simulatorSize=cursor.getInt(cursor.getColumnIndex("simulator_size"));
				int simulatorPosX=cursor.getInt(cursor.getColumnIndex("simulator_posX"));
				int simulatorPosY=cursor.getInt(cursor.getColumnIndex("simulator_posY"));
				config.simulatorPosition=new Point(simulatorPosX,simulatorPosY);
				config.sightAutoOn=cursor.getInt(cursor.getColumnIndex("sight_auto_on"));
				config.detectSize=cursor.getInt(cursor.getColumnIndex("detect_size"));
				config.mouseMappingKeys=cursor.getString(cursor.getColumnIndex("mouse_mapping_keys"));
				config.mouseIntensityToggleKey=cursor.getString(cursor.getColumnIndex("mouse_intensity_toggle_key"));
				config.mouseIntensityToggleLight=cursor.getInt(cursor.getColumnIndex("mouse_intensity_toggle_light"));
				config.setActionCodesFromString(cursor.getString(cursor.getColumnIndex("mouse_intensity")));
				config.setActionNamesFromString(cursor.getString(cursor.getColumnIndex("mouse_intensity_key")));
				config.setKeyCodesFromString(cursor.getString(cursor.getColumnIndex("mouse_intensity_light")));
				config.setKeyNamesFromString(cursor.getString(cursor.getColumnIndex("mouse_intensity_adjustment")));
				config.mouseMappingFunction=cursor.getInt(cursor.getColumnIndex("mouse_mapping_function"));
				config.mouseMappingFunctionData=cursor.getInt(cursor.getColumnIndex("mouse_mapping_function_data"));
				config.mouseAutoClick=cursor.getInt(cursor.getColumnIndex("mouse_auto_click"));
				config.mouseAutoClickPerSecond=cursor.getInt(cursor.getColumnIndex("mouse_auto_click_per_second"));
				config.mouseAutoClickLight=cursor.getInt(cursor.getColumnIndex("mouse_auto_click_light"));
				config.mouseAutoClickToggleKey=cursor.getString(cursor.getColumnIndex("mouse_auto_click_toggle_key"));
				config.keyEventCode=cursor.getInt(cursor.getColumnIndex("key_event_code"));
				config.sightAutoSlide=cursor.getInt(cursor.getColumnIndex("sight_auto_slide"));
				config.switchWeaponTarget=cursor.getInt(cursor.getColumnIndex("switch_weapon_target"));
				list.add(config);
				// ids is appended in the same iteration as list, so index i in ids gives the
				// configId of list entry i.
				ids.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("configId"))));
			}
			cursor.close();
		}
		// The handle is released before the macros are loaded; each loadMacros call opens and
		// closes its own.
		closeDatabase();
		int size=list.size();
		if(size>0){
			MouseConfig config;
			for(int i=0;i<size;i++){
				config=list.get(i);
				if(config!=null){
					config.clearItems();
					// Each row's macros are loaded with that row's own configId, since the rows
					// can come from different configs of the game.
					ArrayList<ShapeItem> macros=loadMacros(ids.get(i).intValue(),!TextUtils.isEmpty(config.macroSaveKey)?config.macroSaveKey:config.title);
					if(macros.size()>0){
						for(int j=0;j<macros.size();j++){
							ShapeItem item=macros.get(j);
							if(item!=null){
								config.addItem(item);
							}
						}
					}
				}
			}
		}
		return list;
	}
	/**
	 * Cached per config id. On a hit, each cached entry is passed through copyFrom into a new
	 * MouseConfig, so the caller never gets the cached instances. On a miss, the freshly loaded
	 * list is returned and copies of it go into the cache. saveKeyInfo and deleteConfigData drop
	 * the entry.
	 */
	public final ArrayList<MouseConfig> getKeyInfos(int configId){
		final HashMap<Integer,ArrayList<MouseConfig>> map=lockAgainCache;
		ArrayList<MouseConfig> cached=map.get(configId);
		if(cached!=null){
			ArrayList<MouseConfig> list=new ArrayList<MouseConfig>();
			for(MouseConfig c:cached){
				MouseConfig config=new MouseConfig();
				config.copyFrom(c);
				list.add(config);
			}
			return list;
		}else{
			// This handle stays held until the closeDatabase after the macro and page loop, so the
			// nested opens below only raise the count.
			SQLiteDatabase db=getReadableDb();
			ArrayList<MouseConfig> list=new ArrayList<MouseConfig>();
			Cursor cursor=db.query("keyinfo",null,"configId = ?",new String[]{String.valueOf(configId)},null,null,null,null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					MouseConfig config=new MouseConfig();
					String title=cursor.getString(cursor.getColumnIndex("keyName"));
					int x=cursor.getInt(cursor.getColumnIndex("posX"));
					int y=cursor.getInt(cursor.getColumnIndex("posY"));
					String target=cursor.getString(cursor.getColumnIndex("touch_target"));
					int style=cursor.getInt(cursor.getColumnIndex("style"));
					String label=cursor.getString(cursor.getColumnIndex("description"));
					int locked=cursor.getInt(cursor.getColumnIndex("locked"));
					config.title=title;
					config.origin=new Point(x,y);
					config.mappingName=target;
					config.type=style;
					config.label=label;
					config.locked=locked;
					int touchStyle=cursor.getInt(cursor.getColumnIndex("touch_style"));
					int continueCount=cursor.getInt(cursor.getColumnIndex("touch_continue_count"));
					int firearms=cursor.getInt(cursor.getColumnIndex("touch_firearms"));
					int ignoreSingleKey=cursor.getInt(cursor.getColumnIndex("touch_ignore_single_key"));
					config.touchStyle=touchStyle;
					config.sensitivity=continueCount;
					config.speed=firearms;
					config.offsetX=ignoreSingleKey;
					int offsetY=cursor.getInt(cursor.getColumnIndex("moba_reverse"));
					int mobaAlone=cursor.getInt(cursor.getColumnIndex("moba_alone"));
					int mobaRadius=cursor.getInt(cursor.getColumnIndex("moba_radius"));
					config.offsetY=offsetY;
					config.mobaAlone=mobaAlone;
					config.mobaRadius=mobaRadius;
					config.evSensitivity=cursor.getInt(cursor.getColumnIndex("ev_sensitivity"));
					config.evLaunchMode=cursor.getInt(cursor.getColumnIndex("ev_launch_mode"));
					config.lvAlpha=cursor.getInt(cursor.getColumnIndex("lv_alpha"));
					config.lvLaunchMode=cursor.getInt(cursor.getColumnIndex("lv_launch_mode"));
					config.lvMouseFactor=cursor.getInt(cursor.getColumnIndex("lv_mouse_factor"));
					int fpsStyle=cursor.getInt(cursor.getColumnIndex("fps_style"));
					int fpsShootMode=cursor.getInt(cursor.getColumnIndex("fps_shoot_mode"));
					int fpsShootCount=cursor.getInt(cursor.getColumnIndex("fps_shoot_count"));
					int fpsShootCountLeft=cursor.getInt(cursor.getColumnIndex("fps_shoot_count_left"));
					int fpsShootCountRight=cursor.getInt(cursor.getColumnIndex("fps_shoot_count_right"));
					config.fpsStyle=fpsStyle;
					config.fpsShootMode=fpsShootMode;
					config.fpsShootCount=fpsShootCount;
					config.fpsShootCountLeft=fpsShootCountLeft;
					config.fpsShootCountRight=fpsShootCountRight;
					int gyroscopeFpsStyle=cursor.getInt(cursor.getColumnIndex("gyroscope_fps_style"));
					int gyroscopeFpsShootMode=cursor.getInt(cursor.getColumnIndex("gyroscope_fps_shoot_mode"));
					int gyroscopeFpsShootCount=cursor.getInt(cursor.getColumnIndex("gyroscope_fps_shoot_count"));
					String gyroscopeFpsStartKey=cursor.getString(cursor.getColumnIndex("gyroscope_fps_startkey"));
					config.gyroscopeFpsStyle=gyroscopeFpsStyle;
					config.gyroscopeFpsShootMode=gyroscopeFpsShootMode;
					config.gyroscopeFpsShootCount=gyroscopeFpsShootCount;
					config.gyroscopeFpsStartKey=gyroscopeFpsStartKey;
					int slideStyle=cursor.getInt(cursor.getColumnIndex("slide_style"));
					int slideRange=cursor.getInt(cursor.getColumnIndex("slide_range"));
					int slideTime=cursor.getInt(cursor.getColumnIndex("slide_time"));
					int slideDelay=cursor.getInt(cursor.getColumnIndex("slide_delay"));
					config.slideStyle=slideStyle;
					config.slideRange=slideRange;
					config.slideTime=slideTime;
					config.slideDelay=slideDelay;
					int macroStyle=cursor.getInt(cursor.getColumnIndex("macro_style"));
					String macroStopkey=cursor.getString(cursor.getColumnIndex("macro_stopkey"));
					String macroTogglekey=cursor.getString(cursor.getColumnIndex("macro_togglekey"));
					String macroSavekey=cursor.getString(cursor.getColumnIndex("macro_savekey"));
					config.macroStyle=macroStyle;
					config.macroStopKey=macroStopkey;
					config.macroToggleKey=macroTogglekey;
					config.macroSaveKey=macroSavekey;
					int radius=cursor.getInt(cursor.getColumnIndex("joystick_radius"));
					int delayTime=cursor.getInt(cursor.getColumnIndex("joystick_delay_time"));
					int radiusPercent=cursor.getInt(cursor.getColumnIndex("joystick_radius_percent"));
					String stopkey=cursor.getString(cursor.getColumnIndex("joystick_stopkey"));
					int switchPercent=cursor.getInt(cursor.getColumnIndex("joystick_switch_percent"));
					int switchMode=cursor.getInt(cursor.getColumnIndex("joystick_switch_mode"));
					int navigateMode=cursor.getInt(cursor.getColumnIndex("joystick_navigate_mode"));
					String navigateStopkey=cursor.getString(cursor.getColumnIndex("joystick_navigate_by_mouse_stopkey"));
					int navigateLasting=cursor.getInt(cursor.getColumnIndex("joystick_navigate_by_mouse_lasting"));
					int navigateSteps=cursor.getInt(cursor.getColumnIndex("joystick_navigate_steps"));
					int keepPressingMode=cursor.getInt(cursor.getColumnIndex("joystick_keep_pressing_mode"));
					config.joystickRadius=radius;
					config.joystickDelayTime=delayTime;
					config.joystickRadiusPercent=radiusPercent;
					config.joystickStopKey=stopkey;
					config.joystickSwitchPercent=switchPercent;
					config.joystickSwitchMode=switchMode;
					config.joystickNavigateMode=navigateMode;
					config.joystickNavigateByMouseStopKey=navigateStopkey;
					config.joystickNavigateByMouseLasting=navigateLasting;
					config.joystickNavigateSteps=navigateSteps;
					config.joystickKeepPressingMode=keepPressingMode;
					int mouseRectFlag=cursor.getInt(cursor.getColumnIndex("mouse_rect_flag"));
					int mouseRectLeft=cursor.getInt(cursor.getColumnIndex("mouse_rect_left"));
					int mouseRectTop=cursor.getInt(cursor.getColumnIndex("mouse_rect_top"));
					int mouseRectRight=cursor.getInt(cursor.getColumnIndex("mouse_rect_right"));
					int mouseRectBottom=cursor.getInt(cursor.getColumnIndex("mouse_rect_bottom"));
					int mouseRadius=cursor.getInt(cursor.getColumnIndex("mouse_radius"));
					int mouseLockUnlock=cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock"));
					int mouseLockUnlockDelay=cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock_delay"));
					int mouseLockUnlockCall=cursor.getInt(cursor.getColumnIndex("mouse_lock_unlock_call"));
					int mouseLockAgain=cursor.getInt(cursor.getColumnIndex("mouse_lock_again"));
					int mouseLockAgainDelay=cursor.getInt(cursor.getColumnIndex("mouse_lock_again_delay"));
					int mouseLockAgainTouchType=cursor.getInt(cursor.getColumnIndex("mouse_lock_again_touch_type"));
					int mousePushJoystickAgain=cursor.getInt(cursor.getColumnIndex("mouse_push_joystick_again"));
					int mousePushJoystickAgainDelay=cursor.getInt(cursor.getColumnIndex("mouse_push_joystick_again_delay"));
					int mouseSensitivity=cursor.getInt(cursor.getColumnIndex("mouse_sensitivity"));
					int mousePointerSensitivity=cursor.getInt(cursor.getColumnIndex("mouse_pointer_sensitivity"));
					String mouseStopKey=cursor.getString(cursor.getColumnIndex("mouse_stopkey"));
					int mouseSpeedHorizontalSensitivity=cursor.getInt(cursor.getColumnIndex("mouse_speed_horizontal_sensitivity"));
					int mouseSpeedVerticalSensitivity=cursor.getInt(cursor.getColumnIndex("mouse_speed_vertical_sensitivity"));
					String mouseSpeedStopKey=cursor.getString(cursor.getColumnIndex("mouse_speed_stopkey"));
					int mouseSpeedType=cursor.getInt(cursor.getColumnIndex("mouse_speed_type"));
					int mouseFollowedLeft=cursor.getInt(cursor.getColumnIndex("mouse_followed_left"));
					int mouseFollowedRight=cursor.getInt(cursor.getColumnIndex("mouse_followed_right"));
					String mouseFollowedStopKey=cursor.getString(cursor.getColumnIndex("mouse_followed_stopkey"));
					int mouseTargetedPercent=cursor.getInt(cursor.getColumnIndex("mouse_targeted_percent"));
					int mouseTargetedTrigger=cursor.getInt(cursor.getColumnIndex("mouse_targeted_trigger"));
					int mouseTargetedFast=cursor.getInt(cursor.getColumnIndex("mouse_targeted_fast"));
					int mouseTargetedMovable=cursor.getInt(cursor.getColumnIndex("mouse_targeted_movable"));
					int mouseRightDrop=cursor.getInt(cursor.getColumnIndex("mouse_right_drop"));
					int mouseLockAutoReleaseDelay=cursor.getInt(cursor.getColumnIndex("mouse_lock_auto_release_delay"));
					config.mouseRectFlag=mouseRectFlag;
					config.mouseRect=new Rect(mouseRectLeft,mouseRectTop,mouseRectRight,mouseRectBottom);
					config.mouseRadius=mouseRadius;
					config.mouseLockUnlock=mouseLockUnlock;
					config.mouseLockUnlockDelay=mouseLockUnlockDelay;
					config.mouseLockUnlockCall=mouseLockUnlockCall;
					config.mouseLockAgain=mouseLockAgain;
					config.mouseLockAgainDelay=mouseLockAgainDelay;
					config.mouseLockAgainTouchType=mouseLockAgainTouchType;
					config.mousePushJoystickAgain=mousePushJoystickAgain;
					config.mousePushJoystickAgainDelay=mousePushJoystickAgainDelay;
					config.mouseSensitivity=mouseSensitivity;
					config.mousePointerSensitivity=mousePointerSensitivity;
					config.mouseStopKey=mouseStopKey;
					config.mouseSpeedHorizontalSensitivity=mouseSpeedHorizontalSensitivity;
					config.mouseSpeedVerticalSensitivity=mouseSpeedVerticalSensitivity;
					config.mouseSpeedStopKey=mouseSpeedStopKey;
					config.mouseSpeedType=mouseSpeedType;
					config.mouseFollowedLeft=mouseFollowedLeft;
					config.mouseFollowedRight=mouseFollowedRight;
					config.mouseFollowedStopKey=mouseFollowedStopKey;
					config.mouseTargetedPercent=mouseTargetedPercent;
					config.mouseTargetedTrigger=mouseTargetedTrigger;
					config.mouseTargetedFast=mouseTargetedFast;
					config.mouseTargetedMovable=mouseTargetedMovable;
					config.mouseRightDrop=mouseRightDrop;
					config.mouseLockAutoReleaseDelay=mouseLockAutoReleaseDelay;
					int wheelSensitivity=cursor.getInt(cursor.getColumnIndex("wheel_sensitivity"));
					String wheelStopKey=cursor.getString(cursor.getColumnIndex("wheel_stopkey"));
					config.wheelSensitivity=wheelSensitivity;
					config.wheelStopKey=wheelStopKey;
					int stuckUpDown=cursor.getInt(cursor.getColumnIndex("stuck_up_down"));
					int stuckCancelThrow=cursor.getInt(cursor.getColumnIndex("stuck_cancel_throw"));
					config.stuckUpDown=stuckUpDown;
					config.stuckCancelThrow=stuckCancelThrow;
					config.simulatorAlpha=cursor.getInt(cursor.getColumnIndex("simulator_alpha"));
					config.simulatorSize=cursor.getInt(cursor.getColumnIndex("simulator_size"));
					int simulatorPosX=cursor.getInt(cursor.getColumnIndex("simulator_posX"));
					int simulatorPosY=cursor.getInt(cursor.getColumnIndex("simulator_posY"));
					config.simulatorPosition=new Point(simulatorPosX,simulatorPosY);
					config.sightAutoOn=cursor.getInt(cursor.getColumnIndex("sight_auto_on"));
					config.detectSize=cursor.getInt(cursor.getColumnIndex("detect_size"));
					config.mouseMappingKeys=cursor.getString(cursor.getColumnIndex("mouse_mapping_keys"));
					config.mouseIntensityToggleKey=cursor.getString(cursor.getColumnIndex("mouse_intensity_toggle_key"));
					config.mouseIntensityToggleLight=cursor.getInt(cursor.getColumnIndex("mouse_intensity_toggle_light"));
					config.setActionCodesFromString(cursor.getString(cursor.getColumnIndex("mouse_intensity")));
					config.setActionNamesFromString(cursor.getString(cursor.getColumnIndex("mouse_intensity_key")));
					config.setKeyCodesFromString(cursor.getString(cursor.getColumnIndex("mouse_intensity_light")));
					config.setKeyNamesFromString(cursor.getString(cursor.getColumnIndex("mouse_intensity_adjustment")));
					config.mouseMappingFunction=cursor.getInt(cursor.getColumnIndex("mouse_mapping_function"));
					config.mouseMappingFunctionData=cursor.getInt(cursor.getColumnIndex("mouse_mapping_function_data"));
					config.mouseAutoClick=cursor.getInt(cursor.getColumnIndex("mouse_auto_click"));
					config.mouseAutoClickPerSecond=cursor.getInt(cursor.getColumnIndex("mouse_auto_click_per_second"));
					config.mouseAutoClickLight=cursor.getInt(cursor.getColumnIndex("mouse_auto_click_light"));
					config.mouseAutoClickToggleKey=cursor.getString(cursor.getColumnIndex("mouse_auto_click_toggle_key"));
					config.keyEventCode=cursor.getInt(cursor.getColumnIndex("key_event_code"));
					config.sightAutoSlide=cursor.getInt(cursor.getColumnIndex("sight_auto_slide"));
					config.switchWeaponTarget=cursor.getInt(cursor.getColumnIndex("switch_weapon_target"));
					list.add(config);
				}
				cursor.close();
			}
			int size=list.size();
			if(size>0){
				MouseConfig config;
				String str;
				for(int i=0;i<size;i++){
					config=list.get(i);
					if(config!=null){
						config.clearItems();
						str=config.title;
						if(!TextUtils.isEmpty(config.macroSaveKey)){
							str=config.macroSaveKey;
						}
						ArrayList<ShapeItem> macros=loadMacros(configId,str);
						if(macros.size()>0){
							for(int j=0;j<macros.size();j++){
								ShapeItem item=macros.get(j);
								if(item!=null){
									config.addItem(item);
								}
							}
						}
						// Pages (shadowinfo rows) are keyed by the key title alone, while the
						// key's own macros use macroSaveKey when it is set. saveKeyInfo uses the
						// same split, so the two must stay aligned.
						config.clearPages();
						str=config.title;
						SQLiteDatabase pagesDb=getReadableDb();
						ArrayList<SettingsGroup> pages=new ArrayList<SettingsGroup>();
						Cursor pageCursor=pagesDb.query("shadowinfo",null,"configId = ? AND keyName = ?",new String[]{String.valueOf(configId),str},null,null,null,null);
						if(pageCursor!=null){
							while(pageCursor.moveToNext()){
								SettingsGroup page=new SettingsGroup();
								String id=pageCursor.getString(pageCursor.getColumnIndex("id"));
								int x=pageCursor.getInt(pageCursor.getColumnIndex("posX"));
								int y=pageCursor.getInt(pageCursor.getColumnIndex("posY"));
								String target=pageCursor.getString(pageCursor.getColumnIndex("touch_target"));
								int style=pageCursor.getInt(pageCursor.getColumnIndex("style"));
								// shadowinfo columns hold SettingsGroup fields of other names,
								// e.g. fire_simulator_gpkey holds offset, relock_mouse_delay holds
								// width and macro_stopkey holds name. saveKeyInfo writes the same
								// pairs, so a change on one side must be mirrored on the other.
								int offset=pageCursor.getInt(pageCursor.getColumnIndex("fire_simulator_gpkey"));
								int columns=pageCursor.getInt(pageCursor.getColumnIndex("relock_mouse_touch_type"));
								int width=pageCursor.getInt(pageCursor.getColumnIndex("relock_mouse_delay"));
								int rows=pageCursor.getInt(pageCursor.getColumnIndex("repush_joystick_touch_type"));
								int height=pageCursor.getInt(pageCursor.getColumnIndex("repush_joystick_delay"));
								String name=pageCursor.getString(pageCursor.getColumnIndex("macro_stopkey"));
								int selected=pageCursor.getInt(pageCursor.getColumnIndex("macro_style"));
								String hint=pageCursor.getString(pageCursor.getColumnIndex("macro_togglekey"));
								String tag=pageCursor.getString(pageCursor.getColumnIndex("macro_savekey"));
								String label=pageCursor.getString(pageCursor.getColumnIndex("description"));
								page.version=id;
								page.origin=new Point(x,y);
								page.mapping=target;
								page.flags=style;
								page.offset=offset;
								page.columns=columns;
								page.width=width;
								page.rows=rows;
								page.height=height;
								page.name=name;
								page.selected=selected;
								page.hint=hint;
								page.tag=tag;
								page.label=label;
								pages.add(page);
							}
							pageCursor.close();
						}
						closeDatabase();
						if(pages.size()>0){
							for(int k=0;k<pages.size();k++){
								SettingsGroup page=pages.get(k);
								if(page!=null){
									config.addPage(page);
									page.clearItems();
									// A page's macros are stored under its tag, or under its
									// version when the tag is empty.
									String pageStr=page.version;
									if(!TextUtils.isEmpty(page.tag)){
										pageStr=page.tag;
									}
									ArrayList<ShapeItem> pageMacros=loadMacros(configId,pageStr);
									if(pageMacros.size()>0){
										for(int l=0;l<pageMacros.size();l++){
											ShapeItem item=pageMacros.get(l);
											if(item!=null){
												page.addItem(item);
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Balances the getReadableDb at the start of this branch, including when the cursor
			// was null and the loop was skipped.
			closeDatabase();
			ArrayList<MouseConfig> result=new ArrayList<MouseConfig>();
			for(MouseConfig c:list){
				MouseConfig config=new MouseConfig();
				config.copyFrom(c);
				result.add(config);
			}
			map.put(configId,result);
			return list;
		}
	}
	/**
	 * Each call inserts a new keyinfo row; nothing here removes an earlier row for the same config
	 * and key. The key's macros and pages are replaced: old rows are deleted by key and the
	 * current items are inserted again. The method ends by dropping the cached key infos for the
	 * config.
	 */
	/** Removes every key of a config, so its keys can be saved anew. */
	public final void deleteKeyInfos(int configId){
		getWritableDb().delete("keyinfo","configId = ?",new String[]{String.valueOf(configId)});
	}

	public final void saveKeyInfo(MacroItem entry){
		SQLiteDatabase db=getWritableDb();
		ContentValues values=new ContentValues();
		values.put("configId",Integer.valueOf(entry.index));
		MouseConfig config=entry.position;
		values.put("keyName",config.title);
		values.put("posX",Integer.valueOf(config.origin.x));
		values.put("posY",Integer.valueOf(config.origin.y));
		values.put("touch_target",config.mappingName);
		values.put("style",Integer.valueOf(config.type));
		values.put("description",config.label);
		values.put("locked",Integer.valueOf(config.locked));
		values.put("touch_style",Integer.valueOf(config.touchStyle));
		values.put("touch_continue_count",Integer.valueOf(config.sensitivity));
		values.put("touch_firearms",Integer.valueOf(config.speed));
		values.put("touch_ignore_single_key",Integer.valueOf(config.offsetX));
		values.put("moba_reverse",Integer.valueOf(config.offsetY));
		values.put("moba_alone",Integer.valueOf(config.mobaAlone));
		values.put("moba_radius",Integer.valueOf(config.mobaRadius));
		values.put("ev_sensitivity",Integer.valueOf(config.evSensitivity));
		values.put("ev_launch_mode",Integer.valueOf(config.evLaunchMode));
		values.put("lv_alpha",Integer.valueOf(config.lvAlpha));
		values.put("lv_launch_mode",Integer.valueOf(config.lvLaunchMode));
		values.put("lv_mouse_factor",Integer.valueOf(config.lvMouseFactor));
		values.put("fps_style",Integer.valueOf(config.fpsStyle));
		values.put("fps_shoot_mode",Integer.valueOf(config.fpsShootMode));
		values.put("fps_shoot_count",Integer.valueOf(config.fpsShootCount));
		values.put("fps_shoot_count_left",Integer.valueOf(config.fpsShootCountLeft));
		values.put("fps_shoot_count_right",Integer.valueOf(config.fpsShootCountRight));
		values.put("gyroscope_fps_style",Integer.valueOf(config.gyroscopeFpsStyle));
		values.put("gyroscope_fps_shoot_mode",Integer.valueOf(config.gyroscopeFpsShootMode));
		values.put("gyroscope_fps_shoot_count",Integer.valueOf(config.gyroscopeFpsShootCount));
		values.put("gyroscope_fps_startkey",config.gyroscopeFpsStartKey);
		values.put("slide_style",Integer.valueOf(config.slideStyle));
		values.put("slide_range",Integer.valueOf(config.slideRange));
		values.put("slide_time",Integer.valueOf(config.slideTime));
		values.put("slide_delay",Integer.valueOf(config.slideDelay));
		values.put("macro_style",Integer.valueOf(config.macroStyle));
		values.put("macro_stopkey",config.macroStopKey);
		values.put("macro_togglekey",config.macroToggleKey);
		values.put("macro_savekey",config.macroSaveKey);
		values.put("joystick_radius",Integer.valueOf(config.joystickRadius));
		values.put("joystick_delay_time",Integer.valueOf(config.joystickDelayTime));
		values.put("joystick_radius_percent",Integer.valueOf(config.joystickRadiusPercent));
		values.put("joystick_stopkey",config.joystickStopKey);
		values.put("joystick_switch_percent",Integer.valueOf(config.joystickSwitchPercent));
		values.put("joystick_switch_mode",Integer.valueOf(config.joystickSwitchMode));
		values.put("joystick_navigate_mode",Integer.valueOf(config.joystickNavigateMode));
		values.put("joystick_navigate_by_mouse_stopkey",config.joystickNavigateByMouseStopKey);
		values.put("joystick_navigate_by_mouse_lasting",Integer.valueOf(config.joystickNavigateByMouseLasting));
		values.put("joystick_navigate_steps",Integer.valueOf(config.joystickNavigateSteps));
		values.put("joystick_keep_pressing_mode",Integer.valueOf(config.joystickKeepPressingMode));
		values.put("mouse_rect_flag",Integer.valueOf(config.mouseRectFlag));
		values.put("mouse_rect_left",Integer.valueOf(config.mouseRect.left));
		values.put("mouse_rect_top",Integer.valueOf(config.mouseRect.top));
		values.put("mouse_rect_right",Integer.valueOf(config.mouseRect.right));
		values.put("mouse_rect_bottom",Integer.valueOf(config.mouseRect.bottom));
		values.put("mouse_radius",Integer.valueOf(config.mouseRadius));
		values.put("mouse_lock_unlock",Integer.valueOf(config.mouseLockUnlock));
		values.put("mouse_lock_unlock_delay",Integer.valueOf(config.mouseLockUnlockDelay));
		values.put("mouse_lock_unlock_call",Integer.valueOf(config.mouseLockUnlockCall));
		values.put("mouse_lock_again",Integer.valueOf(config.mouseLockAgain));
		values.put("mouse_lock_again_delay",Integer.valueOf(config.mouseLockAgainDelay));
		values.put("mouse_lock_again_touch_type",Integer.valueOf(config.mouseLockAgainTouchType));
		values.put("mouse_push_joystick_again",Integer.valueOf(config.mousePushJoystickAgain));
		values.put("mouse_push_joystick_again_delay",Integer.valueOf(config.mousePushJoystickAgainDelay));
		values.put("mouse_sensitivity",Integer.valueOf(config.mouseSensitivity));
		values.put("mouse_pointer_sensitivity",Integer.valueOf(config.mousePointerSensitivity));
		values.put("mouse_stopkey",config.mouseStopKey);
		values.put("mouse_speed_horizontal_sensitivity",Integer.valueOf(config.mouseSpeedHorizontalSensitivity));
		values.put("mouse_speed_vertical_sensitivity",Integer.valueOf(config.mouseSpeedVerticalSensitivity));
		values.put("mouse_speed_stopkey",config.mouseSpeedStopKey);
		values.put("mouse_speed_type",Integer.valueOf(config.mouseSpeedType));
		values.put("mouse_followed_left",Integer.valueOf(config.mouseFollowedLeft));
		values.put("mouse_followed_right",Integer.valueOf(config.mouseFollowedRight));
		values.put("mouse_followed_stopkey",config.mouseFollowedStopKey);
		values.put("mouse_targeted_percent",Integer.valueOf(config.mouseTargetedPercent));
		values.put("mouse_targeted_trigger",Integer.valueOf(config.mouseTargetedTrigger));
		values.put("mouse_targeted_fast",Integer.valueOf(config.mouseTargetedFast));
		values.put("mouse_targeted_movable",Integer.valueOf(config.mouseTargetedMovable));
		values.put("mouse_right_drop",Integer.valueOf(config.mouseRightDrop));
		values.put("mouse_lock_auto_release_delay",Integer.valueOf(config.mouseLockAutoReleaseDelay));
		values.put("wheel_sensitivity",Integer.valueOf(config.wheelSensitivity));
		values.put("wheel_stopkey",config.wheelStopKey);
		values.put("stuck_up_down",Integer.valueOf(config.stuckUpDown));
		values.put("stuck_cancel_throw",Integer.valueOf(config.stuckCancelThrow));
		values.put("simulator_alpha",Integer.valueOf(config.simulatorAlpha));
		values.put("simulator_size",Integer.valueOf(config.simulatorSize));
		values.put("simulator_posX",Integer.valueOf(config.simulatorPosition.x));
		values.put("simulator_posY",Integer.valueOf(config.simulatorPosition.y));
		values.put("sight_auto_on",Integer.valueOf(config.sightAutoOn));
		values.put("detect_size",Integer.valueOf(config.detectSize));
		values.put("mouse_mapping_keys",config.mouseMappingKeys);
		values.put("mouse_intensity_toggle_key",config.mouseIntensityToggleKey);
		values.put("mouse_intensity_toggle_light",Integer.valueOf(config.mouseIntensityToggleLight));
		// Each ensure call runs right before its array is encoded. The loaders read these four
		// columns back through the matching set*FromString methods.
		config.ensureActionCodes();
		values.put("mouse_intensity",new IntArrayCodec().encode(config.actionCodes));
		config.ensureActionNames();
		values.put("mouse_intensity_key",new IntArrayCodec().encode(config.actionNames));
		config.ensureKeyCodes();
		values.put("mouse_intensity_light",new IntArrayCodec().encode(config.keyCodes));
		config.ensureKeyNames();
		values.put("mouse_intensity_adjustment",new IntArrayCodec().encode(config.keyNames));
		values.put("mouse_mapping_function",Integer.valueOf(config.mouseMappingFunction));
		values.put("mouse_mapping_function_data",Integer.valueOf(config.mouseMappingFunctionData));
		values.put("mouse_auto_click",Integer.valueOf(config.mouseAutoClick));
		values.put("mouse_auto_click_per_second",Integer.valueOf(config.mouseAutoClickPerSecond));
		values.put("mouse_auto_click_light",Integer.valueOf(config.mouseAutoClickLight));
		values.put("mouse_auto_click_toggle_key",config.mouseAutoClickToggleKey);
		values.put("key_event_code",Integer.valueOf(config.keyEventCode));
		values.put("sight_auto_slide",Integer.valueOf(config.sightAutoSlide));
		values.put("switch_weapon_target",Integer.valueOf(config.switchWeaponTarget));
		db.insert("keyinfo",null,values);
		// Runs only when the key has a valid title and the detector client is ready. Otherwise
		// only the row just inserted carries the new position and detect_size.
		if(config.hasValidTitle()&&WeaponDetectorClient.getInstance().isReady()){
			// keep the detector position in sync across all configs of the game
			db.execSQL("UPDATE keyinfo SET posX = ?, posY = ?, detect_size = ? WHERE keyName = ? AND configId IN (SELECT _id FROM config WHERE gameName = ?)",new Object[]{Integer.valueOf(config.origin.x),Integer.valueOf(config.origin.y),Integer.valueOf(config.detectSize),config.title,entry.key});
		}
		String keyName=config.title;
		if(!TextUtils.isEmpty(config.macroSaveKey)){
			keyName=config.macroSaveKey;
		}
		// The macro key is macroSaveKey when set, else the title. This is the same rule
		// getKeyInfos and getKeyInfosByName use when loading.
		deleteMacros(entry.index,keyName);
		int count=config.getItemCount();
		if(count>0){
			for(int i=0;i<count;i++){
				ShapeItem item=config.items.get(i);
				if(item!=null){
					keyName=config.title;
					if(!TextUtils.isEmpty(config.macroSaveKey)){
						keyName=config.macroSaveKey;
					}
					insertMacro(entry.index,keyName,item);
				}
			}
		}
		String key=config.title;
		// Pages are deleted and inserted again under the title only, matching the page lookup in
		// getKeyInfos.
		getWritableDb().delete("shadowinfo","configId = ? AND keyName = ?",new String[]{String.valueOf(entry.index),key});
		closeDatabase();
		count=config.getPageCount();
		if(count>0){
			for(int i=0;i<count;i++){
				SettingsGroup group=config.pages.get(i);
				if(group!=null){
					key=config.title;
					// Each page insert takes its own open/close pair inside the handle held since
					// the start of the method.
					SQLiteDatabase groupDb=getWritableDb();
					ContentValues groupValues=new ContentValues();
					groupValues.put("configId",Integer.valueOf(entry.index));
					groupValues.put("keyName",key);
					groupValues.put("id",group.version);
					groupValues.put("posX",Integer.valueOf(group.origin.x));
					groupValues.put("posY",Integer.valueOf(group.origin.y));
					groupValues.put("touch_target",group.mapping);
					groupValues.put("style",Integer.valueOf(group.flags));
					groupValues.put("fire_simulator_gpkey",Integer.valueOf(group.offset));
					groupValues.put("relock_mouse_touch_type",Integer.valueOf(group.columns));
					groupValues.put("relock_mouse_delay",Integer.valueOf(group.width));
					groupValues.put("repush_joystick_touch_type",Integer.valueOf(group.rows));
					groupValues.put("repush_joystick_delay",Integer.valueOf(group.height));
					groupValues.put("macro_stopkey",group.name);
					groupValues.put("macro_style",Integer.valueOf(group.selected));
					groupValues.put("macro_togglekey",group.hint);
					groupValues.put("macro_savekey",group.tag);
					groupValues.put("description",group.label);
					groupDb.insert("shadowinfo",null,groupValues);
					closeDatabase();
					String pageStr=group.version;
					if(!TextUtils.isEmpty(group.tag)){
						pageStr=group.tag;
					}
					// A page's old macros are cleared under its tag, or its version when the tag
					// is empty, before its current items are inserted.
					deleteMacros(entry.index,pageStr);
					int itemCount=group.getItemCount();
					if(itemCount>0){
						for(int j=0;j<itemCount;j++){
							ShapeItem item=group.items.get(j);
							if(item!=null){
								pageStr=group.version;
								if(!TextUtils.isEmpty(group.tag)){
									pageStr=group.tag;
								}
								insertMacro(entry.index,pageStr,item);
							}
						}
					}
				}
			}
		}
		// Balances the getWritableDb at the start of the method; the nested helpers opened and
		// closed their own handles meanwhile.
		closeDatabase();
		// The cache is dropped after all writes, so the next getKeyInfos for this config reads the
		// new rows.
		lockAgainCache.remove(Integer.valueOf(entry.index));
	}
	/**
	 * Throws IllegalStateException until the static instance field has been assigned. The
	 * constructor does not assign it, so the code that creates the manager must store it in
	 * instance itself.
	 */
	public static synchronized DbManager getInstance(){
		DbManager inst=null;
		if(instance!=null){
			inst=instance;
		}else{
			throw new IllegalStateException("DbManager is not init in application");
		}
		return inst;
	}
	public DbManager(Context context){
		dbHelper=new MacroDatabaseHelper(context);
	}
	// the database stays open while at least one caller holds it
	public final synchronized SQLiteDatabase getWritableDb(){
		// Only the call that raises the count from zero opens the helper database. Every later
		// caller, readable or writable, gets that same instance until the count drops back. Each
		// call here must be matched by exactly one closeDatabase. One missing close keeps the
		// database open for good, and one extra close shuts it while another holder is still using
		// it.
		if(openCount.incrementAndGet()==1){
			database=dbHelper.getWritableDatabase();
		}
		return database;
	}
	public final synchronized SQLiteDatabase getReadableDb(){
		// Whichever getter takes the count from 0 to 1 decides how the database was opened. A
		// caller of getReadableDb can therefore receive a handle that getWritableDb opened, and
		// the reverse.
		if(openCount.incrementAndGet()==1){
			database=dbHelper.getReadableDatabase();
		}
		return database;
	}
	public final synchronized void closeDatabase(){
		// The handle is closed only when the count returns exactly to zero. The field keeps the
		// closed instance until the next getter replaces it.
		if(openCount.decrementAndGet()==0){
			database.close();
		}
	}
	public static DbManager instance;
	public final MacroDatabaseHelper dbHelper;
	public SQLiteDatabase database;
	public final AtomicInteger openCount=new AtomicInteger();
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the manager. That
	 * thread must have a Looper, and ReloadTask runs on it.
	 */
	public final Handler handler=new Handler();
	public final HashMap<String,Boolean> gameExistsCache=new HashMap<>();
	public String showLocationCache=null;
	public final HashMap<String,Integer> logoPosXCache=new HashMap<>();
	public final HashMap<String,Point> miniInfoPosCache=new HashMap<>();
	public final HashMap<String,HashMap<String,Integer>> gameFlagCache=new HashMap<>();
	public final HashMap<String,Point> sightChooserPositions=new HashMap<>();
	public final HashMap<String,Integer> quickPauseXMap=new HashMap<>();
	public final HashMap<String,Integer> quickPauseYMap=new HashMap<>();
	public final HashMap<String,Integer> weaponDetectorFactorCache=new HashMap<>();
	public final HashMap<String,Integer> sightFigureDetectorFactorCache=new HashMap<>();
	public final HashMap<String,Integer> sightSwitcherDetectorFactorCache=new HashMap<>();
	public final HashMap<String,Integer> weaponDetectorSizeCache=new HashMap<>();
	public final HashMap markerAdjustFactorCache=new HashMap<>();
	public final HashMap<String,Integer> phoneInfoIdCache=new HashMap<>();
	public final HashMap simulatorQuickPauseCache=new HashMap<>();
	public final HashMap gameTimeCache=new HashMap<>();
	public final HashMap handMoveFactorCache=new HashMap<>();
	public final HashMap mouseResolutionCache=new HashMap<>();
	public final HashMap iconCache=new HashMap<>();
	public final HashMap configExistsCache=new HashMap<>();
	public final HashMap crosshairsYCache=new HashMap<>();
	public final HashMap showWeaponShapeCache=new HashMap<>();
	public final HashMap showCrosshairsCache=new HashMap<>();
	public final HashMap<String,Integer> configResolveMap=new HashMap<>();
	public final HashMap<String,Integer> customizedNameCache=new HashMap<>();
	public final HashMap<String,Integer> fixedWeaponCacheAlt=new HashMap<>();
	public final HashMap boundAddressCache=new HashMap<>();
	public final HashMap lockedCache=new HashMap<>();
	public final HashMap configCache=new HashMap<>();
	public final HashMap keyInfoCache=new HashMap<>();
	public final HashMap macroCache=new HashMap<>();
	public final HashMap shadowCache=new HashMap<>();
	public final HashMap<String,Integer> deviceCache=new HashMap<>();
	public final HashMap ruleCache=new HashMap<>();
	public final HashMap pairCache=new HashMap<>();
	public final HashMap<String,Integer> weaponConfigCache=new HashMap<>();
	public final HashMap boundCache=new HashMap<>();
	public final HashMap<String,Integer> showLocationKeyCache=new HashMap<>();
	public final HashMap<String,Integer> sightAutoOnCache=new HashMap<>();
	public final HashMap<String,Integer> showMarkersCacheAlt=new HashMap<>();
	public final HashMap<String,Integer> autoResolutionCache=new HashMap<>();
	public final HashMap<String,String> autoResolutionLevelsCache=new HashMap<>();
	public final HashMap<String,Integer> handMoveFactorCacheAlt=new HashMap<>();
	public final HashMap<String,Integer> markerCache=new HashMap<>();
	public final HashMap<String,Integer> fixedWeaponCache=new HashMap<>();
	public final HashMap joystickSwitchPercentCache=new HashMap<>();
	public final HashMap<String,Integer> miniInfoCache=new HashMap<>();
	public final HashMap autoWeaponCanAutoClickCache=new HashMap<>();
	public final HashMap joystickNavigateStopkeyCache=new HashMap<>();
	public final HashMap joystickNavigateLastingCache=new HashMap<>();
	public final HashMap<String,Long> gameTimeMapCache=new HashMap<>();
	public final HashMap joystickKeepPressingCache=new HashMap<>();
	public final HashMap joystickLockCache=new HashMap<>();
	public final HashMap<Integer,Integer> lockUnlockDelayCache=new HashMap<>();
	public final HashMap<String,Integer> lockUnlockCallCache=new HashMap<>();
	public final HashMap<Integer,ArrayList<MouseConfig>> lockAgainCache=new HashMap<>();
}

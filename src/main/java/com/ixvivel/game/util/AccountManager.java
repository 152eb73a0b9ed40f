/*
 * Keeps the signed-in account's state and talks to the member server through AsyncTask subclasses,
 * each passing a URL and a "Cookie: PHPSESSID=" header line to HttpHelper.fetchText and acting on
 * the text reply in onPostExecute. A non-empty sessionId means logged in; setSessionId saves it to
 * preferences and, when it is cleared, resets every account field and broadcasts
 * ACTION_STATUS_CHANGED. verify starts VerifyTask, whose JSON reply refills bound devices,
 * configs, shared configs, game times, PC games and the server clock, and then connected devices
 * without a valid binding are disconnected. Each task raises its own busy flag in its constructor
 * and lowers it in onPostExecute, and the starters here skip work while that flag is up. Every
 * task but VerifyTask clears the session on a "logout" reply; VerifyTask does so on "failed".
 */
package com.ixvivel.game.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.AccountListener;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.about.BoundDevicesActivity;
import com.ixvivel.game.about.MySharedActivity;
import com.ixvivel.game.device.DeviceInfo;
import com.ixvivel.game.device.WeaponDetectorClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.floatview.DbManager;
import app.floatview.OverlayManager;
import app.ui.ToastHelper;

/**
 * Holds one shared instance through getInstance; the nested tasks read and write its public fields
 * directly through the manager reference they are given.
 */
public final class AccountManager
{
	private static final String ACTION_PREFIX = "com.ixvivel.game.util.account.action.";
    /**
     * Broadcast after any change to login state or account lists, so screens can redraw; it may be
     * sent twice in a row when a task clears the session, because setSessionId sends it and the
     * task sends it again.
     */
    public static final String ACTION_STATUS_CHANGED = ACTION_PREFIX + "STATUS_CHANGED";
	/**
	 * An empty string means logged out, as isLoggedIn checks; the value is sent as the PHPSESSID
	 * cookie on every member request.
	 */
	public String sessionId = "";
	/**
	 * Left null by the constructor; it must be set before any task finishes or setSessionId clears
	 * a session, because those paths call sendBroadcast on it.
	 */
	public Context context;

	/**
	 * Set true by the VerifyTask constructor and false at the end of its onPostExecute; while
	 * true, verify runs refreshAll instead of a second request.
	 */
	public boolean verifying;
	/**
	 * Uptime in milliseconds of the last verify request; periodicCheck re-verifies only after
	 * 60000 ms have passed, and VerifyTask resets it to 0 on an empty reply so the next check
	 * retries at once.
	 */
	public long lastVerifyTime;
	public String mobile;
	public String userName;
	public int userCode;
	public int channel;
	/**
	 * Set from "total_assist"; a negative server value is stored as Long.MAX_VALUE.
	 */
	public long totalAssist;
	/**
	 * Starts at Long.MAX_VALUE and is reset to it on logout; VerifyTask uses the same default when
	 * "used_assist" is absent.
	 */
	public long usedAssist;
	/**
	 * Maps a package name to its GameTime; it is rebuilt by VerifyTask and updated one entry at a
	 * time by GameTimeTask.
	 */
	public final HashMap gameTimeMap;
	public boolean gameTimeUpdating;
	/**
	 * BoundDevice records, refilled from "bound_device" and edited in place by BindTask and
	 * UnbindTask; lookups go by name in getBoundDevice and by address in the bind tasks.
	 */
	public final ArrayList boundDevices;
	public boolean binding;
	public boolean unbinding;
	/**
	 * The account's own ConfigItems (shared == false), ordered by addConfig so items of one type
	 * stay grouped.
	 */
	public final ArrayList configItems;
	/**
	 * ConfigItems built with shared == true; DeleteConfigTask and EditConfigTask pick this list or
	 * configItems by that flag.
	 */
	public final ArrayList sharedConfigs;
	public boolean deletingConfig;
	public boolean savingConfig;
	public boolean loggingOut;
	/**
	 * Uptime in milliseconds of the last assist-time request attempt; the initial -1 lets the
	 * first attempt through once uptime reaches 59999 ms.
	 */
	public long lastLogoutAttempt;
	public boolean forceLogoutRunning;
	public boolean activating;
	public AccountListener listener;
	/**
	 * Server time in seconds at the last sync; with localTimeBase it lets getServerTime advance by
	 * local uptime without a new request.
	 */
	public long serverTimeBase;
	public long localTimeBase;
	public final ArrayList pcGames;
	/**
	 * Limit in seconds on how long a binding of an expiring model may last before
	 * disconnectExpiredDevices drops it; the default 7 * 24 * 3600 is 604800 seconds, and
	 * VerifyTask replaces it from "bound_max_duration".
	 */
	public int boundMaxDuration;
	
	public static AccountManager instance;

	/**
	 * Creates the instance on the first call and returns the same object afterwards; callers must
	 * still assign context themselves.
	 */
	public static AccountManager getInstance()
	{
		if (instance == null)
		{
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * Sets the same logged-out defaults that setSessionId restores on logout, and gives both time
	 * bases the same uptime second, so getServerTime returns plain local uptime in seconds until a
	 * verify reply arrives.
	 */
	public AccountManager()
	{
		verifying = false;
		lastVerifyTime = 0;
		context = null;
		mobile = "";
		userName = "";
		userCode = -1;
		channel = 1;
		totalAssist = 0; 
		usedAssist = Long.MAX_VALUE;
		gameTimeMap = new HashMap();
		gameTimeUpdating = false;
		boundDevices = new ArrayList();
		binding = false;
		unbinding = false;
		configItems = new ArrayList();
		sharedConfigs = new ArrayList();
		deletingConfig = false;
		savingConfig = false;
		loggingOut = false;
		lastLogoutAttempt = -1;
		forceLogoutRunning = false;
		activating = false;
		listener = null;
		serverTimeBase = SystemClock.uptimeMillis() / 1000;
		localTimeBase = SystemClock.uptimeMillis() / 1000;
		pcGames = new ArrayList();
		boundMaxDuration = 7 * 24 * 3600;
	}

	/**
	 * Meant to be called repeatedly; it does two independent things: a throttled re-verify, then
	 * the assist-time handling for an active listener. z limits the re-verify to times when an
	 * entry in filterEntries(2, false) has state 2.
	 */
	public void periodicCheck(boolean z)
	{
		// With lastVerifyTime at 0, the first verify happens once uptime exceeds 60000 ms; after
		// that at most one per minute.
		if (SystemClock.uptimeMillis() - lastVerifyTime > (60 * 1000))
		{
			// when requested, only verify while a weapon detector is connected
			boolean didit = true;
			if (z)
			{
				didit = false;
				for (Device.DeviceEntry de : (ArrayList<Device.DeviceEntry>) Device.getInstance().filterEntries(2, false))
				{
					if (de.state == 2)
					{
						didit = true;
						break;
					}
				}
			}
			if (didit)
			{
				verify(false);
			}
		}
		try {
			// Copying the field to a local keeps the null check and isActive on the same object;
			// later lines read listener again.
			AccountListener l = listener;
			if (l != null && l.isActive())
			{
				// Time since the listener's start time, measured against uptime; it is added to
				// usedAssist both for the comparison and for the value reported to the server.
				long lvw = SystemClock.uptimeMillis() - listener.getStartTime();
				if (usedAssist + lvw < totalAssist && isLoggedIn())
				{
					// Throttles the request to one per 60000 ms; lastLogoutAttempt is updated even
					// when a LogoutTask is still running, so the minute counts from the last
					// attempt, not the last request.
					if (SystemClock.uptimeMillis() >= lastLogoutAttempt + (60 * 1000))
					{
						if (!loggingOut)
						{
							new LogoutTask(this)
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										ApiUrls.buildAssistTimeUrl(lvw + usedAssist),
										"Cookie: PHPSESSID=" + sessionId
											);
						}
						lastLogoutAttempt = SystemClock.uptimeMillis();
					}
				}
				else
				{
					// Reached when the used amount is not below totalAssist or no one is logged
					// in.
					listener.onStart();
				}
			}
		} catch (Exception ex) {
			// listener failures are ignored
		}
	}

	/**
	 * Sends the assist-time URL built in periodicCheck; a "logout" reply clears the session, and
	 * any other reply only lowers loggingOut.
	 */
	public static final class LogoutTask extends AsyncTask<String, Void, String>
	{
		private final AccountManager manager;

		public LogoutTask(AccountManager manager)
		{
			this.manager = manager;
			this.manager.loggingOut = true;
		}

		protected String doInBackground(String... strArr)
		{
			return HttpHelper.fetchText(strArr[0], strArr[1]);
		}

		protected void onPostExecute(String string)
		{
			AppHelper.logChunked(string);
			if ("logout".equalsIgnoreCase(string))
			{
				this.manager.setSessionId("");
				Intent intent = new Intent(ACTION_STATUS_CHANGED);
				this.manager.context.sendBroadcast(intent);
			}
			this.manager.loggingOut = false;
		}
	}

	/**
	 * Runs the daily device report (only when due), then always enables debug info, starts a
	 * version check and clears the weapon detector client's listener. The version names come from
	 * the context field, while the broadcast after the update check uses the context argument.
	 */
	public void refreshAll(final Context context)
	{
		Device device = Device.getInstance();
		Context appContext = this.context;
		// report the device at most once a day
		if (System.currentTimeMillis() > device.lastSyncTime + 86400000L && !device.downloading)
		{
			// Raised before the task is built, so a second call made before the download finishes
			// is skipped.
			device.downloading = true;
			DeviceInfo deviceInfo = DeviceInfo.getInstance();
			AsyncTask<String, Void, String> task = new Device.ConfigDownloadTask(device);
			// dev and try are 1 when the version name ends with ".dev" or ".try" and 0 otherwise;
			// screen width and height come from DeviceInfo.
			String params = ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel())
					+ "&dev=" + (Version.getVersionName(appContext).endsWith(".dev") ? 1 : 0)
					+ "&try=" + (Version.getVersionName(appContext).endsWith(".try") ? 1 : 0)
					+ "&w=" + deviceInfo.screenWidth + "&h=" + deviceInfo.screenHeight;
			String timestamp = String.valueOf(System.currentTimeMillis());
			// The timestamp goes into the query as s and is also handed to ApiUrls.signParams,
			// whose result is appended as t; the signed string includes the s parameter itself.
			String signedParams = params + "&s=" + timestamp;
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					ApiUrls.url("/game/device.php") + signedParams
						+ "&t=" + ApiUrls.signParams(signedParams, timestamp));
		}
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		deviceInfo.enableDebug();
		Version versionInstance = Version.getInstance();
        versionInstance.checkUpdate(context, new Version.UpdateCallback()
        {
			public void onComplete()
			{
				Version.getInstance();
				Intent intent = new Intent("com.ixvivel.game.util.version.action.STATE_CHANGED");
				context.sendBroadcast(intent);
			}
		});
		WeaponDetectorClient detectorClient = WeaponDetectorClient.getInstance();
		detectorClient.setListener(null);
	}

	/**
	 * Checks each entry of filterEntries(2, false) against the bound list and asks DeviceInfo to
	 * disconnect the ones that fail, by id and address.
	 */
	public void disconnectExpiredDevices()
	{
		Device device = Device.getInstance();
		BoundDevice bd;
		for (Device.DeviceEntry de : (ArrayList<Device.DeviceEntry>) device.filterEntries(2, false))
		{
			bd = getBoundDevice(de.name);
			// A connected entry is dropped if there is no bound record with its name, or if its
			// config reports isUnbound() (the models whose binding expires, as BoundDevicesActivity
			// shows them) and it has been bound longer than boundMaxDuration seconds. Matching is
			// by name, not address. When logged out, getBoundDevice always returns null, so every
			// connected entry is disconnected.
			Device.DeviceConfig config = device.findConfigByName(de.name);
			if (de.state == 2
					&& (bd == null || (config != null && config.isUnbound() && bd.getDuration() > boundMaxDuration)))
			{
				DeviceInfo.getInstance().disconnectDevice(de.id, de.address);
			}
		}	
	}

	/**
	 * When logged out or already verifying, it only runs refreshAll, so setSessionId("") ends up
	 * refreshing device data without a request. z is passed to VerifyTask and makes it run
	 * refreshAll after a successful parse.
	 */
	public void verify(boolean z)
	{
		if (!isLoggedIn() || verifying)
		{
			refreshAll(context);
			return;
		}
		// Stamped before the request starts, so periodicCheck waits a full minute even if the
		// reply is slow.
		lastVerifyTime = SystemClock.uptimeMillis();
		new VerifyTask(this, z)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					ApiUrls.url("/game/member/verify.php")
						+ ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel()),
					"Cookie: PHPSESSID=" + sessionId
				);
	}
	
	// const short for ConfigItem.type
	private static final String TYPE_MINE = "m";
	private static final String TYPE_INTERNAL = "i";
	private static final String TYPE_CUSTOM = "c";

	/**
	 * Fetches the member profile; the three reply kinds are "failed" (clear the session), empty
	 * (retry on the next periodic check) and a JSON object that replaces the cached account data.
	 */
	public static final class VerifyTask extends AsyncTask<String, Void, String>
	{
		private final AccountManager manager;
		private final boolean z;

		public VerifyTask(AccountManager manager, boolean z)
		{
			this.manager = manager;
			this.z = z;
			this.manager.verifying = true;
		}

		protected String doInBackground(String... strArr)
		{
			return HttpHelper.fetchText(strArr[0], strArr[1]);
		}

		protected void onPostExecute(String string)
		{
			AppHelper.logChunked(string);
			if ("failed".equalsIgnoreCase(string))
			{
				// setSessionId("") also calls verify(true); verifying is still true here, so that
				// call only runs refreshAll.
				this.manager.setSessionId("");
			} else if (TextUtils.isEmpty(string)) {
				this.manager.lastVerifyTime = 0;
			} else {
				try {
					// The sections are read in order and each is replaced only when its key is
					// present, except pcGames, which is always cleared. An exception in the middle
					// leaves the earlier sections updated and the later ones unchanged.
					JSONObject jobj = new JSONObject(string);
					String name;
					this.manager.mobile = jobj.optString("mobile");
					this.manager.userName = jobj.optString("name");
					jobj.optString("avatar");
					this.manager.userCode = jobj.optInt("code");
					this.manager.channel = jobj.optInt("channel", 1);
					long acc = this.manager.totalAssist = jobj.optLong("total_assist", 0);
					// A negative total is treated as no limit.
					if (acc < 0)
					{
						this.manager.totalAssist = Long.MAX_VALUE;
					}
					this.manager.usedAssist = jobj.optLong("used_assist", Long.MAX_VALUE);
					this.manager.boundMaxDuration = jobj.optInt("bound_max_duration", 7 * 24 * 3600);
					JSONArray gta, dea, coa, sca, pga;
					JSONObject gto, deo, co, sco, pgo;
					if (jobj.has("game_time")) {
						this.manager.gameTimeMap.clear();
						DbManager dbm = DbManager.getInstance();
						gta = jobj.getJSONArray("game_time");
						for (int Lr = 0; Lr < gta.length(); ++Lr)
						{
							gto = gta.getJSONObject(Lr);
							String key = gto.getString("package");
							acc = gto.getLong("time");
							int rank = gto.optInt("ranking", -1);
							this.manager.gameTimeMap.put(key, new GameTime(rank, acc));
							// Raises the local database time to the server's when the server's is
							// larger and never lowers it; for example a local 300 and a server 500
							// add 200, while a local 600 is left as is.
							if (dbm.gameExists(key))
							{
								long gt = dbm.gameTime(key);
								if (gt < acc)
								{
									dbm.addGameTime(key, (acc - gt));
								}
							}
						}
					}
					if (jobj.has("bound_device")) {
						this.manager.boundDevices.clear();
						dea = jobj.getJSONArray("bound_device");
						for (int Lr = 0; Lr < dea.length(); ++Lr)
						{
							deo = dea.getJSONObject(Lr);
							String addr = deo.getString("address");
							name = deo.getString("name");
							String iconUrl = deo.optString("icon", "");
							deo.getLong("bound_time");
							// bound_time is read only so that getLong fails when the key is
							// missing; the stored duration comes from bound_duration.
							long dur = deo.getLong("bound_duration");
							this.manager.boundDevices.add(new BoundDevice(addr, name, iconUrl, dur));
						}
					}
					if (jobj.has("config")) {
						this.manager.configItems.clear();
						coa = jobj.getJSONArray("config");
						for (int Lr = 0; Lr < coa.length(); ++Lr)
						{
							co = coa.getJSONObject(Lr);
							String pname = co.getString("package");
							String appName = co.getString("app_name");
							String devName = co.optString("deviceName", "");
							String typ = co.getString("type");
							name = co.getString("name");
							String icon = co.optString("icon", "");
							String author = co.optString("author", "");
							String desc = co.optString("description", "");
							int format = co.optInt("format", 1);
							String key = co.getString("_key");
							long ts = co.getLong("_time");
							int onetime = co.optInt("one_time", 0);
							int downloaded = co.optInt("downloaded", 0);
							int locked = co.optInt("locked", 0);
							String boundAddr = co.optString("boundAddress", "");
							this.manager.configItems.add(new ConfigItem(pname, appName, devName, typ, name, icon, author, desc, format, key, ts, onetime, downloaded, locked, boundAddr, false));
						}
						GameSettings as = GameSettings.getInstance();
						// Reapplies the saved mouse settings through OverlayManager after the
						// config list is rebuilt; 0 and 100 are used when the preferences are
						// missing.
						OverlayManager.getInstance().updateMouse(as.preferences.getInt("mouse_id", 0), as.preferences.getInt("mouse_alpha", 100));
					}
					if (jobj.has("shared")) {
						this.manager.sharedConfigs.clear();
						sca = jobj.getJSONArray("shared");
						for (int Lr = 0; Lr < sca.length(); ++Lr)
						{
							sco = sca.getJSONObject(Lr);
							String pname = sco.getString("package");
							String appName = sco.getString("app_name");
							String devName = sco.optString("deviceName", "");
							String typ = sco.getString("type");
							name = sco.getString("name");
							String icon = sco.optString("icon", "");
							String author = sco.optString("author", "");
							String desc = sco.optString("description", "");
							int format = sco.optInt("format", 1);
							String key = sco.getString("_key");
							long ts = sco.getLong("_time");
							int onetime = sco.optInt("one_time", 0);
							int downloaded = sco.optInt("downloaded", 0);
							int locked = sco.optInt("locked", 0);
							String boundAddr = sco.optString("boundAddress", "");
							this.manager.sharedConfigs.add(new ConfigItem(pname, appName, devName, typ, name, icon, author, desc, format, key, ts, onetime, downloaded, locked, boundAddr, true));
						}
					}
					this.manager.pcGames.clear();
					if (jobj.has("pc_game")) {
						pga = jobj.getJSONArray("pc_game");
						for (int Lr = 0; Lr < pga.length(); ++Lr)
						{
							pgo = pga.getJSONObject(Lr);
							String id = pgo.getString("id");
							long expiry = pgo.getLong("expiry");
							this.manager.pcGames.add(new PcGame(id, expiry));
						}
					}
					// "now" is in seconds; if it is missing, local uptime seconds are used, which
					// makes getServerTime plain uptime again.
					this.manager.serverTimeBase = jobj.optLong("now", SystemClock.uptimeMillis() / 1000);
					this.manager.localTimeBase = SystemClock.uptimeMillis() / 1000;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Runs after the parse even if it threw, so connected devices are checked against
				// whatever bound list is now held.
				this.manager.disconnectExpiredDevices();
				if (z)
				{
					this.manager.refreshAll(this.manager.context);
				}
			}
			// verifying is lowered and the broadcast sent for all three reply kinds.
			this.manager.verifying = false;
			Intent intent = new Intent(ACTION_STATUS_CHANGED);
			this.manager.context.sendBroadcast(intent);
		}
	}

	/**
	 * Does nothing when the id is unchanged, so repeated "logout" replies don't cause repeated
	 * broadcasts and verifies. Otherwise it saves the id under "session_id" before updating the
	 * field.
	 */
	public void setSessionId(String id)
	{
		if (sessionId.equals(id)) {
			return;
		}
		GameSettings.getInstance().preferences.edit().putString("session_id", id).apply();
		sessionId = id;
		// Logging out restores the constructor's defaults; the broadcast here is sent only on
		// logout, since a login is announced when VerifyTask finishes.
		if (!isLoggedIn()) {
			mobile = "";
			userName = "";
			userCode = -1;
			channel = 1;
			totalAssist = 0;
			usedAssist = Long.MAX_VALUE;
			gameTimeMap.clear();
			boundDevices.clear();
			configItems.clear();
			sharedConfigs.clear();
			pcGames.clear();
			Intent intent = new Intent(ACTION_STATUS_CHANGED);
			context.sendBroadcast(intent);
		}
		// When logged in, this starts VerifyTask, which runs refreshAll after parsing; when logged
		// out, verify runs refreshAll directly.
		verify(true);
		// After a logout getBoundDevice returns null for every name, so every connected entry with
		// state 2 is disconnected here.
		disconnectExpiredDevices();
		try {
			if (listener != null)
			{
				if (isLoggedIn())
				{
					listener.onFinish();
				}
				else
				{
					listener.onError();
				}
			}
		} catch (Exception ex) {
			// listener failures are ignored
		}
	}
	
	public boolean isLoggedIn()
	{
		return !TextUtils.isEmpty(sessionId);
	}

	/**
	 * A PC-game activation code can be sent only with a session (ActivateTask, from the device
	 * tab's activation dialog); the server checks the code.
	 */
	public boolean canActivate()
	{
		return isLoggedIn();
	}

	/**
	 * Types "c", "i" and "m" allow 5 per bound device plus 5; with 2 bound devices that is (2 + 1)
	 * * 5 = 15. Any other type gets 0, and s must not be null.
	 */
	public int getBaseLimit(String s)
	{
		if (s.equals(TYPE_CUSTOM) || s.equals(TYPE_INTERNAL) || s.equals(TYPE_MINE))
		{
			return (boundDevices.size() + 1) * 5;
		}
		return 0;
	}

	/**
	 * Default mode removes the limit; otherwise the three known types allow (bound + 1) * 10, so 2
	 * bound devices give 30, and other types give 0.
	 */
	public int getLimit(String s)
	{
		if (AppHelper.isDefaultMode())
		{
			return Integer.MAX_VALUE;
		}
		if (s.equals(TYPE_CUSTOM) || s.equals(TYPE_INTERNAL) || s.equals(TYPE_MINE))
		{
			return (boundDevices.size() + 1) * 10;
		}
		return 0;
	}
	
	/**
	 * Server seconds plus local seconds since the last sync; with serverTimeBase 1000000 and
	 * localTimeBase 500, an uptime of 530 s gives 1000030.
	 */
	public long getServerTime()
	{
		return serverTimeBase + SystemClock.uptimeMillis() / 1000 - localTimeBase;
	}

	/**
	 * A config entry from the "config" or "shared" arrays; the delete and edit tasks identify one
	 * by type and key, compared case-sensitively. deviceName, downloaded and tag are the only
	 * fields that can change after construction.
	 */
	public static final class ConfigItem
	{
		public final String packageName;
		public final String appName;
		public String deviceName;
		public final String type;
		public final String name;
		public final String icon;
		public final String author;
		public final String description;
		public final int format;
		public final String key;
		public final long time;
		public final int oneTime;
		public int downloaded;
		public final int locked;
		public final String boundAddress;
		public final boolean shared;
		public Object tag;

		/**
		 * The last argument sets shared, which decides which list the delete and edit tasks
		 * search.
		 */
		public ConfigItem(String packageName, String appName, String deviceName, String type, String name, String icon, String author, String description, int format, String key, long time, int oneTime, int downloaded, int locked, String boundAddress, boolean z)
		{
			this.packageName = packageName;
			this.appName = appName;
			this.deviceName = deviceName;
			this.type = type;
			this.name = name;
			this.icon = icon;
			this.author = author;
			this.description = description;
			this.format = format;
			this.key = key;
			this.time = time;
			this.oneTime = oneTime;
			this.downloaded = downloaded;
			this.locked = locked;
			this.boundAddress = boundAddress;
			this.shared = z;
		}
	}

	/**
	 * Inserts a non-internal item before the first existing item of the same type, compared
	 * case-insensitively, so the newest stays first within its group; for [c1, c2, i1], adding c3
	 * gives [c3, c1, c2, i1]. Internal items, and types with no group yet, are appended.
	 */
	public void addConfig(ConfigItem newItem)
	{
		String itemType = newItem.type;
		if (!itemType.equalsIgnoreCase(TYPE_INTERNAL))
		{
			boolean foundFlag = false;
			for (int i = 0; i < configItems.size(); i++)
			{
				ConfigItem item = (ConfigItem)configItems.get(i);
				if (item.type.equalsIgnoreCase(itemType))
				{
					foundFlag = true;
					configItems.add(i, newItem);
					break;
				}
			}
			if (foundFlag)
			{
				return;
			}
		}
		configItems.add(newItem);
	}

	/**
	 * Keeps shared items ordered as other types, then internal, then mine: a mine item is
	 * appended, an internal item goes before the first mine item, and any other type goes before
	 * the first internal item or else before the first mine item. For [x, i1, m1], adding y gives
	 * [x, y, i1, m1] and adding i2 gives [x, i1, i2, m1].
	 */
	public void addSharedConfig(ConfigItem newItem)
	{
		String itemType = newItem.type;
		if (!itemType.equalsIgnoreCase(TYPE_MINE))
		{
			boolean foundFlag = false;
			if (!itemType.equalsIgnoreCase(TYPE_INTERNAL))
			{
				// other types go before the first internal item, else before the first mine item
				for (int i = 0; i < sharedConfigs.size(); i++)
				{
					ConfigItem item = (ConfigItem)sharedConfigs.get(i);
					if (item.type.equalsIgnoreCase(TYPE_INTERNAL))
					{
						foundFlag = true;
						sharedConfigs.add(i, newItem);
						break;
					}
				}
				if (!foundFlag)
				{
					for (int i = 0; i < sharedConfigs.size(); i++)
					{
						ConfigItem item = (ConfigItem)sharedConfigs.get(i);
						if (item.type.equalsIgnoreCase(TYPE_MINE))
						{
							foundFlag = true;
							sharedConfigs.add(i, newItem);
							break;
						}
					}
				}
			}
			else
			{
				for (int i = 0; i < sharedConfigs.size(); i++)
				{
					ConfigItem item = (ConfigItem)sharedConfigs.get(i);
					if (item.type.equalsIgnoreCase(TYPE_MINE))
					{
						foundFlag = true;
						sharedConfigs.add(i, newItem);
						break;
					}
				}
			}
			if (foundFlag)
			{
				return;
			}
		}
		sharedConfigs.add(newItem);
	}

	/**
	 * Counts shared items whose type equals s exactly, case-sensitively unlike addSharedConfig,
	 * and compares that count with getLimit; with one bound device the limit is 20, so 19 items
	 * allow another and 20 do not.
	 */
	public boolean canAddShared(String s)
	{
		int Li = 0;
		for (ConfigItem configItem : (ArrayList<ConfigItem>) sharedConfigs)
		{
			if (configItem.type.equals(s))
			{
				++Li;
			}
		}
		return Li < getLimit(s);
	}
	
	/**
	 * Returns the first record whose name matches exactly, or null when none matches or when
	 * logged out.
	 */
	public BoundDevice getBoundDevice(String name)
	{
		BoundDevice bd = null;
		if (isLoggedIn())
		{
			for (BoundDevice d : (ArrayList<BoundDevice>) boundDevices)
			{
				if (d.name.equals(name))
				{
					bd = d;
					break;
				}
			}
		}
		return bd;
	}

	/**
	 * Counts distinct names, so two records with the same name but different addresses count once.
	 */
	public int countBoundDevices()
	{
		HashMap hm = new HashMap();
		for (BoundDevice d : (ArrayList<BoundDevice>) boundDevices)
		{
			hm.put(d.name, Integer.valueOf(1));
		}
		return hm.keySet().size();
	}

	/**
	 * Returns the first matching entry's expiry as received, or 0 when the id is not listed.
	 */
	public long getPcGameExpiry(String id)
	{
		for (PcGame pcgame : (ArrayList<PcGame>) pcGames)
		{
			if (pcgame.id.equals(id))
			{
				return pcgame.expiry;
			}
		}
		return 0;
	}

	/**
	 * A binding as reported by the server; duration is in seconds and startTime is the uptime in
	 * milliseconds when this object was made.
	 */
	public static final class BoundDevice
	{
		public final String address;
		public final String name;
		public final String icon;
		public final long duration;
		public final long startTime;

		public BoundDevice(String address, String name, String icon, long duration)
		{
			this.address = address;
			this.name = name;
			this.icon = icon;
			this.duration = duration;
			this.startTime = SystemClock.uptimeMillis();
		}

		/**
		 * Adds the whole seconds since construction to the server's duration; a duration of 3600
		 * read 90 s ago gives 3690. Each verify builds new objects, so the count restarts from the
		 * server's value.
		 */
		public long getDuration()
		{
			return duration + (SystemClock.uptimeMillis() - startTime) / 1000L;
		}
	}

	public static final class PcGame {
		public final String id;
		public final long expiry;

		public PcGame(String id, long expiry)
		{
			this.id = id;
			this.expiry = expiry;
		}
	}

	/**
	 * On "ok" it stores the sent time for the package, keeping the previous ranking or using -1
	 * when the package had no entry; "logout" clears the session.
	 */
	public static final class GameTimeTask extends AsyncTask<String, Void, String>
	{
		private final AccountManager manager;
		private final String packageName;
		private final long time;

		public GameTimeTask(AccountManager manager, String packageName, long time)
		{
			this.manager = manager;
			this.packageName = packageName;
			this.time = time;
			this.manager.gameTimeUpdating = true;
		}

		protected String doInBackground(String... strArr)
		{
			return HttpHelper.fetchText(strArr[0], strArr[1]);
		}

		protected void onPostExecute(String string)
		{
			AppHelper.logChunked(string);
			if ("ok".equalsIgnoreCase(string))
			{
				GameTime gameTime = (GameTime)this.manager.gameTimeMap.get(this.packageName);
				if (gameTime == null)
				{
					this.manager.gameTimeMap.put(this.packageName, new GameTime(-1, this.time));
				}
				else
				{
					this.manager.gameTimeMap.put(this.packageName, new GameTime(gameTime.ranking, this.time));
				}
			}
			else if ("logout".equalsIgnoreCase(string))
			{
				this.manager.setSessionId("");
				Intent intent = new Intent(ACTION_STATUS_CHANGED);
				this.manager.context.sendBroadcast(intent);
			}
			this.manager.gameTimeUpdating = false;
		}
	}

	public static final class GameTime
	{
		public final long time;
		public final int ranking;

		public GameTime(int ranking, long time)
		{
			this.time = time;
			this.ranking = ranking;
		}
	}

	/**
	 * Same reply handling as LogoutTask but guarded by forceLogoutRunning: only "logout" changes
	 * anything.
	 */
	public static final class ForceLogoutTask extends AsyncTask<String, Void, String>
	{
		private final AccountManager manager;

		public ForceLogoutTask(AccountManager manager)
		{
			this.manager = manager;
			this.manager.forceLogoutRunning = true;
		}

		protected String doInBackground(String... strArr)
		{
			return HttpHelper.fetchText(strArr[0], strArr[1]);
		}

		protected void onPostExecute(String string)
		{
			AppHelper.logChunked(string);
			if ("logout".equalsIgnoreCase(string))
			{
				this.manager.setSessionId("");
				Intent intent = new Intent(ACTION_STATUS_CHANGED);
				this.manager.context.sendBroadcast(intent);
			}
			this.manager.forceLogoutRunning = false;
		}
	}

	/**
	 * Shows a non-cancelable progress dialog for the request; the dialog is built in the
	 * constructor, shown in onPreExecute and dismissed first in onPostExecute.
	 */
	public static final class BindTask extends AsyncTask<String, Void, String>
	{
		private final AccountManager manager;
		private final String address;
		private final String name;
		private final AlertDialog progressDialog;

		public BindTask(BoundDevicesActivity activity, AccountManager manager, String address, String name)
		{
			this.manager = manager;
			this.address = address;
			this.name = name;
			this.manager.binding = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomProgressDialog);
			progressDialog = builder.create();
			View viewInflate = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
			progressDialog.setView(viewInflate, 0, 0, 0, 0);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		protected String doInBackground(String... strArr)
		{
			return HttpHelper.fetchText(strArr[0], strArr[1]);
		}

		protected void onPostExecute(String string)
		{
			progressDialog.dismiss();
			AppHelper.logChunked(string);
			if ("already bound".equalsIgnoreCase(string))
			{
				Context context = this.manager.context;
				Toast toast = ToastHelper.makeToast(context, context.getString(R.string.bind_error_already_bound), false);
				toast.show();
			}
			else if ("ok".equalsIgnoreCase(string))
			{
				// replace an existing entry in place, otherwise append
				int index = this.manager.boundDevices.size();
				for (int i = 0; i < this.manager.boundDevices.size(); i++)
				{
					BoundDevice boundDevice = (BoundDevice)this.manager.boundDevices.get(i);
					if (boundDevice.address.equals(this.address))
					{
						this.manager.boundDevices.remove(i);
						index = i;
						break;
					}
				}
				long Lp = System.currentTimeMillis() / 1000L;
				this.manager.boundDevices.add(index, new BoundDevice(this.address, this.name, "", 0L));
				Intent intent = new Intent(ACTION_STATUS_CHANGED);
				this.manager.context.sendBroadcast(intent);
				// Re-fetches the account so the bound list and limits match the server.
				this.manager.verify(false);
			}
			else if ("logout".equalsIgnoreCase(string))
			{
				this.manager.setSessionId("");
				Intent intent = new Intent(ACTION_STATUS_CHANGED);
				this.manager.context.sendBroadcast(intent);
			}
			else if ("failed".equalsIgnoreCase(string))
			{
				Context context = this.manager.context;
				Toast toast = ToastHelper.makeToast(context, context.getString(R.string.register_error), false);
				toast.show();
			}
			this.manager.binding = false;
		}

		protected void onPreExecute()
		{
			progressDialog.show();
		}
	}

	/**
	 * Does nothing when logged out or while a bind is running. The task is built before encoding,
	 * so it keeps the raw address and name for the local list, while the URL carries the UTF-8
	 * encoded copies.
	 */
	public void bindDevice(BoundDevicesActivity activity, String address, String name)
	{
		if (!isLoggedIn() || binding)
		{
			return;
		}
		BindTask task = new BindTask(activity, this, address, name);
		try {
			address = URLEncoder.encode(address, "UTF-8");
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					ApiUrls.url("/game/member/bind_device.php")
						+ ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel())
						+ "&address=" + address
						+ "&name=" + name,
							"Cookie: PHPSESSID=" + sessionId
				);
	}

	public static final class UnbindTask extends AsyncTask<String, Void, String>
	{
		private final AccountManager manager;
		private final String address;
		private final AlertDialog progressDialog;

		public UnbindTask(BoundDevicesActivity activity, AccountManager manager, String address)
		{
			this.manager = manager;
			this.address = address;
			this.manager.unbinding = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomProgressDialog);
			progressDialog = builder.create();
			View viewInflate = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
			progressDialog.setView(viewInflate, 0, 0, 0, 0);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		protected String doInBackground(String... strArr)
		{
			return HttpHelper.fetchText(strArr[0], strArr[1]);
		}

		protected void onPostExecute(String string)
		{
			progressDialog.dismiss();
			AppHelper.logChunked(string);
			// "not bound" is handled like "ok": the server has no binding either way, so the local
			// record is removed too.
			if ("not bound".equalsIgnoreCase(string) || "ok".equalsIgnoreCase(string))
			{
				// Removes only the first record with this address and broadcasts only when one was
				// found.
				for (int i = 0; i < this.manager.boundDevices.size(); i++)
				{
					 BoundDevice boundDevice = (BoundDevice)this.manager.boundDevices.get(i);
					if (boundDevice.address.equals(this.address))
					{
						this.manager.boundDevices.remove(i);
						Intent intent = new Intent(ACTION_STATUS_CHANGED);
						this.manager.context.sendBroadcast(intent);
						break;
					}
				}
				// Disconnects connected entries whose name no longer has a record, then re-fetches
				// the account.
				this.manager.disconnectExpiredDevices();
				this.manager.verify(false);
			}
			else if ("logout".equalsIgnoreCase(string))
			{
				this.manager.setSessionId("");
				Intent intent = new Intent(ACTION_STATUS_CHANGED);
				this.manager.context.sendBroadcast(intent);
			}
			else if ("failed".equalsIgnoreCase(string))
			{
				Context context = this.manager.context;
				Toast toast = ToastHelper.makeToast(context, context.getString(R.string.register_error), false);
				toast.show();
			}
			this.manager.unbinding = false;
		}

		protected void onPreExecute()
		{
			progressDialog.show();
		}
	}

	public static final class DeleteConfigTask extends AsyncTask<String, Void, String>
	{
		private final AccountManager manager;
		private final ConfigItem item;
		private final AlertDialog progressDialog;

		public DeleteConfigTask(BaseActivity activity, AccountManager manager, ConfigItem item)
		{
			this.manager = manager;
			this.item = item;
			this.manager.deletingConfig = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomProgressDialog);
			this.progressDialog = builder.create();
			View viewInflate = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
			this.progressDialog.setView(viewInflate, 0, 0, 0, 0);
			this.progressDialog.setCanceledOnTouchOutside(false);
		}

		protected String doInBackground(String... strArr)
		{
			return HttpHelper.fetchText(strArr[0], strArr[1]);
		}

		/**
		 * Removes the matching item from sharedConfigs or configItems depending on the deleted
		 * item's shared flag; deletingConfig is lowered on every path, including when nothing
		 * matched.
		 */
		protected void onPostExecute(String string)
		{
			this.progressDialog.dismiss();
			AppHelper.logChunked(string);
			if ("ok".equalsIgnoreCase(string))
			{
				if (this.item.shared)
				{
					for (int i = 0; i < this.manager.sharedConfigs.size(); i++) 
					{
						ConfigItem configItem = (ConfigItem)this.manager.sharedConfigs.get(i);
						if (configItem.type.equals(this.item.type) && configItem.key.equals(this.item.key))
						{
							this.manager.sharedConfigs.remove(i);
							Intent intent = new Intent(ACTION_STATUS_CHANGED);
							this.manager.context.sendBroadcast(intent);
							this.manager.deletingConfig = false;
							return;
						}
					}
					this.manager.deletingConfig = false;
					return;
				}
				for (int i = 0; i < this.manager.configItems.size(); i++) 
				{
					ConfigItem configItem = (ConfigItem)this.manager.configItems.get(i);
					if (configItem.type.equals(this.item.type) && configItem.key.equals(this.item.key))
					{
						this.manager.configItems.remove(i);
						Intent intent = new Intent(ACTION_STATUS_CHANGED);
						this.manager.context.sendBroadcast(intent);
						this.manager.deletingConfig = false;
						return;
					}
				}
				this.manager.deletingConfig = false;
			}
			else
			{
				if ("logout".equalsIgnoreCase(string))
				{
					this.manager.setSessionId("");
					Intent intent = new Intent(ACTION_STATUS_CHANGED);
					this.manager.context.sendBroadcast(intent);
					this.manager.deletingConfig = false;
					return;
				}
				else if ("failed".equalsIgnoreCase(string))
				{
					Context context = this.manager.context;
					Toast toast = ToastHelper.makeToast(context, context.getString(R.string.register_error), false);
					toast.show();
				}
				this.manager.deletingConfig = false;
			}
		}

		protected void onPreExecute()
		{
			this.progressDialog.show();
		}
	}

	/**
	 * Skipped when logged out or while a delete is running; the item's key and type are appended
	 * to the URL as given.
	 */
	public void deleteConfig(BaseActivity activity, ConfigItem item)
	{
		if (!isLoggedIn() || deletingConfig)
		{
			return;
		}
		new DeleteConfigTask(activity, this, item)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					ApiUrls.url("/game/member/delete_config.php")
					+ ApiUrls.buildBaseParams(GameSettings.getInstance().getChannel())
					+ "&key=" + item.key + "&type=" + item.type,
					"Cookie: PHPSESSID=" + sessionId
				);
	}

	public static final class EditConfigTask extends AsyncTask<String, Void, String>
	{
		private final AccountManager manager;
		private final ConfigItem item;
		private final AlertDialog progressDialog;

		public EditConfigTask(MySharedActivity activity, AccountManager manager, ConfigItem item)
		{
			this.manager = manager;
			this.item = item;
			this.manager.savingConfig = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomProgressDialog);
			this.progressDialog = builder.create();
			View viewInflate = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
			this.progressDialog.setView(viewInflate, 0, 0, 0, 0);
			this.progressDialog.setCanceledOnTouchOutside(false);
		}

		protected String doInBackground(String... strArr)
		{
			return HttpHelper.fetchText(strArr[0], strArr[1]);
		}

		/**
		 * On "ok" the matching item's downloaded count is reset to 0 in the list chosen by shared;
		 * savingConfig is lowered on every path.
		 */
		protected void onPostExecute(String string)
		{
			this.progressDialog.dismiss();
			AppHelper.logChunked(string);
			if ("ok".equalsIgnoreCase(string))
			{
				if (this.item.shared)
				{
					for (int i = 0; i < this.manager.sharedConfigs.size(); i++) 
					{
						ConfigItem configItem = (ConfigItem)this.manager.sharedConfigs.get(i);
						if (configItem.type.equals(this.item.type) && configItem.key.equals(this.item.key))
						{
							configItem.downloaded = 0;
							Intent intent = new Intent(ACTION_STATUS_CHANGED);
							this.manager.context.sendBroadcast(intent);
							this.manager.savingConfig = false;
							return;
						}
					}
					this.manager.savingConfig = false;
					return;
				}
				for (int i = 0; i < this.manager.configItems.size(); i++) 
				{
					ConfigItem configItem = (ConfigItem)this.manager.configItems.get(i);
					if (configItem.type.equals(this.item.type) && configItem.key.equals(this.item.key))
					{
						configItem.downloaded = 0;
						Intent intent = new Intent(ACTION_STATUS_CHANGED);
						this.manager.context.sendBroadcast(intent);
						this.manager.savingConfig = false;
						return;
					}
				}
				this.manager.savingConfig = false;
			}
			else
			{
				if ("logout".equalsIgnoreCase(string))
				{
					this.manager.setSessionId("");
					Intent intent = new Intent(ACTION_STATUS_CHANGED);
					this.manager.context.sendBroadcast(intent);
					this.manager.savingConfig = false;
					return;
				}
				else if ("failed".equalsIgnoreCase(string))
				{
					Context context = this.manager.context;
					Toast toast = ToastHelper.makeToast(context, context.getString(R.string.register_error), false);
					toast.show();
				}
				this.manager.savingConfig = false;
			}
		}

		protected void onPreExecute()
		{
			this.progressDialog.show();
		}
	}

	public static final class ActivateTask extends AsyncTask<String, Void, String>
	{
		private final Activity activity;
		private final AccountManager manager;
		private final AlertDialog progressDialog;

		public ActivateTask(Activity activity, AccountManager manager)
		{
			this.activity = activity;
			this.manager = manager;
			this.manager.activating = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomProgressDialog);
			progressDialog = builder.create();
			View viewInflate = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null);
			progressDialog.setView(viewInflate, 0, 0, 0, 0);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		protected String doInBackground(String... strArr)
		{
			return HttpHelper.fetchText(strArr[0], strArr[1]);
		}

		/**
		 * Every reply shows a toast except "logout"; any reply not listed falls through to the
		 * generic failure toast.
		 */
		protected void onPostExecute(String string)
		{
			progressDialog.dismiss();
			AppHelper.logChunked(string);
			Toast toast;
			if ("logout".equalsIgnoreCase(string))
			{
				this.manager.setSessionId("");
				Intent intent = new Intent(ACTION_STATUS_CHANGED);
				this.manager.context.sendBroadcast(intent);
			}
			else if ("invalid".equalsIgnoreCase(string))
			{
				toast = ToastHelper.makeToast(activity, activity.getString(R.string.pc_game_activate_failed_invalid_code), false);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
			else if ("activated".equalsIgnoreCase(string))
			{
				toast = ToastHelper.makeToast(activity, activity.getString(R.string.pc_game_activate_failed_activated_code), false);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
			else if ("ok".equalsIgnoreCase(string))
			{
				toast = ToastHelper.makeSuccessToast(activity, activity.getString(R.string.pc_game_activate_success), true);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
			else
			{
				// 'unknown' result 
				toast = ToastHelper.makeToast(activity, activity.getString(R.string.pc_game_activate_failed), true);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
			// Runs after any reply so pcGames and their expiry are refreshed; after a "logout"
			// reply the session is already cleared, so this only runs refreshAll.
			this.manager.verify(false);
			this.manager.activating = false;
		}

		protected void onPreExecute()
		{
			progressDialog.show();
		}
	}

	/**
	 * Prefers the user name; otherwise masks the mobile number, keeping the first 3 characters and
	 * everything from index 7, so "12345678901" gives "123***8901". A non-empty mobile shorter
	 * than 7 characters makes substring throw; when both are empty the empty mobile is returned.
	 */
	public String getDisplayName()
	{
		if (!TextUtils.isEmpty(userName))
		{
			return userName;
		}
		else if (!TextUtils.isEmpty(mobile))
		{
			return mobile.substring(0, 3) + "***" + mobile.substring(7);
		}
		return mobile;
	}
}

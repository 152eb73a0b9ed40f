/*
 * A process-wide singleton keeps two kinds of remote-fetched data. LookupTask stores a text
 * blocklist that contains() searches by substring. ValidateTask checks the locally registered
 * devices (name plus MAC) against a JSON array. Both tasks fetch text off the main thread through
 * HttpHelper.fetchText, using the first execute argument as the URL. Their onPostExecute clears
 * loading or validating and stamps the time whether or not the fetch succeeded.
 */
package com.ixvivel.game.device;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.activity.result.DebugUtils;

import com.ixvivel.game.util.AppHelper;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.HttpHelper;

import java.util.ArrayList;

public final class BlackList {

	public static BlackList instance;
	public long lastLookupTime, failures, lastValidateTime;
	public boolean loading, gaveUp, validating;
	public String content;
	public final ArrayList<MyDevice> devices;

	/**
	 * The instance is built on the first call and reused after that.
	 */
	public static BlackList getInstance() {
		if (instance == null) {
			instance = new BlackList();
		}
		return instance;
	}

	public BlackList() {
		lastLookupTime = 0;
		loading = false;
		content = null;
		gaveUp  = false;
		failures = 0;
		lastValidateTime = 0;
		validating = false;
		devices = new ArrayList<>();
	}

	/**
	 * An entry is a duplicate only when both MAC and name match, ignoring case, so the same MAC
	 * under a new name adds a second entry. Adding a device clears gaveUp and failures, so
	 * validation counts afresh.
	 */
	public void addDevice(String name, String mac) {
		for (MyDevice device : devices) {
			if (device.macAddress.equalsIgnoreCase(mac) && device.name.equalsIgnoreCase(name)) {
				return;
			}
		}
		devices.add(new MyDevice(name, mac));
 		gaveUp = false;
		failures = 0;
		AppHelper.logChunked("added my device: " + name + " " + mac);
	}

	/**
	 * This is a plain substring test: with content "abc,def", contains("bc") returns true. Null or
	 * empty content always gives false.
	 */
	public boolean contains(String name) {
		if (!TextUtils.isEmpty(content)) {
			return content.contains(name);
		}
		return false;
	}

	public static class MyDevice {
		String name;
		String macAddress;
		boolean validated;

		public MyDevice(String name, String macAddress) {
			this.name = name;
			this.macAddress = macAddress;
			this.validated = true;
		}
	}

	public static final class ValidateTask
			extends AsyncTask {

		public final BlackList parent;

		public ValidateTask(BlackList parent) {
			this.parent = parent;
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return HttpHelper.fetchText(((String[]) params)[0], null);
		}

		@Override
		public final void onPostExecute(Object o) {
			String s = (String) o;
			BlackList me = parent;
			MyDevice remote[] = null;
			me.validating = false;
			me.lastValidateTime = System.currentTimeMillis();
			try {
				// Invalid JSON leaves remote null, and that counts as a failure just like an empty
				// response.
				remote = (MyDevice[]) new com.google.gson.Gson().fromJson(s, MyDevice[].class);
			} catch (Exception ignored) {
			}
			DeviceInfo ctrlr = DeviceInfo.getInstance();
			Device hardware = Device.getInstance();
			ArrayList<Device.DeviceEntry> devices;
			if (remote == null) {
				me.failures = me.failures + 1;
				// The counter only resets on a partial match or in addDevice, so five null results
				// in a row (4 becomes 5) mark every local device unvalidated. Hardware entries
				// whose MAC or address matches then have resetTouch(id, "NONE") applied.
				if (me.failures >= 5) {
					me.gaveUp = true;
					for (MyDevice mine : me.devices) {
						mine.validated = false;
						devices = hardware.filterEntries(2, false);
						for (Device.DeviceEntry entry : devices) {
							if (entry.getMacOrAddress().equalsIgnoreCase(mine.macAddress)) {
								ctrlr.resetTouch(entry.id, "NONE");
							}
						}
					}
				}
			} else {
				ArrayList<MyDevice> validated = new ArrayList<>();
				for (MyDevice cloudData : remote) {
					for (MyDevice mine : me.devices) {
						// Matching uses the MAC alone, ignoring case. The remote validated flag
						// overwrites the local one, and a false value resets touch on the matching
						// hardware entries.
						if (mine.macAddress.equalsIgnoreCase(cloudData.macAddress)) {
							validated.add(mine);
							mine.validated = cloudData.validated;
							if (!mine.validated) {
								devices = hardware.filterEntries(2, false);
								for (Device.DeviceEntry entry : devices) {
									if (entry.getMacOrAddress().equalsIgnoreCase(mine.macAddress)) {
										ctrlr.resetTouch(entry.id, "NONE");
									}
								}
							}
							// Each remote entry is applied to the first local device with its MAC
							// only.
							break;
						}
					}
				}

				// The count compares matches against local devices. Two remote entries with the
				// same MAC can add one device twice, hence >=. For example, with 2 local devices
				// and 2 matches, gaveUp is set; with 1 match, gaveUp is cleared and failures reset
				// to 0.
				if (validated.size() >= me.devices.size()) {
					me.gaveUp=true;
				} else {
					me.gaveUp = false;
					me.failures = 0;
				}
			}
			DebugUtils.logString("Device validated: ", s);
		}

	}

	public static final class LookupTask
			extends AsyncTask {

		public final BlackList parent;

		public LookupTask(BlackList parent) {
			this.parent = parent;
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return HttpHelper.fetchText(((String[]) params)[0], null);
		}

		@Override
		public final void onPostExecute(Object o) {
			String s = (String) o;
			BlackList me = parent;
			me.loading = false;
			me.lastLookupTime = System.currentTimeMillis();
			// An empty or null response keeps the previous content, so a failed lookup does not
			// wipe an earlier list.
			if (!TextUtils.isEmpty(s)) {
				me.content = s;
			}
			DebugUtils.logString("BlackList: ", s);
		}
	}


}

/*
 * Turns package names into display names using regex rules loaded as JSON from a URL. RuleLoadTask
 * fetches the rule text in the background, then on the main thread replaces rules and stamps
 * lastUpdated. mapName reads rules and falls back to the input when rules are absent or nothing
 * matches.
 */
package com.ixvivel.game.device;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.activity.result.DebugUtils;

import com.ixvivel.game.util.HttpHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NameRuleMapper {

  /**
   * Milliseconds since the epoch when the last load finished, set whether or not that load
   * produced rules.
   */
  public long lastUpdated = 0;

  // each rule: {"name": ..., "package": [regex, ...]}
  public JSONArray rules = null;

  /**
   * Cleared by RuleLoadTask when its load completes.
   */
  public boolean loading = false;

  /**
   * Tries rules in order, compiling each pattern and matching it with find, so a pattern may match
   * anywhere in the name; the first hit returns that rule's name. For example, a pattern
   * "^com\\.foo" under name "Foo" maps "com.foo.game" to "Foo".
   */
  public final String mapName(String pkgName) {
    String name = pkgName;
    if (rules == null)
      return name;

    boolean ok = false;
    try {
      for (int i = 0; i < rules.length(); i++) {
        JSONObject jo = rules.getJSONObject(i);

        JSONArray pkgs = jo.getJSONArray("package");
        for (int j = 0; j < pkgs.length(); j++) {
          String pkg = pkgs.getString(j);
          
          Pattern p = Pattern.compile(pkg);
          Matcher m = p.matcher(pkgName);
          if (m.find()) {
            name = jo.getString("name");
            ok = true;
            break;
          }
        }
        if (ok)
          break;
      }
    } catch (JSONException e) {
      // A malformed rule stops the search, and the input name is returned, because name only
      // changes right before the loops break.
      e.printStackTrace();
    }

    return name;
  }

  public static final class RuleLoadTask extends AsyncTask<String, Integer, String> {
    public final NameRuleMapper owner;

    public RuleLoadTask(NameRuleMapper nameRuleMapper) {
      this.owner = nameRuleMapper;
    }

    @Override
    public final String doInBackground(String... u) {
      // Only the first argument is used, as the rule URL.
      String url = u[0];
      return HttpHelper.fetchText(url, null);
    }

    @Override
    public final void onPostExecute(String resp) {
      owner.loading = false;
      owner.lastUpdated = System.currentTimeMillis();
      // Existing rules stay in place when the response is empty or does not parse as a JSON array.
      if (!TextUtils.isEmpty(resp)) {
        try {
          owner.rules = new JSONArray(resp);
        } catch (Exception e) {
        }
      }
      DebugUtils.logString("Normalizer: ", resp);
    }
  }

  public static NameRuleMapper sInstance;
  public static NameRuleMapper getInstance() {
    if (sInstance == null)
      sInstance = new NameRuleMapper();
    return sInstance;
  }
}

/*
 * Holds one game's listing fields as plain strings with direct getters and setters;
 * GameDetailActivity fills one from an intent bundle. Banner URLs are the only collection, and
 * their list exists only while it has entries.
 */
package com.ixvivel.game.games;

import java.util.ArrayList;
import java.util.List;

public class GameInfo {
    String tabId = null;
    String name = null;
    String summary = null;
    String type = null;
    String size = null;
    String pkname = null;
    String iconUrl = null;
    String apkUrl = null;
    List<String> mBannerUrlList = null;
    String detail = null;

    public GameInfo() {
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getName() {
        return name;
    }

    public void setName(String gameName) {
        this.name = gameName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPkName() {
        return pkname;
    }

    public void setPkName(String pkName) {
        this.pkname = pkName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * Returns null until a URL has been added and again after clearBannerUrl.
     */
    public List<String> getBannerUrl() {
        return mBannerUrlList;
    }

    /**
     * Null URLs are ignored; the list is created on the first non-null add, so duplicates are kept
     * in insertion order.
     */
    public void addBannerUrl(String url) {
        if (url != null) {
            if (mBannerUrlList == null) {
                mBannerUrlList = new ArrayList<String>();
            }
            mBannerUrlList.add(url);
        }
    }

    /**
     * Empties the list and drops it, so getBannerUrl returns null rather than an empty list
     * afterwards.
     */
    public void clearBannerUrl() {
        if (mBannerUrlList != null) {
            mBannerUrlList.clear();
            mBannerUrlList = null;
        }
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

package com.ixvivel.game.games;

/**
 * Both fields start null and have no setters here, so either getter may return null.
 */
public class Banner$BannerInfo {
    String action = null;
    String pic = null;

    public String getPic() {
        return this.pic;
    }

    public String getAction() {
        return this.action;
    }

}

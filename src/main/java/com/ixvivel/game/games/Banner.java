package com.ixvivel.game.games;

/**
 * A banner of the games area. Only its entry type, BannerInfo, is known.
 */
public class Banner {

    /**
     * Both fields start null and have no setters here, so either getter may return null.
     */
    public static class BannerInfo {
        String action = null;
        String pic = null;

        public String getPic() {
            return this.pic;
        }

        public String getAction() {
            return this.action;
        }

    }
}

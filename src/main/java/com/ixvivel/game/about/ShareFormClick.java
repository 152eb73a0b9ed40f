package com.ixvivel.game.about;

import com.ixvivel.game.floatview.GameConfig;

/**
 * The result callback of a bundle upload from ConfigUploadClickListener. It keeps the listener
 * whose form (name, author, description) ShareDialogListener puts into the share text.
 */
public abstract class ShareFormClick implements GameConfig.ConfigListener {
    public final ConfigUploadClickListener owner;

    public ShareFormClick(ConfigUploadClickListener owner) {
        this.owner = owner;
    }
}

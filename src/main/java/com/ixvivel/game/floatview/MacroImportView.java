/*
 * Shows the current game's macros in a pull-to-refresh list, lets the user narrow them to one hero
 * by name prefix, and applies a chosen macro to the key held in the shared DeviceState.
 * onAttachedToWindow wires the views and loads macros from GameConfig. Filter changes, the refresh
 * listener and the favorite toggle all reload the same way: fetch the full list, run
 * applyHeroFilter, clear expanded rows, then notify the adapter. Applying either writes macro data
 * or anchor-derived shapes into keyConfig.deviceState, then broadcasts a result when a key was
 * picked, or rewrites the stored key list through DbManager and pushes it to the device. The
 * macros and filterHeroName fields are shared by the view, its adapter and the listeners, so the
 * adapter must exist before setFilterHeroName runs.
 */
package com.ixvivel.game.floatview;

import androidx.recyclerview.widget.DividerItemDecoration;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.floatview.CloseClickListener;
import app.floatview.ConfigRefreshListener;
import app.floatview.DbManager;
import app.floatview.MacroBuilder;
import app.floatview.MacroItem;
import app.floatview.OverlayManager;
import app.floatview.QuickSettingClickListener;
import app.floatview.SettingsGroup;
import app.floatview.ShapeItem;

import com.miracletek.game.R;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.DeviceKeys;
import com.ixvivel.game.util.DeviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating panel whose content comes from the quick-setting layout inflated in the constructor, so
 * its child views can be looked up before it is attached.
 */
public final class MacroImportView extends RelativeLayout {

    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    public final Context context;

    /**
     * Shared singleton whose deviceState is the key being edited; both apply paths overwrite that
     * state before anything is persisted.
     */
    public final DeviceState keyConfig;

    /**
     * Read once from the inner window layout's params, so it is a pixel size only when the layout
     * declares a fixed one; otherwise it is the negative MATCH_PARENT or WRAP_CONTENT constant.
     */
    public final int viewWidth;
    public final int viewHeight;

    public SmartRefreshLayout refreshLayout;
    public TextView emptyView;

    public MacroAdapter adapter;
    /**
     * Array the adapter renders. Null means nothing is loaded yet, which triggers an auto refresh
     * on attach. After applyHeroFilter it holds only the matching subset, which is why every
     * reload fetches the full list again before filtering.
     */
    public GameConfig.Macro[] macros;
    public final ArrayList<HeroItem> items = new ArrayList<>();
    /**
     * Null or empty means no hero filter; any other value keeps only macros whose name starts with
     * this value followed by "-".
     */
    public String filterHeroName = null;
    public View filterLayout = null;
    public TextView filteredName = null;
    public TextView filterToggle = null;

    /**
     * When keySelected is true, tv_select_key shows selectedKey, and applying a macro only sends a
     * broadcast instead of rewriting the stored key list.
     */
    public boolean keySelected = false;
    public String selectedKey = null;

    public MacroImportView(Context context) {
        super(context);

        this.context = context;
        this.keyConfig = DeviceState.getInstance();

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root puts the layout's children directly under it, so
        // findViewById works from the constructor on.
        inflater.inflate(R.layout.floatview_property_key_macro_quick_setting, this);

        final View windowLayout = findViewById(R.id.macro_quick_window_layout);
        this.viewWidth = windowLayout.getLayoutParams().width;
        this.viewHeight = windowLayout.getLayoutParams().height;
    }

    @Override
    public final void onAttachedToWindow() {
        // All wiring happens here rather than in the constructor, so each attach creates fresh
        // listeners, a new adapter and a reloaded list.
        super.onAttachedToWindow();

        final TextView titleTv = findViewById(R.id.tv_title);
        // The title is the edited key's label followed by two string resources, built from the
        // key's title in deviceState.
        String titleText = DeviceKeys.getKeyLabel(null, this.keyConfig.deviceState.title);
        titleText += context.getResources().getString(R.string.property_setting_key);
        titleText += context.getResources().getString(R.string.fv_macro_import_for_key);
        titleTv.setText(titleText);

        final TextView selectKeyTv = findViewById(R.id.tv_select_key);
        selectKeyTv.setOnClickListener(new QuickSettingClickListener(this));
        // Restores the picked key's label if setSelectedKey ran before this attach.
        if (this.keySelected) {
            selectKeyTv.setText(this.selectedKey);
        } else {
            selectKeyTv.setText(R.string.property_setting_select_key);
        }

        final TextView backTxt = findViewById(R.id.import_back);
        backTxt.setOnClickListener(new CloseClickListener());

        this.emptyView = findViewById(R.id.import_empty);

        this.refreshLayout = findViewById(R.id.refreshLayout);
        this.refreshLayout.setRefreshHeader(new ClassicsHeader(this.context));
        this.refreshLayout.setEnableLoadMore(false);
        this.refreshLayout.setOnRefreshListener(new ConfigRefreshListener(this));

        this.macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName, true, false);

        // Applies any filter left from an earlier attach; the filter is reset to none further down
        // anyway.
        applyHeroFilter();

        // A null list starts a refresh that fills it through the refresh listener; an empty one
        // only shows the empty view.
        if (null == this.macros) {
            this.refreshLayout.autoRefresh();
        } else if (0 == this.macros.length) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }

        this.filterLayout = findViewById(R.id.filterLayout);
        this.filteredName = findViewById(R.id.filteredName);
        this.filterToggle = findViewById(R.id.filterToggle);

        this.filterToggle.setOnClickListener(new MacroButtonClickListener(this));

        // The adapter is built after the first load, so its first getItemCount already sees the
        // loaded array.
        this.adapter = new MacroAdapter(this.context);
        final RecyclerView macroList = findViewById(R.id.list);
        macroList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        macroList.addItemDecoration(new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL));
        macroList.setAdapter(this.adapter);

        final GameConfig config = GameConfig.getInstance();
        // A stale download starts a refresh even when cached macros exist, so a null list can
        // start it a second time here.
        if (config.isDownloadStale(config.currentName)) {
            this.refreshLayout.autoRefresh();
        }

        // Must run after the adapter exists, because it clears adapter.expandedItems; it leaves
        // the toggle reading "select hero" and the name field showing "-".
        setFilterHeroName(null);

        // Hero filtering is offered only for packages MacroBuilder supports; elsewhere the filter
        // row is hidden.
        if (!MacroBuilder.isSupportedPackage(config.currentName)) {
            this.filterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets or clears the filter and rebuilds the list. For example, "Ali" makes the toggle offer
     * "no filter", keeps only "Ali-…" macros and shows "Ali"; null or "" restores the full list,
     * the "select hero" text and "-".
     */
    private void setFilterHeroName(String heroName) {
        this.filterHeroName = heroName;
        this.filterToggle.setText(TextUtils.isEmpty(this.filterHeroName) ? R.string.property_setting_select_hero : R.string.property_setting_filter_none);

        this.macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName, true, false);
        applyHeroFilter();

        // Expanded state is keyed by row position, so it must be dropped whenever the array
        // changes, or the wrong rows would open.
        this.adapter.expandedItems.clear();
        this.adapter.notifyDataSetChanged();

        if (null == this.macros || 0 == this.macros.length) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
        this.filteredName.setText(TextUtils.isEmpty(this.filterHeroName) ? "-" : this.filterHeroName);
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    /**
     * Can be called before attach, since the label view exists once the layout is inflated; show
     * false puts back the default "select key" text.
     */
    public final void setSelectedKey(String keyName, boolean show) {
        this.keySelected = show;
        this.selectedKey = keyName;

        final TextView tv_select_key = findViewById(R.id.tv_select_key);
        if (this.keySelected) {
            tv_select_key.setText(this.selectedKey);
        } else {
            tv_select_key.setText(R.string.property_setting_select_key);
        }
    }

    /**
     * Keeps macros whose text before the first "-" equals the filter. With filter "Ali",
     * "Ali-Combo" is kept, "Alice-Dash" is dropped because its prefix is "Alice", and "Combo" has
     * no dash, so its prefix is "" and it never matches. The result replaces macros, so calling it
     * twice in a row changes nothing.
     */
    public final void applyHeroFilter() {
        if (TextUtils.isEmpty(this.filterHeroName) || null == this.macros) {
            return;
        }

        final ArrayList<GameConfig.Macro> filtered = new ArrayList<>();
        for (int i = 0; i < this.macros.length; i++) {
            GameConfig.Macro macro = this.macros[i];
            int index = macro.name.indexOf("-");
            String heroName = "";
            if (index >= 0) {
                heroName = macro.name.substring(0, index);
            }

            if (this.filterHeroName.equals(heroName)) {
                filtered.add(this.macros[i]);
            }
        }

        this.macros = new GameConfig.Macro[filtered.size()];
        filtered.toArray(this.macros);
    }

    /**
     * Static and given the view explicitly so the adapter's click listeners and the anchor dialog
     * can reuse it. Each failure returns before deviceState is touched, except the persistence
     * failure further down.
     */
    public static void applyMacro(final MacroImportView self, final GameConfig.Macro macro) {
        final Context context = self.context;

        // A locked macro bound to a device address may be applied only while that device entry
        // exists, is connected and is still bound; otherwise a Cancel-only warning is shown and
        // nothing changes.
        if (macro.locked == 1 && !TextUtils.isEmpty(macro.boundAddress)) {
            final Device device = Device.getInstance();
            final Device.DeviceEntry entry = device.findEntryByAddress(macro.boundAddress);
            if (entry == null || !device.isStateConnected(entry.id) || entry.unbound) {
                AlertDialog dialog = new AlertDialog.Builder(context, 4)
                        .setTitle(R.string.apply_with_bound_address_warning)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();

                // The window type is set before show(), because Android reads a dialog window's
                // type when the window is added.
                Window window = dialog.getWindow();
                if (null != window) {
                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                }
                dialog.setOnShowListener(new ButtonAccentListener2(self, dialog));
                dialog.show();
                OverlayManager.getInstance().refresh();
                return;
            }
        }

        if (null == macro.data) {
            OverlayManager.getInstance().showToast(context, context.getResources().getString(R.string.apply_fail), true);
            return;
        }

        // Parses the stored macro text, using the macro's style, into a key configuration; a
        // missing text or a failed parse both end in the same failure toast.
        final MouseConfig config = GameConfig.parseEntryFromText(macro.data, macro.style);
        if (null == config) {
            OverlayManager.getInstance().showToast(context, context.getResources().getString(R.string.apply_fail), true);
            return;
        }
        // Accepts type 0 as is and type 2 only with at least one item. For example, type 2 with an
        // empty item list fails, and so does type 1.
        if (!((config.type == 2 && null != config.items && config.items.size() > 0) || config.type == 0)) {
            OverlayManager.getInstance().showToast(context, context.getResources().getString(R.string.apply_fail), true);
            return;
        }

        final DeviceState keyConfig = self.keyConfig;
        final MouseConfig selectedKeyConfig = keyConfig.deviceState;

        // The parsed macro keeps the edited key's title and origin, so its content moves onto that
        // key rather than onto the macro's own position; the origin is copied into a new Point so
        // later offsets never share the key's object.
        config.title = selectedKeyConfig.title;
        config.origin = new Point(selectedKeyConfig.origin);

        final ArrayList<SettingsGroup> pages = config.pages;
        if (null != pages) {
            // Candidate spots lie 60dp from the key origin, and only spots inside the full-screen
            // rect are used; Rect.contains excludes the right and bottom edges.
            final DisplayMetrics dm = self.getResources().getDisplayMetrics();
            final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
            final Rect rect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
            // the position index is shared, so each group takes the next free spot around the origin
            int i = 0;
            for (SettingsGroup group : pages) {
                // A group is placed only if its mapping is non-empty and not the literal
                // "mapping", or selected is 0 or more, or flags is above 4; other groups keep
                // their origin and use no spot.
                if (!((!TextUtils.isEmpty(group.mapping) && !"mapping".equals(group.mapping))
                        || group.selected >= 0 || group.flags > 4)) {
                    continue;
                }

                Point point = null;
                // Spots are tried in order below, right, above, then left of the origin, because
                // screen y grows downward. With origin (30,500) and 60dp equal to 120px: the first
                // group gets (30,620), the next gets (150,500), a third gets (30,380), and a
                // fourth finds (-90,500) off screen, so it keeps its origin. After four tries no
                // later group is placed.
                while (i < 4) {
                    if (i == 0) {
                        point = new Point(config.origin.x, config.origin.y + margin);
                    } else if (i == 1) {
                        point = new Point(config.origin.x + margin, config.origin.y);
                    } else if (i == 2) {
                        point = new Point(config.origin.x, config.origin.y - margin);
                    } else if (i == 3) {
                        point = new Point(config.origin.x - margin, config.origin.y);
                    }
                    i++;

                    if (null != point && rect.contains(point.x, point.y)) {
                        group.origin = point;
                        break;
                    }
                }
            }
        }

        // Only downloaded macros get a label from their name; local ones keep whatever label the
        // parse produced.
        if (macro.downloaded) {
            final String name = macro.name;
            // downloaded macro names may carry the "一键" prefix, which is dropped here
            config.label = name.startsWith("一键") ? name.substring(2) : name;
        }

        config.locked = macro.locked;

        // From here on the edited key's shared state holds the macro, whichever branch follows.
        keyConfig.deviceState.copyFrom(config);

        // With a picked key the result is only announced by broadcast, and persisting is left to
        // whoever receives it.
        if (self.keySelected) {
            self.context.sendBroadcast(new Intent("com.ixvivel.game.floatview.FloatViewPropertyMacroQuickSetting.result"));
        } else {
            // Resolves the stored configuration for this config id, device name and game;
            // res.first is then used as the configuration index.
            Pair<Integer, String> res = DbManager.getInstance().resolveConfig(keyConfig.getConfigId(),
                    keyConfig.getDeviceName(), GameConfig.getInstance().currentName);
            ArrayList<MouseConfig> configs = null;
            if (null != res) {
                configs = DbManager.getInstance().getKeyInfos(res.first);
            }
            // Without stored keys nothing is saved or sent, although deviceState was already
            // overwritten above.
            if (null == configs || 0 == configs.size()) {
                OverlayManager.getInstance().showToast(self.context, context.getResources().getString(R.string.apply_fail), true);
                return;
            }

            // All stored rows of the configuration are deleted first and every kept key is then
            // saved again, so keys skipped by the checks below are left out of storage.
            DbManager.getInstance().deleteConfigData(res.first);
            final MacroItem macroItem = new MacroItem();
            macroItem.key = GameConfig.getInstance().currentName;
            macroItem.index = res.first;
            final String dirPath = res.second;
            for (int i = 0; i < configs.size(); i++) {
                MouseConfig mouseConfig = configs.get(i);
                if (null == mouseConfig) {
                    continue;
                }
                // A key is dropped only when its title is invalid and DeviceKeys also does not
                // support it.
                if (!mouseConfig.hasValidTitle() && !DeviceKeys.isKeySupported(null, mouseConfig.title)) {
                    continue;
                }

                // Only the key whose title matches the edited key takes the new macro state; all
                // others are saved as they were.
                if (keyConfig.deviceState.title.equals(mouseConfig.title)) {
                    mouseConfig.copyFrom(keyConfig.deviceState);
                }

                // One MacroItem is reused for every key, taking that key's data through
                // setPosition before each save.
                macroItem.setPosition(mouseConfig);
                DbManager.getInstance().saveKeyInfo(macroItem);
            }

            // Sends the whole list, edited key included, to the device at keyConfig.deviceIndex.
            GameConfig.getInstance().applyConfigsToDevice(self.context, configs, keyConfig.deviceIndex);
        }
        // Reached by both branches; a locked macro also gets an OK-only warning after the success
        // toast.
        OverlayManager.getInstance().setOverlayVisible(true);
        OverlayManager.getInstance().showToast(self.context, context.getResources().getString(R.string.apply_success), true);
        if (macro.locked == 1) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.macro_locked_warning)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();

            Window window = dialog.getWindow();
            if (null != window) {
                androidx.activity.result.DebugUtils.setOverlayWindowType(window);
            }
            dialog.setOnShowListener(new ButtonAccentListener1(self, dialog));
            dialog.show();
            OverlayManager.getInstance().refresh();
        }
    }

    /**
     * Static entry point used by HeroListAdapter rows to apply the tapped hero as the filter.
     */
    public static void selectHero(final MacroImportView self, final String heroName) {
        self.setFilterHeroName(heroName);
    }

    /**
     * Called by GameConfig when a refresh ends. message and succeed are ignored, so the list
     * reloads on failure too. The header closes after a 750 ms delay, and the current hero filter
     * is kept.
     */
    public final GameConfig.ConfigListener refreshListener = new GameConfig.ConfigListener() {

        @Override
        public void onResult(String message, boolean succeed) {
            refreshLayout.finishRefresh(750);
            macros = GameConfig.getInstance().getMacros(GameConfig.getInstance().currentName, true, false);
            applyHeroFilter();
            adapter.expandedItems.clear();
            adapter.notifyDataSetChanged();

            if (null == macros || 0 == macros.length) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Holds the name shown by one row of HeroListAdapter.
     */
    public final static class HeroItem {

        public final String heroName;

        public HeroItem(final String name) {
            this.heroName = name;
        }
    }

    /**
     * Lists hero names inside the given dialog; tapping one closes the dialog and filters the
     * owner's macros by it. The list passed in is held directly, not copied.
     */
    public final static class HeroListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final LayoutInflater inflater;
        public final List<HeroItem> heroes;

        public final MacroImportView owner;
        public final AlertDialog dialog;

        public HeroListAdapter(final MacroImportView owner, final AlertDialog dialog, ArrayList<HeroItem> items) {
            this.owner = owner;
            this.dialog = dialog;
            this.heroes = items;
            this.inflater = LayoutInflater.from(this.owner.context);
        }

        @Override
        public int getItemCount() {
            return this.heroes.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = this.inflater.inflate(R.layout.hero_list_item, null);
            return new HeroViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final HeroViewHolder viewHolder = (HeroViewHolder) holder;

            final HeroItem hero = this.heroes.get(position);
            viewHolder.titleView.setText(hero.heroName);
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before filtering, so the dialog closes even if the reload is slow.
                    dialog.dismiss();
                    selectHero(owner, hero.heroName);
                }
            });
        }

        public final static class HeroViewHolder extends RecyclerView.ViewHolder {

            public final LinearLayout itemLayout;
            public final TextView titleView;

            public HeroViewHolder(final View view) {
                super(view);

                this.itemLayout = view.findViewById(R.id.list_item);
                this.titleView = view.findViewById(R.id.title);
            }
        }
    }

    /**
     * Inner class, so it reads the outer view's macros, filterHeroName, context and keyConfig
     * directly; every reload replaces macros and then calls notifyDataSetChanged.
     */
    public final class MacroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final LayoutInflater inflater;
        /**
         * Maps row position to expanded state; a position with no entry counts as collapsed.
         */
        public final SparseArray<Boolean> expandedItems = new SparseArray<>();

        public MacroAdapter(final Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // A null array counts as zero rows, so the list stays blank until the first load.
            return null == macros ? 0 : macros.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = this.inflater.inflate(R.layout.floatview_property_key_macro_import_list_item, parent, false);
            return new MacroViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final MacroViewHolder viewHolder = (MacroViewHolder) holder;

            String title;
            final GameConfig.Macro macro = macros[position];
            if (null != macro) {
                title = macro.name;
                // With a filter set, drops the "hero-" prefix: filter "Ali" turns "Ali-Combo" into
                // "Combo" by cutting 4 characters. This relies on applyHeroFilter keeping only
                // names with that exact prefix.
                if (!TextUtils.isEmpty(filterHeroName)) {
                    title = title.substring(filterHeroName.length() + 1);
                }
                // Locked macros get a fixed marker appended to their title through concatTwo.
                if (macro.locked == 1) {
                    title = app.ui.ViewUtils.concatTwo(title, "\uD83D\uDD12");
                }
                viewHolder.titleView.setText(title);

                String desc;
                // Without anchor text the description is shown as is. With it, a description "D"
                // and anchor "A" give "D", a blank line, then the anchor label, "：" and "A"; an
                // empty description gives the anchor line alone.
                if (TextUtils.isEmpty(macro.anchored)) {
                    desc = macro.description;
                } else {
                    desc = TextUtils.isEmpty(macro.description) ? "" : macro.description + "\n\n";
                    desc += context.getString(R.string.macro_anchor_text) + "：" + macro.anchored;
                }
                viewHolder.descView.setText(desc);

                if (macro.downloaded) {
                    viewHolder.downloadedBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.downloadedBadge.setVisibility(View.GONE);
                }
                // The icon reflects the stored flag; the click handler below flips that flag and
                // reloads.
                if (macro.favorite) {
                    viewHolder.favoriteView.setImageResource(R.drawable.favorite_added);
                } else {
                    viewHolder.favoriteView.setImageResource(R.drawable.favorite);
                }
            }

            viewHolder.favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the favorite flag in GameConfig, then reloads and filters again, since
                    // the flag can change the fetched list.
                    if (null != macro) {
                        final GameConfig config = GameConfig.getInstance();
                        final String gamePackageName = config.currentName;
                        config.setFavorite(macro, !macro.favorite);
                        macros = config.getMacros(config.currentName, true, false);
                        applyHeroFilter();
                        expandedItems.clear();
                        notifyDataSetChanged();
                    }
                }
            });

            // Fetched on every bind, with bounds set to each drawable's minimum size.
            final Drawable upArrow = context.getResources().getDrawable(R.drawable.ic_arrow_drop_up);
            upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
            final Drawable downArrow = context.getResources().getDrawable(R.drawable.ic_arrow_drop_down);
            downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());

            // Restores the stored expanded state, because recycled holders may still show a
            // different row's arrow and visibility.
            final boolean expanded = this.expandedItems.get(position, Boolean.FALSE);
            if (expanded) {
                viewHolder.arrowView.setImageDrawable(upArrow);
                viewHolder.descView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrowView.setImageDrawable(downArrow);
                viewHolder.descView.setVisibility(View.GONE);
            }
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored state and updates only this holder, so no rebind is needed.
                    expandedItems.put(position, !expandedItems.get(position, Boolean.FALSE));
                    boolean expanded = expandedItems.get(position, Boolean.FALSE);
                    if (expanded) {
                        viewHolder.arrowView.setImageDrawable(upArrow);
                        viewHolder.descView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.arrowView.setImageDrawable(downArrow);
                        viewHolder.descView.setVisibility(View.GONE);
                    }
                }
            };
            viewHolder.titleLayout.setOnClickListener(listener);

            viewHolder.applyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without anchor text the macro data is applied at once. Otherwise the user
                    // picks between building from the anchor text (choice 0) and applying the
                    // macro data (choice 1).
                    if (TextUtils.isEmpty(macro.anchored)) {
                        applyMacro(MacroImportView.this, macro);
                    } else {
                        final String[] items = new String[] {
                                context.getString(R.string.macro_anchor_text) + context.getString(R.string.macro_anchor_text_preferred),
                                context.getString(R.string.macro_anchor_key),
                        };

                        AlertDialog dialog = new AlertDialog.Builder(getContext(), 4)
                                .setTitle(R.string.macro_anchor_select_import_type)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        if (which == 0) {
                                            // build the key's items from the anchor text
                                            if (macro.locked == 1 && !TextUtils.isEmpty(macro.boundAddress)) {
                                                final Device device = Device.getInstance();
                                                final Device.DeviceEntry entry = device.findEntryByAddress(macro.boundAddress);
                                                // Uses the same bound-device check as applyMacro,
                                                // before the anchor text is parsed.
                                                if (entry == null || !device.isStateConnected(entry.id) || entry.unbound) {
                                                    AlertDialog warningDialog = new AlertDialog.Builder(context, 4)
                                                            .setTitle(R.string.apply_with_bound_address_warning)
                                                            .setNegativeButton(android.R.string.cancel, null)
                                                            .create();

                                                    Window window = warningDialog.getWindow();
                                                    if (null != window) {
                                                        androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                                                    }
                                                    warningDialog.setOnShowListener(new ButtonAccentListener3(MacroImportView.this, warningDialog));
                                                    warningDialog.show();
                                                    OverlayManager.getInstance().refresh();
                                                    return;
                                                }
                                            }

                                            final String anchored = macro.anchored;
                                            ArrayList<ShapeItem> shapes;
                                            // Parses the anchor text for the current game into
                                            // shapes; a null anchor or no shapes fails before
                                            // deviceState is changed.
                                            if (null == anchored || (shapes = MacroBuilder.parseMacro(GameConfig.getInstance().currentName, anchored)).size() <= 0) {
                                                OverlayManager.getInstance().showToast(context, context.getResources().getString(R.string.apply_fail), true);
                                                return;
                                            }

                                            // Unlike applyMacro, this keeps the key's title,
                                            // origin and label and swaps only its items: the old
                                            // items are cleared, the type becomes 2 (the item-list
                                            // type) and each non-null shape is added.
                                            keyConfig.deviceState.clearItems();
                                            keyConfig.deviceState.type = 2;
                                            for (int i = 0; i < shapes.size(); i++) {
                                                ShapeItem shape = shapes.get(i);
                                                if (null != shape) {
                                                    keyConfig.deviceState.addItem(shape);
                                                }
                                            }
                                            keyConfig.deviceState.locked = macro.locked;

                                            // From here the steps match applyMacro: broadcast when
                                            // a key was picked, or rewrite the stored keys and
                                            // push them to the device.
                                            if (keySelected) {
                                                context.sendBroadcast(new Intent("com.ixvivel.game.floatview.FloatViewPropertyMacroQuickSetting.result"));
                                            } else {
                                                Pair<Integer, String> res = DbManager.getInstance().resolveConfig(keyConfig.getConfigId(),
                                                        keyConfig.getDeviceName(), GameConfig.getInstance().currentName);
                                                ArrayList<MouseConfig> configs = null;
                                                if (null != res) {
                                                    configs = DbManager.getInstance().getKeyInfos(res.first);
                                                }
                                                if (null == configs || 0 == configs.size()) {
                                                    OverlayManager.getInstance().showToast(context, context.getResources().getString(R.string.apply_fail), true);
                                                    return;
                                                }

                                                DbManager.getInstance().deleteConfigData(res.first);
                                                final MacroItem macroItem = new MacroItem();
                                                macroItem.key = GameConfig.getInstance().currentName;
                                                macroItem.index = res.first;
                                                final String dirPath = res.second;
                                                for (int i = 0; i < configs.size(); i++) {
                                                    MouseConfig mouseConfig = configs.get(i);
                                                    if (null == mouseConfig) {
                                                        continue;
                                                    }
                                                    if (!mouseConfig.hasValidTitle() && !DeviceKeys.isKeySupported(null, mouseConfig.title)) {
                                                        continue;
                                                    }

                                                    if (keyConfig.deviceState.title.equals(mouseConfig.title)) {
                                                        mouseConfig.copyFrom(keyConfig.deviceState);
                                                    }

                                                    macroItem.setPosition(mouseConfig);
                                                    DbManager.getInstance().saveKeyInfo(macroItem);
                                                }

                                                GameConfig.getInstance().applyConfigsToDevice(context, configs, keyConfig.deviceIndex);
                                            }
                                            OverlayManager.getInstance().setOverlayVisible(true);
                                            OverlayManager.getInstance().showToast(context, context.getResources().getString(R.string.apply_success), true);
                                            if (macro.locked == 1) {
                                                AlertDialog lockedDialog = new AlertDialog.Builder(context)
                                                        .setTitle(R.string.warning)
                                                        .setMessage(R.string.macro_locked_warning)
                                                        .setPositiveButton(android.R.string.ok, null)
                                                        .create();

                                                Window window = lockedDialog.getWindow();
                                                if (null != window) {
                                                    androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                                                }
                                                lockedDialog.setOnShowListener(new ButtonAccentListener4(MacroImportView.this, lockedDialog));
                                                lockedDialog.show();
                                                OverlayManager.getInstance().refresh();
                                            }
                                        } else {
                                            // Choice 1 applies the macro's stored data, ignoring
                                            // the anchor text.
                                            MacroImportView.applyMacro(MacroImportView.this, macro);
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .setCancelable(false)
                                .create();

                        Window window = dialog.getWindow();
                        if (null != window) {
                            androidx.activity.result.DebugUtils.setOverlayWindowType(window);
                        }
                        app.ui.ViewUtils.showDialog(dialog);
                    }
                }
            });
        }

        /**
         * Looks up each row's child views once so binds reuse them instead of searching the layout
         * again.
         */
        public final class MacroViewHolder extends RecyclerView.ViewHolder {

            public final TextView titleView;
            public final TextView descView;
            public final TextView applyView;
            public final View titleLayout;
            public final ImageView arrowView;
            public final View downloadedBadge;
            public final ImageView favoriteView;

            public MacroViewHolder(final View view) {
                super(view);

                this.titleView = view.findViewById(R.id.title);
                this.applyView = view.findViewById(R.id.apply);
                this.descView =  view.findViewById(R.id.desc);
                this.titleLayout = view.findViewById(R.id.title_layout);
                this.arrowView = view.findViewById(R.id.desc_arrow_drop_down);
                this.downloadedBadge = view.findViewById(R.id.downloaded);
                this.favoriteView = view.findViewById(R.id.favorite);
            }
        }
    }
}

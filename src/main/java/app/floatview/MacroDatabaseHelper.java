/*
 * Creates and migrates the SQLite database gameconfig.db at schema version 122, which holds eight
 * tables: game, config, keyinfo, macroinfo, shadowinfo, gameappinfo, device_info and
 * device_config. On a fresh database onCreate builds every table directly. When a stored database
 * has a lower version, onUpgrade handles each table in turn: if tableExists finds it, the table is
 * renamed to a _old copy, recreated with the current schema, filled with the columns both versions
 * share through copyCommonColumns and getColumnNames, and then dropped. If the table is missing,
 * it is simply created. Two version-gated data fixes run inside that pass: a rewrite of
 * game.miniInfo from stored preferences, and migrateConfigIds. migrateConfigIds must run after
 * config has been rebuilt, because it looks up config ids there.
 */
package app.floatview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import com.ixvivel.game.util.GameSettings;

/**
 * Keeps no state of its own. Every schema string is written out inline, so the create statement
 * for each table exists once in onCreate and twice in onUpgrade. All copies must be edited
 * together, or a freshly created database and an upgraded one end up with different columns.
 */
public final class MacroDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Each instance refers to the same file. SQLiteOpenHelper opens it lazily on the first
     * getReadableDatabase or getWritableDatabase call, and onCreate or onUpgrade runs at that
     * moment, not here.
     */
    public MacroDatabaseHelper(Context context) {
        // The version 122 is compared with the version stored in the file. Raising it is the only
        // thing that sends an existing database through onUpgrade. The null argument selects the
        // default cursor factory.
        super(context, "gameconfig.db", null, 122);
    }

    /**
     * Runs only when the file has no schema version yet. Every statement uses create table if not
     * exists, so any table that is already present keeps its rows and its old columns. Only
     * missing tables are added.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Java evaluates (80 << 16 | 80) before the concatenation: 80 * 65536 = 5242880, plus 80
        // gives 5242960. That literal is what the SQL text carries, with 80 in both the upper and
        // lower 16 bits. Column defaults apply to inserts that omit the column. During onUpgrade
        // they also fill any column the old table lacked, since copyCommonColumns leaves such
        // columns out of its insert.
        db.execSQL(
                "create table if not exists game "
                        + "(_id integer primary key autoincrement,"
                        + "gameName varchar, "

                        + "logoPosX integer default -1,"

                        + "weaponDetectorFactor integer default 0,"
                        + "sightFigureDetectorFactor integer default 0,"
                        + "sightSwitcherDetectorFactor integer default 0,"
                        + "weaponDetectorSize integer default -1,"

                        + "cutoutAdjusted integer default 0,"

                        + "phoneInfoId integer default -1,"

                        + "driverMode integer default 0,"
                        + "sightMode integer default 1,"
                        + "sightSwitcherMode integer default 0,"
                        + "reloadMode integer default 0,"
                        + "figureMode integer default 1,"
                        + "multiFingerMode integer default 0,"
                        + "probeSightMode integer default 0,"
                        + "bagMode integer default 1,"
                        + "simpleAccessoryMode integer default 0,"

                        + "weaponConfig varchar,"
                        + "weaponConfigBlob blob default null,"

                        + "gameTime integer default 0,"

                        + "miniInfoPos integer default " + (80 << 16 | 80) + ","

                        + "sightChooserPos integer default -1,"

                        + "fixedWeaponId integer default -1,"

                        + "showCrosshairs integer default 0,"
                        + "crosshairsX integer default 0,"
                        + "crosshairsY integer default 0,"

                        + "simulatorQuickPause integer default -1,"
                        + "simulatorQuickPauseX integer default -1,"
                        + "simulatorQuickPauseY integer default -1,"

                        + "showWeaponShape integer default -1,"

                        + "smartDetect integer default 0,"
                        + "sightOnByLongPress integer default 0,"
                        + "autoWeaponCanAutoClick integer default 0,"
                        + "showMarkers integer default 0,"
                        + "autoResolution integer default 0,"
                        + "autoResolutionLevels varchar default '',"
                        + "mouseClickAni integer default 1,"

                        + "miniInfo integer default 7966,"

                        + "globalSensitivity integer default 0,"
                        + "userSensitivity varchar default '',"

                        + "separateIntensity integer default 0,"

                        + "handMoveFactor integer default -1,"

                        + "markerAdjustFactor integer default -1,"

                        + "autoResetAccessoryStatus integer default 0,"

                        + "stopAssistOnSightOff integer default 0,"

                        + "mouseUpWhenNoMove integer default 1,"
                        + "mouseUpNoMoveTime integer default 500,"

                        + "bagRegionMode2 integer default 0,"
                        + "detectMode2 integer default 0,"
                        + "showLocation varchar)");
        // deviceName falls back to 'Demo Device', and boundAddress and icon fall back to empty
        // strings, when an insert omits them. This table's _id is what migrateConfigIds resolves
        // from a gameName and configName pair.
        db.execSQL("create table if not exists config ("
                + "_id integer primary key autoincrement,"
                + "deviceName varchar default 'Demo Device', "
                + "gameName varchar, "
                + "configName varchar, "
                + "locked integer default 0, "
                + "boundAddress varchar default '', "
                + "icon varchar default '', "
                + "mouseResolution integer default 0,"
                + "shortcut integer default 0,"
                + "activated varchar)");
        // One row per key entry, tied to a config row through configId. configId is a plain
        // integer column with no references clause, so nothing in the schema removes these rows
        // when a config row is deleted. Several text columns default to '[]' or '' rather than
        // null, so rows inserted without them read back a non-null value.
        db.execSQL("create table if not exists keyinfo ("
                + "_id integer primary key autoincrement,"
                + "configId integer, "
                + "keyName varchar, "
                + "posX integer," + "posY integer,"
                + "touch_target varchar default 'mapping',"
                + "style integer,"
                + "description varchar,"
                + "locked integer default 0,"
                + "touch_style integer,"
                + "touch_continue_count integer,"
                + "touch_firearms integer default 0,"
                + "touch_ignore_single_key integer default 0,"
                + "moba_reverse integer default 0,"
                + "moba_alone integer default 0,"
                + "moba_radius integer default 63,"
                + "ev_sensitivity integer default 3,"
                + "ev_launch_mode integer default 0,"
                + "lv_alpha integer default 5,"
                + "lv_launch_mode integer default 0,"
                + "lv_mouse_factor integer default 3,"
                + "fps_style integer,"
                + "fps_shoot_mode integer,"
                + "fps_shoot_count integer,"
                + "fps_shoot_count_left integer default 0,"
                + "fps_shoot_count_right integer default 0,"
                + "gyroscope_fps_style integer default 0,"
                + "gyroscope_fps_shoot_mode integer default 1,"
                + "gyroscope_fps_shoot_count integer default 25,"
                + "gyroscope_fps_startkey varchar, "
                + "slide_style integer,"
                + "slide_range integer,"
                + "slide_time integer,"
                + "slide_delay integer default 0,"
                + "macro_stopkey varchar,"
                + "macro_style integer,"
                + "macro_togglekey varchar,"
                + "macro_savekey varchar default '',"
                + "joystick_radius integer,"
                + "joystick_delay_time integer,"
                + "joystick_radius_percent integer,"
                + "joystick_stopkey varchar, "

                + "joystick_switch_percent integer default 133, "

                + "joystick_switch_mode integer default 0, "
                + "joystick_navigate_mode integer default 0, "

                + "joystick_navigate_by_mouse_stopkey varchar, "
                + "joystick_navigate_by_mouse_lasting integer default 750, "

                + "joystick_navigate_steps integer default 0, "

                + "joystick_keep_pressing_mode integer default 0, "

                + "stuck_up_down integer default 0,"
                + "stuck_cancel_throw integer default 0,"
                + "wheel_sensitivity integer default 10,"
                + "wheel_stopkey varchar, "
                + "mouse_rect_flag integer default 0,"
                + "mouse_rect_left integer default 0,"
                + "mouse_rect_top integer default 0,"
                + "mouse_rect_right integer default 0,"
                + "mouse_rect_bottom integer default 0,"
                + "mouse_radius integer default 60,"
                + "mouse_lock_unlock integer default 0,"
                + "mouse_lock_unlock_delay integer default 100,"
                + "mouse_lock_unlock_call integer default 0,"
                + "mouse_lock_again integer default 0,"
                + "mouse_lock_again_delay integer default 200,"
                + "mouse_lock_again_touch_type integer default 3,"
                + "mouse_push_joystick_again integer default 0,"
                + "mouse_push_joystick_again_delay integer default 200,"

                + "mouse_speed_horizontal_sensitivity integer default 5,"
                + "mouse_speed_vertical_sensitivity integer default 1,"
                + "mouse_speed_stopkey varchar, "

                + "mouse_speed_type integer default 0, "

                + "mouse_sensitivity integer default 10,"
                + "mouse_pointer_sensitivity integer default 15,"
                + "mouse_followed_left integer default 1,"
                + "mouse_followed_right integer default 1,"
                + "mouse_followed_stopkey varchar, "
                + "mouse_targeted_percent integer default 100,"
                + "mouse_targeted_trigger integer default 0,"
                + "mouse_targeted_fast integer default 0,"
                + "mouse_targeted_movable integer default 0,"
                + "mouse_right_drop integer default 0,"
                + "mouse_lock_auto_release_delay integer default 0,"
                + "mouse_stopkey varchar,"

                + "sight_auto_on integer default 0,"
                + "detect_size integer default 0,"
                + "mouse_mapping_keys varchar default '[]',"
                + "mouse_intensity_toggle_key varchar default '',"
                + "mouse_intensity_toggle_light integer default 1,"
                + "mouse_intensity varchar default '[]',"
                + "mouse_intensity_key varchar default '[]',"
                + "mouse_intensity_light varchar default '[]',"
                + "mouse_intensity_adjustment varchar default '[]',"

                + "mouse_auto_click integer default 0,"
                + "mouse_auto_click_per_second integer default 5,"
                + "mouse_auto_click_light integer default 0,"
                + "mouse_auto_click_toggle_key varchar default '',"

                + "mouse_mapping_function integer default 0,"
                + "mouse_mapping_function_data integer default 0,"

                + "key_event_code integer default 0,"

                + "sight_auto_slide integer default 0,"

                + "switch_weapon_target integer default 0,"

                + "simulator_alpha integer default -1,"
                + "simulator_posX integer default -1,"
                + "simulator_posY integer default -1,"
                + "simulator_size integer default 0)");
        // Repeats configId, keyName, posX, posY, touch_target and style from keyinfo and adds
        // timing columns. The varchar column id is separate from the integer primary key _id.
        db.execSQL("create table if not exists macroinfo ("
                + "_id integer primary key autoincrement,"
                + "configId integer, "
                + "keyName varchar, "
                + "id varchar, "
                + "posX integer," + "posY integer,"
                + "touch_target varchar default 'mapping',"
                    + "style integer,"
                + "interval_time integer,"
                + "continue_time integer,"
                + "description varchar,"
                + "not_repeatable integer default 0,"
                + "touch_style integer default 0,"
                + "moba_reverse integer default 0,"
                + "moba_radius integer default 63,"
                + "mouse_key_code integer default 0,"
                + "mouse_key_event integer default 0,"
                + "mouse_key_time integer default 0,"
                + "slide_style integer,"
                + "slide_range integer)");
        // macro_style defaults to -1 here. In keyinfo the column of the same name has no default,
        // so an insert that omits it stores null there but -1 here.
        db.execSQL("create table if not exists shadowinfo ("
                + "_id integer primary key autoincrement,"
                + "configId integer, "
                + "keyName varchar, "
                + "id varchar, "
                + "posX integer," + "posY integer,"
                + "touch_target varchar default 'mapping',"
                + "style integer,"
                + "fire_simulator_gpkey integer,"
                + "relock_mouse_touch_type integer default 3,"
                + "relock_mouse_delay integer default 200,"
                + "repush_joystick_touch_type integer default 3,"
                + "repush_joystick_delay integer default 200,"
                + "macro_stopkey varchar,"
                + "macro_style integer default -1,"
                + "macro_togglekey varchar,"
                + "macro_savekey varchar default '',"
                + "description varchar)");
        // Has no column that refers to any other table, so rebuilding it in onUpgrade never
        // depends on the other tables.
        db.execSQL("create table if not exists gameappinfo ("
                + "_id integer primary key autoincrement,"
                + "appName varchar, " + "pkName varchar, "
                + "iconUrl varchar)");
        // customizedName defaults to an empty string, so it reads as null only if a null is
        // written explicitly.
        db.execSQL(
                "create table if not exists device_info "
                        + "(_id integer primary key autoincrement,"
                        + "name varchar," + "address varchar,"
                        + "customizedName varchar default '')");
        // Joins a device_info row, a game name and a config row through the integer columns
        // deviceInfoId and configId. None of them carries a declared constraint.
        db.execSQL(
                "create table if not exists device_config "
                        + "(_id integer primary key autoincrement,"
                        + "deviceInfoId integer,"
                        + "gameName varchar,"
                        + "configId integer)");
    }

    /**
     * 将某一个表的数据复制到另外一个表中，仅复制列名相同的记录
     * @param db 数据库连接
     * @param fromTab 源表
     * @param toTab 目标表
     */
    public static void copyCommonColumns(SQLiteDatabase db, String fromTab, String toTab) {
        // 获取源数据表的列名
        ArrayList<String> alFromCols = getColumnNames(db, fromTab);
        // 获取目标数据表的列名
        ArrayList<String> alToCols = getColumnNames(db, toTab);
        // 相同的字段名列表
        ArrayList<String> alCommonCols = new ArrayList<String>();
        // 生成相同的列名列表
        for (String from : alFromCols) {
            // Matching uses ArrayList.contains, which compares names exactly, including case. A
            // column whose name differs only in case between the two tables is therefore not
            // copied, even though SQLite itself treats those names as the same.
            if (alToCols.contains(from)) {
                // The list keeps the source table's column order. The same list is used on both
                // sides of the insert, so each value lands in the target column of the same name.
                // Example: with source columns _id, a, b, c and target columns _id, b, d, the list
                // is _id, b.
                alCommonCols.add(from);
            }
        }
        // 生成从源表到目标表的列名对应的字符串
        String colName = "";
        // Joins the common names by hand. For the example above, colName becomes "_id,b".
        for (String col : alCommonCols) {
            // The comma is added before every name except the first, so the result has neither a
            // leading nor a trailing separator.
            if (!colName.isEmpty()) {
                colName = colName.concat(",");
            }
            colName = colName + col;
        }
        // 执行 sql
        StringBuilder sb = new StringBuilder();
        // The statement takes the form insert into toTab (cols) select cols from fromTab. It
        // copies every row in a single statement, _id included, so row ids survive the rebuild and
        // references to them from other tables stay valid.
        sb.append("insert into ");
        sb.append(toTab);
        sb.append(" (");
        // The same column text is used twice. If the two tables share no column, it is empty, the
        // statement is not valid SQL, and execSQL throws.
        sb.append(colName);
        sb.append(") select ");
        sb.append(colName);
        sb.append(" from ");
        // Table names are appended as given, with no quoting. They must therefore be plain
        // identifiers, like the fixed names onUpgrade passes in.
        sb.append(fromTab);
        // Nothing checks how many rows were copied. A source table with no rows simply leaves the
        // target empty.
        db.execSQL(sb.toString());
    }

    /**
     * 获取表的所有列名
     * @param db 数据库连接
     * @param tab 表
     * @return 表的所有列名
     */
    public static ArrayList<String> getColumnNames(SQLiteDatabase db, String tab) {
        ArrayList<String> ret = new ArrayList<String>();
        // 查询表的 column
        String query = "PRAGMA table_info(" + tab + ")";
        Cursor cursor = db.rawQuery(query, null);
        // Guards against a null cursor. With a null cursor the method returns an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getColumnIndex is looked up again on every row. The value cannot change between
                // rows of the same cursor, so it only costs a repeated search.
                ret.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            // Closed only after every row has been read, so the list is complete before the cursor
            // is released.
            cursor.close();
        }
        return ret;
    }

    /**
     * 判断表是否存在
     * @param db 数据库连接
     * @param tab 表名称
     * @return 表如果存在，返回真
     */
    public static boolean tableExists(SQLiteDatabase db, String tab) {
        // Counts rows of sqlite_master whose type is table and whose name equals tab. Views,
        // indexes and triggers with that name are not counted.
        StringBuilder sb = new StringBuilder();
        sb.append("select count(*) as c from sqlite_master where type ='table' and name ='");
        sb.append(tab);
        sb.append("'");
        // count(*) always produces exactly one result row, even when no table matches. That row is
        // what moveToNext reads below.
        Cursor cursor = db.rawQuery(sb.toString(), null);
        // Starts at 0 so that a cursor with no row reads as table absent.
        int count = 0;
        if (cursor.moveToNext()) {
            // Column 0 is the count alias c. sqlite_master holds at most one table of a given
            // name, so the value is 0 or 1.
            count = cursor.getInt(0);
            cursor.close();
        }
        // Returns true for any count of one or more. onUpgrade uses this to choose between the
        // rebuild path and plain creation.
        return count > 0;
    }

    /**
     * The helper calls this when the stored version is below 122, passing the stored version as
     * oldVersion and 122 as newVersion. Every table is rebuilt on every upgrade, whatever version
     * it starts from, so a single pass brings any older schema to the current one. The version
     * checks below only gate the extra data fixes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The else branch covers a database that lacks game entirely, for example one created
        // before the table existed. Either way, game exists with the current columns once this
        // block ends.
        if (tableExists(db, "game")) {
            // Renaming first frees the name game for the new schema while keeping the rows
            // available to copy. The rename fails if a table named game_old is already present.
            db.execSQL("alter table game rename to game_old");
            // Must list the same columns and defaults as the game statement in onCreate. A change
            // made in only one of the two makes fresh and upgraded databases differ.
            db.execSQL("create table if not exists game "
                    + "(_id integer primary key autoincrement,"
                    + "gameName varchar, "

                    + "logoPosX integer default -1,"

                    + "weaponDetectorFactor integer default 0,"
                    + "sightFigureDetectorFactor integer default 0,"
                    + "sightSwitcherDetectorFactor integer default 0,"
                    + "weaponDetectorSize integer default -1,"

                    + "cutoutAdjusted integer default 0,"

                    + "phoneInfoId integer default -1,"

                    + "driverMode integer default 0,"
                    + "sightMode integer default 1,"
                    + "sightSwitcherMode integer default 0,"
                    + "reloadMode integer default 0,"
                    + "figureMode integer default 1,"
                    + "multiFingerMode integer default 0,"
                    + "probeSightMode integer default 0,"
                    + "bagMode integer default 1,"
                    + "simpleAccessoryMode integer default 0,"

                    + "weaponConfig varchar,"
                    + "weaponConfigBlob blob default null,"

                    + "gameTime integer default 0,"

                    + "miniInfoPos integer default " + (80 << 16 | 80) + ","

                    + "sightChooserPos integer default -1,"

                    + "fixedWeaponId integer default -1,"

                    + "showCrosshairs integer default 0,"
                    + "crosshairsX integer default 0,"
                    + "crosshairsY integer default 0,"

                    + "simulatorQuickPause integer default -1,"
                    + "simulatorQuickPauseX integer default -1,"
                    + "simulatorQuickPauseY integer default -1,"

                    + "showWeaponShape integer default -1,"

                    + "smartDetect integer default 0,"
                    + "sightOnByLongPress integer default 0,"
                    + "autoWeaponCanAutoClick integer default 0,"
                    + "showMarkers integer default 0,"
                    + "autoResolution integer default 0,"
                    + "autoResolutionLevels varchar default '',"
                    + "mouseClickAni integer default 1,"

                    + "miniInfo integer default 7966,"

                    + "globalSensitivity integer default 0,"
                    + "userSensitivity varchar default '',"

                    + "separateIntensity integer default 0,"

                    + "handMoveFactor integer default -1,"

                    + "markerAdjustFactor integer default -1,"

                    + "autoResetAccessoryStatus integer default 0,"

                    + "stopAssistOnSightOff integer default 0,"

                    + "mouseUpWhenNoMove integer default 1,"
                    + "mouseUpNoMoveTime integer default 500,"

                    + "bagRegionMode2 integer default 0,"
                    + "detectMode2 integer default 0,"
                    + "showLocation varchar)");
            // Copies every row using the columns both schemas share. Columns new in this version
            // take their defaults, and columns no longer in the schema are left behind in
            // game_old.
            copyCommonColumns(db, "game_old", "game");
            // The drop follows the copy, so data in columns that were not copied is lost from this
            // point on.
            db.execSQL("drop table game_old");
            // Runs only when the upgrade crosses from 65 or below to 66 or above. Any other upgrade
            // keeps the miniInfo values copied from game_old.
            if (oldVersion <= 65 && newVersion >= 66) {
                // The new value is taken from stored preferences through GameSettings, not from
                // the game rows just copied.
                GameSettings gs = GameSettings.getInstance();
                // Falls back to 7966 when the preference was never written, the same number as the
                // column default.
                int oldMiniInfo = gs.preferences.getInt("mini_info", 7966);
                boolean oldShowMiniInfo = gs.preferences.getBoolean("show_mini_info", true);
                int newMiniInfo;
                // Example with the fallback 7966: bit 0x200 (512) is already set. Showing
                // therefore keeps 7966, and hiding gives 7966 & ~512 = 7454.
                if(oldShowMiniInfo) {
                    // Only bit 0x200 is set or cleared. Every other bit of the stored preference
                    // passes through unchanged.
                    newMiniInfo = oldMiniInfo | 0x200;
                } else {
                    newMiniInfo = oldMiniInfo & ~0x200;
                }
                // The update has no where clause. Every game row receives the same value,
                // replacing whatever miniInfo was copied from game_old.
                StringBuilder sb = new StringBuilder();
                sb.append("update game set miniInfo=");
                sb.append(newMiniInfo);
                // newMiniInfo is a Java int, so it is written into the SQL as a plain decimal
                // number and needs no quoting.
                db.execSQL(sb.toString());
            }
        }
        else {
            // Same schema as the rebuild above, used when there are no rows to carry over.
            db.execSQL("create table if not exists game "
                    + "(_id integer primary key autoincrement,"
                    + "gameName varchar, "

                    + "logoPosX integer default -1,"

                    + "weaponDetectorFactor integer default 0,"
                    + "sightFigureDetectorFactor integer default 0,"
                    + "sightSwitcherDetectorFactor integer default 0,"
                    + "weaponDetectorSize integer default -1,"

                    + "cutoutAdjusted integer default 0,"

                    + "phoneInfoId integer default -1,"

                    + "driverMode integer default 0,"
                    + "sightMode integer default 1,"
                    + "sightSwitcherMode integer default 0,"
                    + "reloadMode integer default 0,"
                    + "figureMode integer default 1,"
                    + "multiFingerMode integer default 0,"
                    + "probeSightMode integer default 0,"
                    + "bagMode integer default 1,"
                    + "simpleAccessoryMode integer default 0,"

                    + "weaponConfig varchar,"
                    + "weaponConfigBlob blob default null,"

                    + "gameTime integer default 0,"

                    + "miniInfoPos integer default " + (80 << 16 | 80) + ","

                    + "sightChooserPos integer default -1,"

                    + "fixedWeaponId integer default -1,"

                    + "showCrosshairs integer default 0,"
                    + "crosshairsX integer default 0,"
                    + "crosshairsY integer default 0,"

                    + "simulatorQuickPause integer default -1,"
                    + "simulatorQuickPauseX integer default -1,"
                    + "simulatorQuickPauseY integer default -1,"

                    + "showWeaponShape integer default -1,"

                    + "smartDetect integer default 0,"
                    + "sightOnByLongPress integer default 0,"
                    + "autoWeaponCanAutoClick integer default 0,"
                    + "showMarkers integer default 0,"
                    + "autoResolution integer default 0,"
                    + "autoResolutionLevels varchar default '',"
                    + "mouseClickAni integer default 1,"

                    + "miniInfo integer default 7966,"

                    + "globalSensitivity integer default 0,"
                    + "userSensitivity varchar default '',"

                    + "separateIntensity integer default 0,"

                    + "handMoveFactor integer default -1,"

                    + "markerAdjustFactor integer default -1,"

                    + "autoResetAccessoryStatus integer default 0,"

                    + "stopAssistOnSightOff integer default 0,"

                    + "mouseUpWhenNoMove integer default 1,"
                    + "mouseUpNoMoveTime integer default 500,"

                    + "bagRegionMode2 integer default 0,"
                    + "detectMode2 integer default 0,"
                    + "showLocation varchar)");
        }

        // config
        if (tableExists(db, "config")) {
            // Rebuilt before keyinfo, macroinfo and shadowinfo. migrateConfigIds, run for those
            // tables, reads this new config table and needs its rows already copied in.
            db.execSQL("alter table config rename to config_old");
            db.execSQL("create table if not exists config ("
                    + "_id integer primary key autoincrement,"
                    + "deviceName varchar default 'Demo Device', "
                    + "gameName varchar, "
                    + "configName varchar, "
                    + "locked integer default 0, "
                    + "boundAddress varchar default '', "
                    + "icon varchar default '', "
                    + "mouseResolution integer default 0,"
                    + "shortcut integer default 0,"
                    + "activated varchar)");
            // _id is among the shared columns, so config ids stored in keyinfo, macroinfo,
            // shadowinfo and device_config keep pointing at the same rows.
            copyCommonColumns(db, "config_old", "config");
            // Dropped only after the copy has finished. Nothing later in onUpgrade reads
            // config_old.
            db.execSQL("drop table config_old");
        }
        else {
            // Creates an empty config table. Any migrateConfigIds call that follows then finds no
            // match and leaves configId values as copied.
            db.execSQL("create table if not exists config ("
                    + "_id integer primary key autoincrement,"
                    + "deviceName varchar default 'Demo Device', "
                    + "gameName varchar, "
                    + "configName varchar, "
                    + "locked integer default 0, "
                    + "boundAddress varchar default '', "
                    + "icon varchar default '', "
                    + "mouseResolution integer default 0,"
                    + "shortcut integer default 0,"
                    + "activated varchar)");
        }

        // 按键表
        if (tableExists(db, "keyinfo")) {
            // Renamed so the new keyinfo can take the name while the old rows remain readable for
            // both the copy and the config id migration.
            db.execSQL("alter table keyinfo rename to keyinfo_old");
            // Must stay identical to the keyinfo statement in onCreate, column for column and
            // default for default.
            db.execSQL("create table if not exists keyinfo ("
                    + "_id integer primary key autoincrement,"
                    + "configId integer, "
                    + "keyName varchar, "
                    + "posX integer," + "posY integer,"
                    + "touch_target varchar default 'mapping',"
                    + "style integer,"
                    + "description varchar,"
                    + "locked integer default 0,"
                    + "touch_style integer,"
                    + "touch_continue_count integer,"
                    + "touch_firearms integer default 0,"
                    + "touch_ignore_single_key integer default 0,"
                    + "moba_reverse integer default 0,"
                    + "moba_alone integer default 0,"
                    + "moba_radius integer default 63,"
                    + "ev_sensitivity integer default 3,"
                    + "ev_launch_mode integer default 0,"
                    + "lv_alpha integer default 5,"
                    + "lv_launch_mode integer default 0,"
                    + "lv_mouse_factor integer default 3,"
                    + "fps_style integer,"
                    + "fps_shoot_mode integer,"
                    + "fps_shoot_count integer,"
                    + "fps_shoot_count_left integer default 0,"
                    + "fps_shoot_count_right integer default 0,"
                    + "gyroscope_fps_style integer default 0,"
                    + "gyroscope_fps_shoot_mode integer default 1,"
                    + "gyroscope_fps_shoot_count integer default 25,"
                    + "gyroscope_fps_startkey varchar, "
                    + "slide_style integer,"
                    + "slide_range integer,"
                    + "slide_time integer,"
                    + "slide_delay integer default 0,"
                    + "macro_stopkey varchar,"
                    + "macro_style integer,"
                    + "macro_togglekey varchar,"
                    + "macro_savekey varchar default '',"
                    + "joystick_radius integer,"
                    + "joystick_delay_time integer,"
                    + "joystick_radius_percent integer,"
                    + "joystick_stopkey varchar, "

                    + "joystick_switch_percent integer default 133, "

                    + "joystick_switch_mode integer default 0, "
                    + "joystick_navigate_mode integer default 0, "

                    + "joystick_navigate_by_mouse_stopkey varchar, "
                    + "joystick_navigate_by_mouse_lasting integer default 750, "

                    + "joystick_navigate_steps integer default 0, "

                    + "joystick_keep_pressing_mode integer default 0, "

                    + "stuck_up_down integer default 0,"
                    + "stuck_cancel_throw integer default 0,"
                    + "wheel_sensitivity integer default 10,"
                    + "wheel_stopkey varchar, "
                    + "mouse_rect_flag integer default 0,"
                    + "mouse_rect_left integer default 0,"
                    + "mouse_rect_top integer default 0,"
                    + "mouse_rect_right integer default 0,"
                    + "mouse_rect_bottom integer default 0,"
                    + "mouse_radius integer default 60,"
                    + "mouse_lock_unlock integer default 0,"
                    + "mouse_lock_unlock_delay integer default 100,"
                    + "mouse_lock_unlock_call integer default 0,"
                    + "mouse_lock_again integer default 0,"
                    + "mouse_lock_again_delay integer default 200,"
                    + "mouse_lock_again_touch_type integer default 3,"
                    + "mouse_push_joystick_again integer default 0,"
                    + "mouse_push_joystick_again_delay integer default 200,"

                    + "mouse_speed_horizontal_sensitivity integer default 5,"
                    + "mouse_speed_vertical_sensitivity integer default 1,"
                    + "mouse_speed_stopkey varchar, "

                    + "mouse_speed_type integer default 0, "

                    + "mouse_sensitivity integer default 10,"
                    + "mouse_pointer_sensitivity integer default 15,"
                    + "mouse_followed_left integer default 1,"
                    + "mouse_followed_right integer default 1,"
                    + "mouse_followed_stopkey varchar, "
                    + "mouse_targeted_percent integer default 100,"
                    + "mouse_targeted_trigger integer default 0,"
                    + "mouse_targeted_fast integer default 0,"
                    + "mouse_targeted_movable integer default 0,"
                    + "mouse_right_drop integer default 0,"
                    + "mouse_lock_auto_release_delay integer default 0,"
                    + "mouse_stopkey varchar,"

                    + "sight_auto_on integer default 0,"
                    + "detect_size integer default 0,"
                    + "mouse_mapping_keys varchar default '[]',"
                    + "mouse_intensity_toggle_key varchar default '',"
                    + "mouse_intensity_toggle_light integer default 1,"
                    + "mouse_intensity varchar default '[]',"
                    + "mouse_intensity_key varchar default '[]',"
                    + "mouse_intensity_light varchar default '[]',"
                    + "mouse_intensity_adjustment varchar default '[]',"

                    + "mouse_auto_click integer default 0,"
                    + "mouse_auto_click_per_second integer default 5,"
                    + "mouse_auto_click_light integer default 0,"
                    + "mouse_auto_click_toggle_key varchar default '',"

                    + "mouse_mapping_function integer default 0,"
                    + "mouse_mapping_function_data integer default 0,"

                    + "key_event_code integer default 0,"

                    + "sight_auto_slide integer default 0,"

                    + "switch_weapon_target integer default 0,"

                    + "simulator_alpha integer default -1,"
                    + "simulator_posX integer default -1,"
                    + "simulator_posY integer default -1,"
                    + "simulator_size integer default 0)");
            // Copies first, so each new row carries the same _id as its old row. migrateConfigIds
            // depends on that when it matches rows across the two tables.
            copyCommonColumns(db, "keyinfo_old", "keyinfo");
            // Runs only when the upgrade starts at 17 or lower and ends at 18 or higher. Since
            // newVersion is 122, this means any database stored at version 17 or earlier.
            if (oldVersion <= 17 && newVersion >= 18) {
                // Overwrites configId in the new table. It has to come after copyCommonColumns,
                // which would otherwise replace the migrated values with the old ones, and before
                // the drop, which removes the names it reads.
                migrateConfigIds(db, "keyinfo_old", "keyinfo");
            }
            // Dropping keyinfo_old ends the migration for this table. Neither the copy nor the id
            // fix can be repeated after this.
            db.execSQL("drop table keyinfo_old");
        }
        else {
            // Fresh keyinfo for databases that never had the table. There is nothing to copy and
            // no ids to migrate.
            db.execSQL("create table if not exists keyinfo ("
                    + "_id integer primary key autoincrement,"
                    + "configId integer, "
                    + "keyName varchar, "
                    + "posX integer," + "posY integer,"
                    + "touch_target varchar default 'mapping',"
                    + "style integer,"
                    + "description varchar,"
                    + "locked integer default 0,"
                    + "touch_style integer,"
                    + "touch_continue_count integer,"
                    + "touch_firearms integer default 0,"
                    + "touch_ignore_single_key integer default 0,"
                    + "moba_reverse integer default 0,"
                    + "moba_alone integer default 0,"
                    + "moba_radius integer default 63,"
                    + "ev_sensitivity integer default 3,"
                    + "ev_launch_mode integer default 0,"
                    + "lv_alpha integer default 5,"
                    + "lv_launch_mode integer default 0,"
                    + "lv_mouse_factor integer default 3,"
                    + "fps_style integer,"
                    + "fps_shoot_mode integer,"
                    + "fps_shoot_count integer,"
                    + "fps_shoot_count_left integer default 0,"
                    + "fps_shoot_count_right integer default 0,"
                    + "gyroscope_fps_style integer default 0,"
                    + "gyroscope_fps_shoot_mode integer default 1,"
                    + "gyroscope_fps_shoot_count integer default 25,"
                    + "gyroscope_fps_startkey varchar, "
                    + "slide_style integer,"
                    + "slide_range integer,"
                    + "slide_time integer,"
                    + "slide_delay integer default 0,"
                    + "macro_stopkey varchar,"
                    + "macro_style integer,"
                    + "macro_togglekey varchar,"
                    + "macro_savekey varchar default '',"
                    + "joystick_radius integer,"
                    + "joystick_delay_time integer,"
                    + "joystick_radius_percent integer,"
                    + "joystick_stopkey varchar, "

                    + "joystick_switch_percent integer default 133, "

                    + "joystick_switch_mode integer default 0, "
                    + "joystick_navigate_mode integer default 0, "

                    + "joystick_navigate_by_mouse_stopkey varchar, "
                    + "joystick_navigate_by_mouse_lasting integer default 750, "

                    + "joystick_navigate_steps integer default 0, "

                    + "joystick_keep_pressing_mode integer default 0, "

                    + "stuck_up_down integer default 0,"
                    + "stuck_cancel_throw integer default 0,"
                    + "wheel_sensitivity integer default 10,"
                    + "wheel_stopkey varchar, "
                    + "mouse_rect_flag integer default 0,"
                    + "mouse_rect_left integer default 0,"
                    + "mouse_rect_top integer default 0,"
                    + "mouse_rect_right integer default 0,"
                    + "mouse_rect_bottom integer default 0,"
                    + "mouse_radius integer default 60,"
                    + "mouse_lock_unlock integer default 0,"
                    + "mouse_lock_unlock_delay integer default 100,"
                    + "mouse_lock_unlock_call integer default 0,"
                    + "mouse_lock_again integer default 0,"
                    + "mouse_lock_again_delay integer default 200,"
                    + "mouse_lock_again_touch_type integer default 3,"
                    + "mouse_push_joystick_again integer default 0,"
                    + "mouse_push_joystick_again_delay integer default 200,"

                    + "mouse_speed_horizontal_sensitivity integer default 5,"
                    + "mouse_speed_vertical_sensitivity integer default 1,"
                    + "mouse_speed_stopkey varchar, "

                    + "mouse_speed_type integer default 0, "

                    + "mouse_sensitivity integer default 10,"
                    + "mouse_pointer_sensitivity integer default 15,"
                    + "mouse_followed_left integer default 1,"
                    + "mouse_followed_right integer default 1,"
                    + "mouse_followed_stopkey varchar, "
                    + "mouse_targeted_percent integer default 100,"
                    + "mouse_targeted_trigger integer default 0,"
                    + "mouse_targeted_fast integer default 0,"
                    + "mouse_targeted_movable integer default 0,"
                    + "mouse_right_drop integer default 0,"
                    + "mouse_lock_auto_release_delay integer default 0,"
                    + "mouse_stopkey varchar,"

                    + "sight_auto_on integer default 0,"
                    + "detect_size integer default 0,"
                    + "mouse_mapping_keys varchar default '[]',"
                    + "mouse_intensity_toggle_key varchar default '',"
                    + "mouse_intensity_toggle_light integer default 1,"
                    + "mouse_intensity varchar default '[]',"
                    + "mouse_intensity_key varchar default '[]',"
                    + "mouse_intensity_light varchar default '[]',"
                    + "mouse_intensity_adjustment varchar default '[]',"

                    + "mouse_auto_click integer default 0,"
                    + "mouse_auto_click_per_second integer default 5,"
                    + "mouse_auto_click_light integer default 0,"
                    + "mouse_auto_click_toggle_key varchar default '',"

                    + "mouse_mapping_function integer default 0,"
                    + "mouse_mapping_function_data integer default 0,"

                    + "key_event_code integer default 0,"

                    + "sight_auto_slide integer default 0,"

                    + "switch_weapon_target integer default 0,"

                    + "simulator_alpha integer default -1,"
                    + "simulator_posX integer default -1,"
                    + "simulator_posY integer default -1,"
                    + "simulator_size integer default 0)");
        }

        // 宏表
        if (tableExists(db, "macroinfo")) {
            // Same rename, recreate, copy and drop sequence as keyinfo, applied to macroinfo.
            db.execSQL("alter table macroinfo rename to macroinfo_old");
            // Must match the macroinfo statement in onCreate so fresh and upgraded databases
            // agree.
            db.execSQL("create table if not exists macroinfo ("
                    + "_id integer primary key autoincrement,"
                    + "configId integer, "
                    + "keyName varchar, "
                    + "id varchar, "
                    + "posX integer," + "posY integer,"
                    + "touch_target varchar default 'mapping',"
                    + "style integer,"
                    + "interval_time integer,"
                    + "continue_time integer,"
                    + "description varchar,"
                    + "not_repeatable integer default 0,"
                    + "touch_style integer default 0,"
                    + "moba_reverse integer default 0,"
                    + "moba_radius integer default 63,"
                    + "mouse_key_code integer default 0,"
                    + "mouse_key_event integer default 0,"
                    + "mouse_key_time integer default 0,"
                    + "slide_style integer,"
                    + "slide_range integer)");
            // Carries _id across unchanged, which the migrateConfigIds call below uses to find
            // each row's counterpart.
            copyCommonColumns(db, "macroinfo_old", "macroinfo");
            // Same version gate as for keyinfo. Databases stored at version 18 or later keep
            // configId exactly as copied.
            if (oldVersion <= 17 && newVersion >= 18) {
                // Resolves each row's configId from its old gameName and configName through the
                // rebuilt config table.
                migrateConfigIds(db, "macroinfo_old", "macroinfo");
            }
            // Removes macroinfo_old only after both the copy and any id migration have read from
            // it.
            db.execSQL("drop table macroinfo_old");
        }
        else {
            // Creates an empty macroinfo when the stored database has none.
            db.execSQL("create table if not exists macroinfo ("
                    + "_id integer primary key autoincrement,"
                    + "configId integer, "
                    + "keyName varchar, "
                    + "id varchar, "
                    + "posX integer," + "posY integer,"
                    + "touch_target varchar default 'mapping',"
                    + "style integer,"
                    + "interval_time integer,"
                    + "continue_time integer,"
                    + "description varchar,"
                    + "not_repeatable integer default 0,"
                    + "touch_style integer default 0,"
                    + "moba_reverse integer default 0,"
                    + "moba_radius integer default 63,"
                    + "mouse_key_code integer default 0,"
                    + "mouse_key_event integer default 0,"
                    + "mouse_key_time integer default 0,"
                    + "slide_style integer,"
                    + "slide_range integer)");
        }

        // 副表
        if (tableExists(db, "shadowinfo")) {
            // shadowinfo follows the same rebuild sequence, with its own columns and defaults.
            db.execSQL("alter table shadowinfo rename to shadowinfo_old");
            // Column list and defaults must track the shadowinfo statement in onCreate.
            db.execSQL("create table if not exists shadowinfo ("
                    + "_id integer primary key autoincrement,"
                    + "configId integer, "
                    + "keyName varchar, "
                    + "id varchar, "
                    + "posX integer," + "posY integer,"
                    + "touch_target varchar default 'mapping',"
                    + "style integer,"
                    + "fire_simulator_gpkey integer,"
                    + "relock_mouse_touch_type integer default 3,"
                    + "relock_mouse_delay integer default 200,"
                    + "repush_joystick_touch_type integer default 3,"
                    + "repush_joystick_delay integer default 200,"
                    + "macro_stopkey varchar,"
                    + "macro_style integer default -1,"
                    + "macro_togglekey varchar,"
                    + "macro_savekey varchar default '',"
                    + "description varchar)");
            // Copies all shared columns. Columns added since the stored version start at their
            // defaults, for example relock_mouse_delay at 200.
            copyCommonColumns(db, "shadowinfo_old", "shadowinfo");
            // Same gate as the other two tables that carry a configId.
            if (oldVersion <= 17 && newVersion >= 18) {
                // Needs shadowinfo_old to have _id, gameName and configName columns, since
                // migrateConfigIds queries exactly those three.
                migrateConfigIds(db, "shadowinfo_old", "shadowinfo");
            }
            // shadowinfo_old is no longer needed once its rows and ids have been carried over.
            db.execSQL("drop table shadowinfo_old");
        }
        else {
            // Plain creation when shadowinfo was missing.
            db.execSQL("create table if not exists shadowinfo ("
                    + "_id integer primary key autoincrement,"
                    + "configId integer, "
                    + "keyName varchar, "
                    + "id varchar, "
                    + "posX integer," + "posY integer,"
                    + "touch_target varchar default 'mapping',"
                    + "style integer,"
                    + "fire_simulator_gpkey integer,"
                    + "relock_mouse_touch_type integer default 3,"
                    + "relock_mouse_delay integer default 200,"
                    + "repush_joystick_touch_type integer default 3,"
                    + "repush_joystick_delay integer default 200,"
                    + "macro_stopkey varchar,"
                    + "macro_style integer default -1,"
                    + "macro_togglekey varchar,"
                    + "macro_savekey varchar default '',"
                    + "description varchar)");
        }

        // A plain rebuild with no version-specific data fix. Only the shared columns are carried
        // over.
        if (tableExists(db, "gameappinfo")) {
            db.execSQL("alter table gameappinfo rename to gameappinfo_old");
            db.execSQL("create table if not exists gameappinfo ("
                    + "_id integer primary key autoincrement,"
                    + "appName varchar, " + "pkName varchar, "
                    + "iconUrl varchar)");
            // The column names here are taken from the live tables, so a column renamed between
            // versions is not carried and starts as null in the new table.
            copyCommonColumns(db, "gameappinfo_old", "gameappinfo");
            // Drop after copy, as for every other table.
            db.execSQL("drop table gameappinfo_old");
        }
        else {
            // Creates gameappinfo empty when it was absent.
            db.execSQL("create table if not exists gameappinfo ("
                    + "_id integer primary key autoincrement,"
                    + "appName varchar, " + "pkName varchar, "
                    + "iconUrl varchar)");
        }

        // device_info is rebuilt the same way. Its _id values are kept, so deviceInfoId in
        // device_config keeps matching.
        if (tableExists(db, "device_info")) {
            db.execSQL("alter table device_info rename to device_info_old");
            db.execSQL("create table if not exists device_info "
                    + "(_id integer primary key autoincrement,"
                    + "name varchar," + "address varchar,"
                    + "customizedName varchar default '')");
            // customizedName is filled with '' for rows whose old table had no such column.
            copyCommonColumns(db, "device_info_old", "device_info");
            // Dropped once the rows are in the new table.
            db.execSQL("drop table device_info_old");
        }
        else {
            // Empty device_info for databases that lacked it.
            db.execSQL("create table if not exists device_info "
                    + "(_id integer primary key autoincrement,"
                    + "name varchar," + "address varchar,"
                    + "customizedName varchar default '')");
        }

        // device_config is rebuilt last. It holds ids from device_info and config, and both keep
        // their _id values through their own rebuilds.
        if (tableExists(db, "device_config")) {
            db.execSQL("alter table device_config rename to device_config_old");
            db.execSQL("create table if not exists device_config "
                    + "(_id integer primary key autoincrement,"
                    + "deviceInfoId integer,"
                    + "gameName varchar,"
                    + "configId integer)");
            // Copies deviceInfoId, gameName and configId as stored, without remapping them.
            copyCommonColumns(db, "device_config_old", "device_config");
            // Drop after copy, leaving only the current-schema table.
            db.execSQL("drop table device_config_old");
        }
        else {
            // Empty device_config when the stored database had none. This is the final table
            // handled by onUpgrade.
            db.execSQL("create table if not exists device_config "
                    + "(_id integer primary key autoincrement,"
                    + "deviceInfoId integer,"
                    + "gameName varchar,"
                    + "configId integer)");
        }
    }

    /**
     * 将版本 17 的 configId 通过 config 的 game name 和 config name查询
     * 到相关的 configId
     * @param db                数据库连接
     * @param tabOld            旧表
     * @param tabNew            新表
     */
    public static void migrateConfigIds(SQLiteDatabase db, String tabOld, String tabNew) {
        // Reads _id, gameName and configName from every row of tabOld, so tabOld must have all
        // three columns or the query throws. The passing of null for the selection returns all
        // rows.
        Cursor cursor = db.query(tabOld, new String[] { "_id", "gameName", "configName" }, null, null, null, null,
                null, null);
        // A null cursor skips the migration entirely, leaving every configId as copied.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // id is the row's _id in the old table. It equals the row's _id in the new table
                // because copyCommonColumns copied _id across.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));

                String gameName =
                        cursor.getString(cursor.getColumnIndex("gameName"));

                String configName =
                        cursor.getString(cursor.getColumnIndex("configName"));

                // Looks up the config row by both names, passed as bound arguments, so quotes or
                // other special characters in the names need no escaping.
                Cursor cursorConfig =
                        db.query("config", new String[] { "_id" },
                                "gameName = ? AND configName = ?",
                                new String[] { gameName, configName }, null,
                                null, null, null);
                if (cursorConfig != null) {
                    // Only the first result is used. If several config rows share both names,
                    // whichever row the query returns first wins. If none match, the new row keeps
                    // the configId copied from the old table.
                    if (cursorConfig.moveToNext()) {
                        // configId is the _id of the matched row in the rebuilt config table,
                        // which keeps the ids it had before the upgrade.
                        int configId =
                                cursorConfig.getInt(cursorConfig
                                        .getColumnIndex("_id"));
                        // Example: an old row with _id 5 whose names match config row 12 ends up
                        // with configId 12 in the new table at _id 5.
                        ContentValues values = new ContentValues();
                        values.put("configId", configId);
                        // Updates exactly one row, because _id is the primary key of tabNew.
                        db.update(tabNew, values, "_id = ?", new String[] { String.valueOf(id) });
                    }
                    // Each lookup cursor is closed inside the loop, so at most one of them is open
                    // at a time, alongside the outer cursor.
                    cursorConfig.close();
                }
            }
            // The outer cursor is closed after every old row has been processed.
            cursor.close();
        }
    }
}

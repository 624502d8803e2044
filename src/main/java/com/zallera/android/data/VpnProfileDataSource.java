/*
 * Stores VPN profiles as rows of one SQLite table and converts between rows and VpnProfile
 * objects. open must run before any insert, update or query, since it creates the helper and the
 * writable database they use; close releases the helper, and open can then be called again.
 * insertProfile and updateVpnProfile both write through toContentValues, and getAllVpnProfiles
 * turns each row back with toProfile. The two converters must agree on encodings: the VPN type as
 * its identifier, per-app handling as an enum ordinal, and the app set as one space-separated
 * string.
 */
package com.zallera.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The VPN profiles, kept in the app's SQLite database.
 */
public class VpnProfileDataSource {
    private static final String DATABASE_NAME = "zallera.db";
    private static final String TABLE_VPNPROFILE = "vpnprofile";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; the table is
     * created only when the file is new.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String KEY_ID = "_id";
    /**
     * The column is UNIQUE, so inserting a second row with the same UUID fails and insertProfile
     * returns null.
     */
    private static final String KEY_UUID = "_uuid";
    private static final String KEY_NAME = "name";
    private static final String KEY_GATEWAY = "gateway";
    private static final String KEY_VPN_TYPE = "vpn_type";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_MTU = "mtu";
    private static final String KEY_NAT_KEEPALIVE = "nat_keepalive";
    private static final String KEY_FLAGS = "flags";
    private static final String KEY_INCLUDED_SUBNETS = "included_subnets";
    private static final String KEY_DNS_SERVERS = "dns_servers";
    private static final String KEY_SELECTED_APPS = "selected_apps";
    private static final String KEY_SELECTED_APPS_LIST = "selected_apps_list";

    /**
     * toContentValues writes every column here except the autoincrement id, which only toProfile
     * reads. Because name, gateway and vpn_type are NOT NULL, a profile with a null name or
     * gateway cannot be inserted.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_VPNPROFILE + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_UUID + " TEXT UNIQUE," +
            KEY_NAME + " TEXT NOT NULL," +
            KEY_GATEWAY + " TEXT NOT NULL," +
            KEY_VPN_TYPE + " TEXT NOT NULL," +
            KEY_USERNAME + " TEXT," +
            KEY_PASSWORD + " TEXT," +
            KEY_MTU + " INTEGER," +
            KEY_NAT_KEEPALIVE + " INTEGER," +
            KEY_FLAGS + " INTEGER," +
            KEY_INCLUDED_SUBNETS + " TEXT," +
            KEY_DNS_SERVERS + " TEXT," +
            KEY_SELECTED_APPS + " INTEGER," +
            KEY_SELECTED_APPS_LIST + " TEXT);";

    private final Context mContext;
    private DatabaseHelper mDbHelper;
    /**
     * Set by open; insert, update and query all go through it, so they need open to have run
     * first.
     */
    private SQLiteDatabase mDatabase;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Runs only when the database file does not exist yet.
            database.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public VpnProfileDataSource(Context context) {
        mContext = context;
    }

    /**
     * Returns this so construction and opening fit in one expression; a second call while open
     * leaves the existing helper and database in place.
     */
    public VpnProfileDataSource open() {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mContext);
            mDatabase = mDbHelper.getWritableDatabase();
        }
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            // Clearing the helper lets a later open create a new helper and database.
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    /**
     * Stores the profile and gives it its row id; null when the insert fails.
     */
    public VpnProfile insertProfile(VpnProfile profile) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on a NOT NULL or UNIQUE constraint.
        long insertId = mDatabase.insert(TABLE_VPNPROFILE, null, toContentValues(profile));
        if (insertId == -1) {
            return null;
        }
        profile.setId(insertId);
        return profile;
    }

    public boolean updateVpnProfile(VpnProfile profile) {
        // Matches the row by the profile's id, so a profile that was never inserted (id -1)
        // changes no row and gives false; on a match every mapped column, UUID included, is
        // rewritten.
        return mDatabase.update(TABLE_VPNPROFILE, toContentValues(profile), KEY_ID + " = ?",
                new String[]{String.valueOf(profile.getId())}) > 0;
    }

    /**
     * All profiles in the order they were stored.
     */
    public List<VpnProfile> getAllVpnProfiles() {
        List<VpnProfile> profiles = new ArrayList<VpnProfile>();
        // Ordering by the autoincrement id gives insertion order, so index 0 is the oldest
        // profile, the one MainActivity connects with and fills from the check-in.
        Cursor cursor = mDatabase.query(TABLE_VPNPROFILE, null, null, null, null, null, KEY_ID);
        try {
            while (cursor.moveToNext()) {
                profiles.add(toProfile(cursor));
            }
        } finally {
            // The finally block closes the cursor even when toProfile throws on a row.
            cursor.close();
        }
        return profiles;
    }

    private static VpnProfile toProfile(Cursor cursor) {
        VpnProfile profile = new VpnProfile();
        profile.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
        // UUID.fromString throws on a null or malformed value, and the exception leaves
        // getAllVpnProfiles without returning a list.
        profile.setUUID(UUID.fromString(getString(cursor, KEY_UUID)));
        profile.setName(getString(cursor, KEY_NAME));
        profile.setGateway(getString(cursor, KEY_GATEWAY));
        // An identifier that matches no known type comes back as IKEV2_EAP from fromIdentifier.
        profile.setVpnType(VpnType.fromIdentifier(getString(cursor, KEY_VPN_TYPE)));
        profile.setUsername(getString(cursor, KEY_USERNAME));
        profile.setPassword(getString(cursor, KEY_PASSWORD));
        profile.setMTU(getInt(cursor, KEY_MTU));
        profile.setNATKeepAlive(getInt(cursor, KEY_NAT_KEEPALIVE));
        profile.setFlags(getInt(cursor, KEY_FLAGS));
        profile.setIncludedSubnets(getString(cursor, KEY_INCLUDED_SUBNETS));
        profile.setDnsServers(getString(cursor, KEY_DNS_SERVERS));
        Integer handling = getInt(cursor, KEY_SELECTED_APPS);
        // The stored ordinal indexes the enum directly, with NULL read as 0
        // (SELECTED_APPS_DISABLE); for example, a stored 2 gives SELECTED_APPS_ONLY.
        profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.values()[handling == null ? 0 : handling]);
        String apps = getString(cursor, KEY_SELECTED_APPS_LIST);
        TreeSet<String> selected = new TreeSet<String>();
        // A NULL or empty string gives an empty set. Otherwise the string is split on single
        // spaces: "com.a com.b" gives the two names com.a and com.b.
        if (!TextUtils.isEmpty(apps)) {
            selected.addAll(Arrays.asList(apps.split(" ")));
        }
        profile.setSelectedApps(selected);
        return profile;
    }

    private static ContentValues toContentValues(VpnProfile profile) {
        ContentValues values = new ContentValues();
        values.put(KEY_UUID, profile.getUUID().toString());
        values.put(KEY_NAME, profile.getName());
        values.put(KEY_GATEWAY, profile.getGateway());
        values.put(KEY_VPN_TYPE, profile.getVpnType().getIdentifier());
        values.put(KEY_USERNAME, profile.getUsername());
        values.put(KEY_PASSWORD, profile.getPassword());
        values.put(KEY_MTU, profile.getMTU());
        values.put(KEY_NAT_KEEPALIVE, profile.getNATKeepAlive());
        values.put(KEY_FLAGS, profile.getFlags());
        values.put(KEY_INCLUDED_SUBNETS, profile.getIncludedSubnets());
        values.put(KEY_DNS_SERVERS, profile.getDnsServers());
        values.put(KEY_SELECTED_APPS, profile.getSelectedAppsHandling().ordinal());
        // Joins the sorted set with single spaces, the reverse of the split in toProfile; an empty
        // set is stored as an empty string.
        values.put(KEY_SELECTED_APPS_LIST, TextUtils.join(" ", profile.getSelectedAppsSet()));
        return values;
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static Integer getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // The NULL test comes first because Cursor.getInt has no way to report NULL; the boxed
        // null lets the profile field stay unset.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}

package com.calvetix.dataaccess.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonEvent;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteButtonNormalExtraProperty;
import com.calvetix.common.bean2.CustomRemoteComment;
import com.calvetix.common.bean2.CustomRemoteEvent;
import com.calvetix.common.bean2.CustomRemoteExtraProperty;
import com.calvetix.common.bean2.CustomRemoteMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.common.bean2.CustomRemoteUser;
import com.calvetix.common.bean2.CustomRemoteUserExtraProperty;
import com.calvetix.common.bean2.RemoteDeviceDto;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's SQLite database: the saved PCs (remote_device) and the custom remotes with their
 * buttons, button events and messages, plus the tables reachable from them through foreign
 * collections. Obtained through Global.getDataBaseHelper().
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "aio_remotes.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Every table, parents before children.
     */
    private static final Class<?>[] TABLES = {RemoteDeviceDto.class, CustomRemoteUser.class,
            CustomRemoteUserExtraProperty.class, CustomRemote2.class, CustomRemoteExtraProperty.class,
            CustomRemoteComment.class, CustomRemoteEvent.class, CustomRemoteMessage.class,
            CustomRemoteNormalButton2.class, CustomRemoteButtonNormalExtraProperty.class,
            CustomRemoteButtonEvent.class, CustomRemoteButtonMessage.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops every table and creates them again; stored devices and remotes are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<RemoteDeviceDto, String> getRemoteDeviceDao() throws SQLException {
        return getDao(RemoteDeviceDto.class);
    }

    public Dao<CustomRemote2, String> getCustomRemoteDao() throws SQLException {
        return getDao(CustomRemote2.class);
    }

    public Dao<CustomRemoteNormalButton2, Integer> getCustomRemoteNormalButtonDao() throws SQLException {
        return getDao(CustomRemoteNormalButton2.class);
    }

    public Dao<CustomRemoteButtonEvent, Integer> getCustomRemoteButtonEventDao() throws SQLException {
        return getDao(CustomRemoteButtonEvent.class);
    }

    public Dao<CustomRemoteButtonMessage, Integer> getCustomRemoteButtonMessageDao() throws SQLException {
        return getDao(CustomRemoteButtonMessage.class);
    }
}

package com.valtavo.lib.data.local;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.data.pojo.Server;

/** The app's local database: the server list and the connection history. */
@Database(entities = {Server.class, HistoryItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract VpnDao vpnDao();

    public abstract HistoryDao historyDao();
}

package com.valtavo.lib.data.pojo;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/** One connection in the local history: when it was made and to which server. */
@Entity(tableName = "history")
public class HistoryItem {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long time;
    public String ip;
    public String name;

    public HistoryItem() {
    }

    @Ignore
    public HistoryItem(long time, Server server) {
        this.time = time;
        this.ip = server.getIp();
        this.name = server.getName();
    }
}

/*
 * Room reads and writes the history table declared by HistoryItem.
 */
package com.valtavo.lib.data.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.valtavo.lib.data.pojo.HistoryItem;

import io.reactivex.Single;

import java.util.List;

/** The connection history, newest first. */
@Dao
public interface HistoryDao {
    /**
     * time descending puts the most recent connection first.
     */
    @Query("SELECT * FROM history ORDER BY time DESC")
    Single<List<HistoryItem>> getAll();

    /**
     * Rows with id 0 get a generated id, so the same item list can be saved again as new rows.
     */
    @Insert
    void saveAll(List<HistoryItem> items);
}

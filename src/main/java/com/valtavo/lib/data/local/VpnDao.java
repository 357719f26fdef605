package com.valtavo.lib.data.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.valtavo.lib.data.pojo.Server;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * The stored servers, keyed by ip. {@code types} is the comma-separated list of the protocol
 * groups a server was listed for; the lists of a group are ordered by that group's position
 * column (position for OpenVPN, positionSS, positionWG).
 */
@Dao
public interface VpnDao {
    String IN_GROUP = "(',' || types || ',') LIKE ('%,' || :type || ',%')";
    String BY_POSITION = " ORDER BY CASE :type WHEN 'ss' THEN positionSS WHEN 'wg' THEN positionWG ELSE position END";

    @Query("DELETE FROM servers")
    void deleteAll();

    /** The servers of a group, read once. */
    @Query("SELECT * FROM servers WHERE " + IN_GROUP + BY_POSITION)
    Single<List<Server>> getByKey(String type);

    /** The servers of a group, read once. */
    @Query("SELECT * FROM servers WHERE " + IN_GROUP + BY_POSITION)
    Single<List<Server>> getServersByType(String type);

    /** The servers of a group; emits again whenever the table changes. */
    @Query("SELECT * FROM servers WHERE " + IN_GROUP + BY_POSITION)
    Flowable<List<Server>> getServers(String type);

    @Query("SELECT * FROM servers WHERE ip = :ip LIMIT 1")
    Server getServer(String ip);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertServers(List<Server> servers);

    @Query("DELETE FROM servers WHERE ip = :ip")
    void deleteServer(String ip);

    @Query("UPDATE servers SET signal = :signal WHERE ip = :ip")
    void updateSignal(int signal, String ip);

    @Query("UPDATE servers SET ping = :ping WHERE ip = :ip")
    void updatePing(String ip, float ping);

    @Query("UPDATE servers SET position = :position WHERE ip = :ip")
    void updatePosition(int position, String ip);

    @Query("UPDATE servers SET positionSS = :position WHERE ip = :ip")
    void updatePositionSS(int position, String ip);

    @Query("UPDATE servers SET positionWG = :position WHERE ip = :ip")
    void updatePositionWG(int position, String ip);

    @Query("UPDATE servers SET dynamic = :dynamic WHERE ip = :ip")
    void updateDynamic(int dynamic, String ip);

    @Query("UPDATE servers SET types = :types WHERE ip = :ip")
    void updateTypes(String types, String ip);

    /** Touches the rows of a group, so that observers of the group's list read it again. */
    @Query("UPDATE servers SET types = types WHERE " + IN_GROUP)
    void refreshType(String type);
}

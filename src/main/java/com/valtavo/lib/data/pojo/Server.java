/*
 * Room stores one row per server and Gson reads the same fields from the backend. Every private
 * field needs a getter and setter pair so Room can map it.
 */
package com.valtavo.lib.data.pojo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A VPN server: read from the backend (Gson) and kept in the local database (Room), keyed by ip.
 * {@code types} is a comma-separated list of the protocol keys the server was listed for.
 */
@Entity(tableName = "servers")
public class Server {
    /**
     * The empty default keeps the non-null primary key valid before Gson or a setter sets the real
     * ip.
     */
    @PrimaryKey
    @NonNull
    private String ip = "";
    private String name;
    private Status status;
    private int dynamic;
    private int local;
    private float ping;
    private int signal;
    private int position;
    private int positionSS;
    private int positionWG;
    private String types;
    /**
     * A favorite is stored in the same row, so inserting a server with REPLACE also overwrites
     * this flag.
     */
    private boolean favorite;

    /**
     * Room builds rows through this constructor, because the copying one is ignored.
     */
    public Server() {
    }

    /**
     * Copies all twelve fields; a field added to the class has to be copied here as well, or
     * copies lose it.
     */
    @Ignore
    public Server(Server other) {
        this.ip = other.ip;
        this.name = other.name;
        this.status = other.status;
        this.dynamic = other.dynamic;
        this.local = other.local;
        this.ping = other.ping;
        this.signal = other.signal;
        this.position = other.position;
        this.positionSS = other.positionSS;
        this.positionWG = other.positionWG;
        this.types = other.types;
        this.favorite = other.favorite;
    }

    @NonNull
    public String getIp() {
        return ip;
    }

    public void setIp(@NonNull String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getDynamic() {
        return dynamic;
    }

    public void setDynamic(int dynamic) {
        this.dynamic = dynamic;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public float getPing() {
        return ping;
    }

    public void setPing(float ping) {
        this.ping = ping;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPositionSS() {
        return positionSS;
    }

    public void setPositionSS(int positionSS) {
        this.positionSS = positionSS;
    }

    public int getPositionWG() {
        return positionWG;
    }

    public void setPositionWG(int positionWG) {
        this.positionWG = positionWG;
    }

    public String getTypes() {
        return types;
    }

    /**
     * types has to stay comma-separated without spaces, because the group queries match ",<key>,"
     * inside it.
     */
    public void setTypes(String types) {
        this.types = types;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

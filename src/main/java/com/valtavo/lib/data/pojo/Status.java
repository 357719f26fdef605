package com.valtavo.lib.data.pojo;

/** Access level of a server or a user. */
public enum Status {
    FREE,
    PRO
}

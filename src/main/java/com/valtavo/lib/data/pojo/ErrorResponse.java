package com.valtavo.lib.data.pojo;

/** Body of an HTTP error answer from the backend; {@code error} is the backend's error code. */
public class ErrorResponse {
    private int error;

    public int getError() {
        return error;
    }
}

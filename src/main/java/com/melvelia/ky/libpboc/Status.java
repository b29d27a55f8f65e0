/*
 * Wraps an integer status code where 0 (OK) means success, and the no-argument constructor starts
 * at OK.
 */
package com.melvelia.ky.libpboc;

public class Status {
    public static int OK = 0;
    public static int ERROR = 1;
    private int status;

    public int getStatus() {
        return status;
    }

    public boolean hasSuccess() {
        return status == OK;
    }

    public Status(int status) {
        this.status = status;
    }


    public Status() {
        this.status = OK;
    }

    /**
     * Protected, so only subclasses or package classes can change it.
     */
    protected void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Base result carrying OK (0) or ERROR (1). The no-argument constructor starts at OK, hasSuccess
 * compares against OK, and setStatus is protected for subclasses such as EchoInfo.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class Status implements Serializable {
    public static int ERROR = 1;
    public static int OK = 0;
    private int status;

    public Status(int status) {
        this.status = status;
    }
    public Status() {
        status = OK;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasSuccess(){
        return status == OK;
    }

    protected void setStatus(int status) {
        this.status = status;
    }
}

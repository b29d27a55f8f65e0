package com.melvelia.ky.oaf.device;

import java.io.Serializable;

/**
 * 固件升级进度
 */
public class UpdateProgress implements Serializable {
    private double progress;

    public UpdateProgress(double progress) {
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }
}

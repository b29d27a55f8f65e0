/*
 * Callback that receives UpdateProgress values through updateProgress.
 */
package com.melvelia.ky.oaf.device;

public interface IProcess {
    void updateProgress(UpdateProgress progress);
}

/*
 * Experiment settings fixed to experiment type 23, with a timeout defaulting to 60.
 */
package com.solrotra.nmr.consolecomm.params;

public class ShimCalParam extends ExpInfoParam {
    public int timeout = 60;

    public ShimCalParam() {
        super();
        expType = 23;
    }
}

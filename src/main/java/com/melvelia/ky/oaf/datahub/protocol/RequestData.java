package com.melvelia.ky.oaf.datahub.protocol;

/**
 * 一条发给 MPOS 的指令：指令码、参数、超时 (ms)
 */
public class RequestData {
    /**
     * Wait for a command sent without its own timeout.
     */
    public static final int DEFAULT_TIMEOUT_MS = 5000;

    private byte[] instruction;
    private byte[] params;
    private int insovertime;

    public RequestData(byte[] instruction, byte[] params) {
        this(instruction, params, DEFAULT_TIMEOUT_MS);
    }

    public RequestData(byte[] instruction, byte[] params, int insovertime) {
        this.instruction = instruction;
        this.params = params;
        this.insovertime = insovertime;
    }

    public byte[] getInstruction() {
        return instruction;
    }

    public byte[] getParams() {
        return params;
    }

    public int getInsovertime() {
        return insovertime;
    }
}

package com.melvelia.ky.oaf.datahub.protocol;

/**
 * MPOS 对一条指令的返回：指令码、数据、返回码；失败时数据和返回码为空
 */
public class RespondData {
    private byte[] instruction;
    private byte[] params;
    private byte[] respcode;

    public RespondData(byte[] instruction, byte[] params, byte[] respcode) {
        this.instruction = instruction;
        this.params = params;
        this.respcode = respcode;
    }

    public byte[] getInstruction() {
        return instruction;
    }

    public byte[] getParams() {
        return params;
    }

    public byte[] getRespcode() {
        return respcode;
    }
}

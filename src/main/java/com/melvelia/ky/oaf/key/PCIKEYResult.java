package com.melvelia.ky.oaf.key;

import java.io.Serializable;

/**
 * 密钥管理指令的结果
 */
public class PCIKEYResult implements Serializable {

    public enum PCIKEYINSTRUCTION {
        INSTRUCTION_PCIKEYMANAGE_LOADTEK,
        INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE,
        INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY,
        INSTRUCTION_PCIKEYMANAGE_LOADTMK,
        INSTRUCTION_PCIKEYMANAGE_LOADWK,
        INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA
    }

    private byte[] data;
    private PCIKEYINSTRUCTION instruction;

    /**
     * An empty reply is a failure.
     */
    public PCIKEYResult(byte[] data, int len, PCIKEYINSTRUCTION instruction) {
        this.data = new byte[len];
        System.arraycopy(data, 0, this.data, 0, len);
        this.instruction = instruction;
    }

    public byte[] getData() {
        return data;
    }

    public PCIKEYINSTRUCTION getInstruction() {
        return instruction;
    }

    public boolean hasSuccess() {
        return data.length > 0;
    }
}

/*
 * Decodes a successful hardware-information reply laid out at fixed byte offsets into strings.
 * Text fields are decoded as UTF-8 and trimmed, while single status bytes and identifiers become
 * hex strings through a binary-string round trip. A null or failing respond code leaves every
 * field null.
 */
package com.melvelia.ky.oaf.device;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class HWVer implements Serializable {
    private String machineIFN;//设备型号
    private String personalStatus;// 状态位
    private String appVersion;//版本信息
    private String productConfig;
    private String devStatus;
    private String fWVersion;
    private String ksn;
    private String productID;
    private String firmID;
    private String productSN;
    private String hardwareVersion;
    private String bootVersion;

    /**
     * The payload must hold at least 108 bytes, since the last field ends at offset 107; a shorter
     * array makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public HWVer(byte[] var,byte[] respondcode) {
        if (respondcode == null){
            return;
        }
        if (!ParseRespondCode.isRespondSuccess(respondcode)){
            return;
        }
        // Bytes 0 to 15 hold the model name; trim drops surrounding characters up to U+0020, NUL
        // padding included.
        byte[] machinnameByte = new byte[16];
        System.arraycopy(var, 0 , machinnameByte, 0 , 16);
        try {
            machineIFN = new String(machinnameByte,"UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            machineIFN ="";
        }

        // Byte 16 is a single status byte, kept as hex.
        byte[] puLuckyByte = new byte[1];
        System.arraycopy(var, 16 , puLuckyByte, 0 , 1);
        personalStatus =ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(puLuckyByte));

        // Bytes 17 to 32 hold the app version text.
        byte[] appversionByte = new byte[16];
        System.arraycopy(var, 17 , appversionByte, 0 , 16);
        try {
            appVersion = new String(appversionByte,"UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            appVersion = "";
        }

        // Bytes 33 to 40 are config text and bytes 41 and 42 are key status. The hex of the key
        // bytes is appended to the trimmed text, so getPruductConfig returns both in one string.
        byte[] productConfigByte = new byte[8];
        byte[] keyStatusByte = new byte[2];
        System.arraycopy(var, 33 , productConfigByte, 0 , 8);
        try {
            productConfig = new String(productConfigByte,"UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            productConfig = "";
        }

        System.arraycopy(var, 41 , keyStatusByte, 0 , 2);
        productConfig =productConfig + ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(keyStatusByte));

        // Byte 43 is the device status, kept as hex.
        byte[] devStatusByte =new byte[1];
        System.arraycopy(var, 43 , devStatusByte, 0 , 1);
        devStatus =  ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(devStatusByte));

        // Bytes 44 to 59 hold the firmware version text.
        byte[] fwVersionByte = new byte[16];
        System.arraycopy(var, 44 , fwVersionByte, 0 , 16);
        try {
            fWVersion = new String(fwVersionByte,"UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            fWVersion ="";
        }

        // Bytes 60 to 67 form the KSN, kept as hex.
        byte[] ksnByte = new byte[8];
        System.arraycopy(var, 60 , ksnByte, 0 , 8);
        ksn =  ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(ksnByte));

        // Bytes 68 and 69 form the product ID and bytes 70 and 71 the firm ID, each kept as hex.
        byte[] productIDByte = new byte[2];
        System.arraycopy(var, 68 , productIDByte, 0 , 2);
        productID =  ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(productIDByte));

        byte[] firmIDByte = new byte[2];
        System.arraycopy(var, 70 , firmIDByte, 0 , 2);
        firmID = ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(firmIDByte));

        // Bytes 72 to 85 hold 14 bytes of serial-number text.
        byte[] productSNByte = new byte[14];
        System.arraycopy(var, 72 , productSNByte, 0 , 14);
        try {
            productSN =  new String(productSNByte,"UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            productSN ="";
        }


        // Bytes 86 to 91 hold the hardware version text.
        byte[] hardwareversionByte = new byte[6];
        System.arraycopy(var, 86 , hardwareversionByte, 0 , 6);
        try {
            hardwareVersion =  new String(hardwareversionByte,"UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hardwareVersion ="";
        }


        // Bytes 92 to 107 fill bootVersion.
        byte[] resverdByte = new byte[16];
        System.arraycopy(var, 92 , resverdByte, 0 , 16);
        try {
            bootVersion = new String(resverdByte,"UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bootVersion ="";
        }

    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getPersonalStatus() {
        return personalStatus;
    }

    /**
     * Returns the config text with the key-status hex appended.
     */
    public String getPruductConfig() {
        return productConfig;
    }

    public String getDevStatus() {
        return devStatus;
    }

    public String getKsn() {
        return ksn;
    }

    public String getProductID() {
        return productID;
    }

    public String getFirmID() {
        return firmID;
    }

    public String getProductSN() {
        return productSN;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getFWVersion() {
        return fWVersion;
    }

    public String getMachineIFN() {
        return machineIFN;
    }

    public String getBootVersion() {
        return bootVersion;
    }
}

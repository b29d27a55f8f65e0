/*
 * Parses a successful reply into a 6-byte address rendered as hex and an optional name; a failing
 * respond code or fewer than 8 bytes leaves both null.
 */
package com.melvelia.ky.oaf.device;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

public class BleAddressName implements Serializable {
    private String add;
    private String name;

    public BleAddressName(byte[] var,byte[] respondcode) {
        if (!ParseRespondCode.isRespondSuccess(respondcode)){
            return;
        }else if (var.length<8){
            return;
        }else{
            byte[] add_byte = new byte[6];
            System.arraycopy(var, 0 , add_byte, 0 , 6);
            add = ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(add_byte));

            // Bytes 6 and 7 give the name length, decoded by bcdByteArray2Int.
            int name_length = ByteUtils.bcdByteArray2Int(var[6],var[7]);
            if (name_length > 0 ){
                // The length is capped at 20 bytes; the copy from offset 8 still needs var to hold
                // 8 plus that length, so a length of 5 needs 13 bytes.
                if (name_length > 20){
                    name_length = 20;
                }
                byte[] name_byte = new byte[name_length];
                System.arraycopy(var, 8 , name_byte, 0 , name_length);
                name = ByteUtils.asciiByteArray2String1(name_byte);
            }
        }
    }

    public String getAddress() {
        return add;
    }

    public String getName() {
        return name;
    }
}

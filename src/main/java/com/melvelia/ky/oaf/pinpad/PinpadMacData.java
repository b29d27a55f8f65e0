/*
 * Parses a pinpad MAC reply, where byte 0 is the type. Type 5 carries an 8-byte MAC. Other types
 * carry a 4-byte MAC, followed by an 8-byte random when the reply is longer than five bytes. Null
 * or empty input leaves every field unset, with type 0.
 */
package com.melvelia.ky.oaf.pinpad;

import java.io.Serializable;

/**
 * 签名信息
 */
public class PinpadMacData implements Serializable
{
    private byte[] macdata;
    private byte[] macRandom;
    private int type;

    public PinpadMacData(byte[] data)
    {
        if ((data == null) || (data.length == 0))
        {
            return;
        }

        if (data.length < 1)
        {
            return;
        }

        type = data[0];

        if(type == 5)
        {
            macdata = new byte[8];
            System.arraycopy(data, 1, this.macdata, 0, 8);
        }
        else
        {
            macdata = new byte[4];
            System.arraycopy(data, 1, this.macdata, 0, 4);

            // E.g. a 13-byte reply of type 1 takes the MAC from bytes 1-4 and the random from
            // bytes 5-12.
            if(data.length > 5){
                macRandom = new byte[8];
                System.arraycopy(data, 1 + 4, macRandom, 0, 8);
            }else{
                macRandom = new byte[0];
            }
        }
    }

    public byte[] getMacData() {
        return this.macdata;
    }

    public byte[] getmacRandom(){
        return macRandom;
    }

    public int getType(){
        return type;
    }
}

/*
 * Writes bytes to a BLE device through one GATT characteristic. WriteL1 calls setData then write.
 * A refused write is reported by handing L0WriteFail to c.a().e; a successful one posts nothing.
 * The gatt, characteristic and machine type must be set before any write; DatahubInit does this on
 * BLE init. resetMpos, clearKey and clearSN each send a fixed frame on a new thread through the
 * same characteristic, reporting L2WriteDone or L0WriteFail.
 */
package com.melvelia.oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.org.scf4a.EventWrite;

import de.greenrobot.event.c;

public class BluetoothGattWriteL0 implements WriteL0 {

    private BluetoothGatt mBluetoothGatt;

    /**
     * 1 keeps the characteristic's existing write type; any other value switches writes to
     * no-response.
     */
    private int connectedMachine;

    private BluetoothGattCharacteristic mWriteChara;

    public void setWriteChara(BluetoothGattCharacteristic characteristic) {
        mWriteChara = characteristic;
    }


    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        mBluetoothGatt = bluetoothGatt;
    }

    public void setIsD101Connect(int connectedMachine){
        LogUtils.debug("connect to machine is : {}", connectedMachine);
        this.connectedMachine = connectedMachine;
    }

    @TargetApi(18)
    @Override
    public void setData(byte[] data) {
        // Only stores the value on the characteristic; nothing is sent until write.
        mWriteChara.setValue(data);
    }

    @TargetApi(18)
    @Override
    public boolean write() {
        boolean result;

        if(connectedMachine != 1){
            mWriteChara.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }

        // writeCharacteristic returning false means the write was not started; WriteL1 counts each
        // L0WriteFail toward its limit of three tries.
        if(!(result = mBluetoothGatt.writeCharacteristic(mWriteChara))){
            c.a().e(new EventWrite.L0WriteFail());
        }

        return result;
    }


    /**
     * d101 reset Mpos
     */
    @TargetApi(18)
    public void resetMpos(byte[] resetInstruction){
        LogUtils.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(resetInstruction));
        // Only an instruction whose first two bytes match CMD_MANAGE_CLOSEDEVICE triggers a send,
        // and the fixed frame below is sent rather than the instruction itself; the instruction
        // needs at least two bytes.
        if(resetInstruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && resetInstruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]){
            // Runs off the caller's thread, so the outcome is known only through the events posted
            // below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final byte[] data = {0x4c, 0x4b, 0x00, 0x05, 0x2f, (byte) 0xd1, (byte) 0xa0, 0x01, 0x01, 0x03, 0x58};
                        mWriteChara.setValue(data);
                        LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));

                        if(!(mBluetoothGatt.writeCharacteristic(mWriteChara))){
                            c.a().e(new EventWrite.L0WriteFail());
                        }else{
                            // Success here is posted as L2WriteDone of type Data, whereas write
                            // posts nothing on success.
                            c.a().e(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
                        }
                    } catch (Exception e) {
                        // Any exception, such as a characteristic or gatt not yet set, is reported
                        // as L0WriteFail.
                        LogUtils.error("write data fail");
                        c.a().e(new EventWrite.L0WriteFail());
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }


    @TargetApi(18)
    public void clearKey(){
        // Same pattern as resetMpos but with no instruction check and its own fixed frame.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] data = {0x02, 0x00, 0x00, 0x05, (byte) 0xff, 0x05, 0x00, (byte) 0x01, 0x05, (byte) 0xfb, 0x40};
                    mWriteChara.setValue(data);
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));

                    if(!(mBluetoothGatt.writeCharacteristic(mWriteChara))){
                        c.a().e(new EventWrite.L0WriteFail());
                    }else{
                        c.a().e(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
                    }
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    c.a().e(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @TargetApi(18)
    public void clearSN(){
        // Same pattern again, with the frame used for clearing the serial number.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] data = {0x4c, 0x4b, 0x00, 0x04, 0x2f, 0x1d, (byte) 0xff, 0x00, 0x03, (byte) 0xca};
                    mWriteChara.setValue(data);
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));

                    if(!(mBluetoothGatt.writeCharacteristic(mWriteChara))){
                        c.a().e(new EventWrite.L0WriteFail());
                    }else{
                        c.a().e(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
                    }
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    c.a().e(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

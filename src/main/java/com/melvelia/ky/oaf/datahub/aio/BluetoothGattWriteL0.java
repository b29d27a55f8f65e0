/*
 * Bottom write layer for BLE: stages bytes on a GATT characteristic and writes them through
 * BluetoothGatt. setBluetoothGatt, setWriteChara and setIsD101Connect must run before setData and
 * write; DatahubInit calls them on each BLE init. write() reports a refused write by posting
 * L0WriteFail, which WriteL1 counts toward its retries; success is only returned, not posted. The
 * three management commands each send one fixed frame from a new thread and post L0WriteFail or
 * L2WriteDone(Data) directly, without going through WriteL1 or WriteL2.
 */
package com.melvelia.ky.oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.common.LogUtils;
import com.melvelia.ky.oaf.datahub.protocol.PackageUtils;
import com.melvelia.ky.org.scf4a.EventWrite;

import de.greenrobot.event.EventBus;

public class BluetoothGattWriteL0 implements WriteL0 {
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mWriteChara;
    /**
     * Machine type from the BLE init event: 1 keeps the characteristic's current write type, and
     * any other value switches it to no-response.
     */
    private int connectedMachine;

    public void setWriteChara( BluetoothGattCharacteristic mWriteChara ) {
        this.mWriteChara = mWriteChara;
    }

    public void setBluetoothGatt(BluetoothGatt mgatt) {
        mBluetoothGatt = mgatt;
    }

    public void setIsD101Connect( int value ) {
        LogUtils.debug("connect to machine is : {}", value);
        this.connectedMachine = value;
    }

    @Override
    @TargetApi(18)
    public void setData(byte[] data) {
        // Only stages the value on the characteristic; nothing is sent until write().
        mWriteChara.setValue( data );
    }

    @Override
    @TargetApi(18)
    public boolean write() {
        if (1!=connectedMachine) mWriteChara.setWriteType( mWriteChara.WRITE_TYPE_NO_RESPONSE );
        // writeCharacteristic returns false when the Android stack does not accept the request,
        // for example while another GATT operation is outstanding.
        boolean b = mBluetoothGatt.writeCharacteristic( mWriteChara );
        // The failure event drives WriteL1's retry count; the boolean is returned to the caller as
        // well.
        if (!b) EventBus.getDefault().post(new EventWrite.L0WriteFail());
        return b;
    }

    @TargetApi(18)
    public void resetMpos(byte[] bytes) {
        LogUtils.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace( bytes ));
        // Acts only when the first two bytes match CMD_MANAGE_CLOSEDEVICE; any other instruction
        // is ignored. bytes needs at least two elements.
        if ( bytes[0]==PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && bytes[1]==PackageUtils.CMD_MANAGE_CLOSEDEVICE[1] ) {
            // Runs on a new thread, so the caller returns at once and learns the outcome only
            // through the posted event.
            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fixed 11-byte frame sent as one GATT write, not split into packets by
                        // WriteL2.
                        byte[]  d = {'L', 'K', 0x00, 0x05, '/', (byte)0xd1, (byte)0xa0, 0x01, 0x01, 0x03, 0x58};
                        mWriteChara.setValue( d );
                        LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace( d ));
                        boolean b = mBluetoothGatt.writeCharacteristic( mWriteChara );
                        if (!b)
                            EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        else
                            EventBus.getDefault().post(new EventWrite.L2WriteDone( EventWrite.TYPE.Data ));
                    } catch (Exception e) {
                        // Catching Exception also covers a null gatt or characteristic when the
                        // setters have not run yet.
                        LogUtils.error("write data fail" );
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @TargetApi(18)
    public void clearKey() {
        // Unlike resetMpos, this sends without checking any input.
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    byte[]  d = {0x02, 0x00, 0x00, 0x05, (byte)0xFF, 0x05, 0x00, 0x01, 0x05, (byte)0xFB, 0x40};
                    mWriteChara.setValue( d );
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace( d ));
                    boolean b = mBluetoothGatt.writeCharacteristic( mWriteChara );
                    if (!b)
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    else
                        EventBus.getDefault().post(new EventWrite.L2WriteDone( EventWrite.TYPE.Data ));
                } catch (Exception e) {
                    LogUtils.error("write data fail" );
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @TargetApi(18)
    public void clearSN() {
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    // Fixed 10-byte frame, sent and reported the same way as the other two
                    // commands.
                    byte[]  d = {'L', 'K', 0x00, 0x04, '/', 0x1d, (byte)0xff, 0x00, 0x03, (byte)0xca};
                    mWriteChara.setValue( d );
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace( d ));
                    boolean b = mBluetoothGatt.writeCharacteristic( mWriteChara );
                    if (!b)
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    else
                        EventBus.getDefault().post(new EventWrite.L2WriteDone( EventWrite.TYPE.Data ));
                } catch (Exception e) {
                    LogUtils.error("write data fail" );
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

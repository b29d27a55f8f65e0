package com.melvelia.ky.org.scf4a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvelia.ky.common.LogUtils;
import com.melvelia.ky.oaf.datahub.DatahubInit;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 蓝牙连接层：搜索 (经典蓝牙发现)，SPP 连接，把读到的数据作为 EventRead.L0ReadDone 发布。
 * SPP 连上后发布 SPPInitOutStream (DatahubInit 以此建立写链路) 和 BTConnected。
 */
public class ConnSession {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static ConnSession ourInstance = new ConnSession();

    private Context context;
    private BluetoothSocket socket;
    private volatile boolean connected;
    private boolean receiverRegistered;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) EventBus.getDefault().post(new Event.DeviceFound(device));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                EventBus.getDefault().post(new Event.ScannerStopped());
            }
        }
    };

    private ConnSession() {
        EventBus.getDefault().register(this);
    }

    public static ConnSession getInstance() {
        return ourInstance;
    }

    /**
     * The application context is needed for the scan broadcasts.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isConnected() {
        return connected;
    }

    public void onEventMainThread(Event.StartScanner start) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || context == null) {
            EventBus.getDefault().post(new Event.ScannerStopped());
            return;
        }
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(scanReceiver, filter);
            receiverRegistered = true;
        }
        if (!adapter.startDiscovery()) {
            EventBus.getDefault().post(new Event.ScannerStopped());
        }
    }

    public void onEventMainThread(Event.StopScanner stop) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) adapter.cancelDiscovery();
        if (receiverRegistered) {
            context.unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }
        EventBus.getDefault().post(new Event.ScannerStopped());
    }

    /**
     * Connects on its own thread. Only SPP is served here: the link a BLE request names has no
     * known service to write to, so a BLE request fails.
     */
    public void onEventBackgroundThread(final Event.Connect connect) {
        if (connect.getType() != Event.ConnectType.SPP) {
            LogUtils.error("connect type {} not supported", connect.getType());
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.ConnectFailed));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectSpp(connect.getAddress());
            }
        }, "spp-connect").start();
    }

    public void onEventBackgroundThread(Event.DisConnect disConnect) {
        close(true);
    }

    private synchronized void connectSpp(String address) {
        if (connected) close(false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter == null) throw new IOException("no bluetooth");
            adapter.cancelDiscovery();
            BluetoothDevice device = adapter.getRemoteDevice(address);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            OutputStream out = socket.getOutputStream();
            final InputStream in = socket.getInputStream();
            connected = true;
            // DatahubInit registers itself when its class loads
            DatahubInit.getInstance();
            EventBus.getDefault().post(new Event.SPPInitOutStream(out));
            EventBus.getDefault().post(new Event.BTConnected(device.getName(), address));
            final BluetoothSocket mine = socket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop(mine, in);
                }
            }, "spp-read").start();
        } catch (IOException e) {
            LogUtils.error("spp connect fail", e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            socket = null;
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.ConnectFailed));
        }
    }

    private void readLoop(BluetoothSocket mine, InputStream in) {
        byte[] buf = new byte[1024];
        while (connected && socket == mine) {
            int n;
            try {
                n = in.read(buf);
            } catch (IOException e) {
                break;
            }
            if (n < 0) break;
            if (n > 0) EventBus.getDefault().post(new EventRead.L0ReadDone(Arrays.copyOf(buf, n)));
        }
        if (socket == mine) close(true);
    }

    private synchronized void close(boolean notify) {
        boolean was = connected;
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtils.error("spp close fail", e);
            }
            socket = null;
        }
        if (was && notify) {
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
        }
    }
}

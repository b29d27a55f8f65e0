package stubs.device;

import com.melvelia.ky.oaf.datahub.protocol.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in: the DaQu M2 Bluetooth card reader at the SPP link. It reads the 'LK' request frames
 * the app writes, answers each with an ACK ('o', status "00") and a data frame ('O', same command
 * and frame number, respond code "00" and the reply) computed from its state: the card held
 * against it (swiped, inserted or tapped TestCard), SN, the QR code on its screen. The
 * app's own ACKs are recorded. Frames with a bad LRC get no answer.
 * <p>
 * For the frame rules a test may set {@link #fault}: the next request is answered with a data frame
 * whose LRC is wrong, with ACK and data in one write, or not at all.
 */
public class M2Reader {
    public enum Fault { NONE, BAD_LRC, GLUE_ACK, SILENT }

    public static final int CARD_NONE = 0x80;
    public static final int CARD_SWIPE = 0x01;
    public static final int CARD_INSERT = 0x02;
    public static final int CARD_TAP = 0x04;

    private static final byte[] OK = PackageUtils.ERROR_SUCCESS;
    private static final byte[] UNKNOWN = {0x45, 0x31};

    private final InputStream fromApp;
    private final OutputStream toApp;
    private Thread thread;
    private volatile boolean running;

    public volatile TestCard card;
    /** the chip of the inserted card, for APDUs sent through the reader */
    public volatile PbocCard chip;
    public volatile int cardMode = CARD_NONE;
    public volatile Fault fault = Fault.NONE;
    public volatile String sn = "DQM2000000001";
    /** what the screen shows: the QR text and content, or null when at home */
    public volatile String qrText;
    public volatile String qrUrl;
    /** the work keys last loaded (PIN, MAC, track), as hex */
    public final List<String> workKeys = Collections.synchronizedList(new ArrayList<String>());
    /** the PIN typed on the keypad */
    public volatile String pin = "123456";

    /** each request as "CMD" hex, in order */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** each ACK the app sent, as the 2 status bytes in hex */
    public final List<String> appAcks = Collections.synchronizedList(new ArrayList<String>());

    public M2Reader(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    public void start() {
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "m2-reader");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        try {
            toApp.close();
        } catch (IOException ignored) {
        }
        if (thread != null) thread.interrupt();
    }

    private void serve() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (running) {
            int n;
            try {
                n = fromApp.read(buf);
            } catch (IOException e) {
                // a pipe whose writing thread has ended reports "Pipe broken" until the next write
                if (!running) return;
                continue;
            }
            if (n < 0) return;
            pending.write(buf, 0, n);
            byte[] all = pending.toByteArray();
            int used = 0;
            while (all.length - used >= 10) {
                if (all[used] != 0x4c || all[used + 1] != 0x4b) {
                    used++;
                    continue;
                }
                int len = ((all[used + 2] & 0xff) << 8) | (all[used + 3] & 0xff);
                if (all.length - used < len + 6) break;
                handle(Arrays.copyOfRange(all, used, used + len + 6));
                used += len + 6;
            }
            pending.reset();
            pending.write(all, used, all.length - used);
        }
    }

    private void handle(byte[] frame) {
        int len = frame.length - 6;
        if (PackageUtils.lrc(frame, 2, len + 5) != frame[len + 5]) return;
        byte type = frame[4];
        byte[] cmd = {frame[5], frame[6]};
        byte pid = frame[7];
        if (type == PackageUtils.TYPE_ACK) {
            appAcks.add(Tlv.hex(new byte[]{frame[8], frame[9]}));
            return;
        }
        if (type != PackageUtils.TYPE_REQUEST) return;
        byte[] params = Arrays.copyOfRange(frame, 8, len + 4);
        requests.add(Tlv.hex(cmd));
        Fault f = fault;
        fault = Fault.NONE;
        if (f == Fault.SILENT) {
            fault = Fault.SILENT;
            return;
        }
        byte[][] reply = answer(cmd, params);
        byte[] ack = PackageUtils.frame(new byte[]{PackageUtils.TYPE_ACK, cmd[0], cmd[1], pid, OK[0], OK[1]});
        byte[] body = new byte[6 + reply[1].length];
        body[0] = PackageUtils.TYPE_DATA;
        body[1] = cmd[0];
        body[2] = cmd[1];
        body[3] = pid;
        body[4] = reply[0][0];
        body[5] = reply[0][1];
        System.arraycopy(reply[1], 0, body, 6, reply[1].length);
        byte[] data = PackageUtils.frame(body);
        if (f == Fault.BAD_LRC) data[data.length - 1] ^= 0x5a;
        try {
            if (f == Fault.GLUE_ACK) {
                byte[] both = Arrays.copyOf(ack, ack.length + data.length);
                System.arraycopy(data, 0, both, ack.length, data.length);
                toApp.write(both);
            } else {
                toApp.write(ack);
                toApp.flush();
                Thread.sleep(20);
                toApp.write(data);
            }
            toApp.flush();
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }

    /** {respond code, data} for one request */
    private byte[][] answer(byte[] cmd, byte[] params) {
        TestCard c = card;
        if (is(cmd, PackageUtils.CMD_MAGTRACK_OPEN)) {
            return reply(new byte[]{(byte) (c == null ? CARD_NONE : cardMode)});
        }
        if (is(cmd, PackageUtils.CMD_MAGTRACK_READ) && c != null && cardMode == CARD_SWIPE) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (String t : new String[]{c.track1(), c.track2(), c.track3()}) {
                out.write(t.length());
                out.write(t.getBytes(), 0, t.length());
            }
            return reply(out.toByteArray());
        }
        if (is(cmd, PackageUtils.CMD_PBOC_OPTION_START) && c != null
                && (cardMode == CARD_INSERT || cardMode == CARD_TAP)) {
            return reply(pboc(c, params));
        }
        if (is(cmd, PackageUtils.CMD_ICCARD_SEND_APDU) && chip != null && cardMode == CARD_INSERT) {
            // mode, BCD length, APDU body, then BCD length and the 2 head bytes (CLA INS)
            int bl = bcd(params[1], params[2]);
            int hl = bcd(params[3 + bl], params[4 + bl]);
            byte[] apdu = new byte[hl + bl];
            System.arraycopy(params, 5 + bl, apdu, 0, hl);
            System.arraycopy(params, 3, apdu, hl, bl);
            return reply(chip.transceive(apdu));
        }
        if (is(cmd, PackageUtils.CMD_CARD_IC_TRACK) && c != null && cardMode == CARD_INSERT) {
            byte[] t2 = Tlv.hex(c.track2EquivalentHex());
            byte[] out = new byte[2 + t2.length];
            out[0] = (byte) (((t2.length / 100) / 10) << 4 | (t2.length / 100) % 10);
            out[1] = (byte) (((t2.length % 100) / 10) << 4 | (t2.length % 100) % 10);
            System.arraycopy(t2, 0, out, 2, t2.length);
            return reply(out);
        }
        if (is(cmd, PackageUtils.CMD_MANAGE_QRCODE)) {
            Charset gbk = Charset.forName("GBK");
            int k = 1;
            int tl = bcd(params[k], params[k + 1]);
            k += 2;
            String text = new String(params, k, tl, gbk);
            k += tl;
            int ul = bcd(params[k], params[k + 1]);
            k += 2;
            qrUrl = new String(params, k, ul);
            qrText = text;
            return reply(new byte[0]);
        }
        if (is(cmd, PackageUtils.CMD_MANAGE_MPOSHOME)) {
            qrText = null;
            qrUrl = null;
            return reply(new byte[0]);
        }
        if (is(cmd, PackageUtils.CMD_DEVICE_INFO)) {
            return reply(deviceInfo());
        }
        if (is(cmd, PackageUtils.CMD_PIN_BLOCK) && c != null) {
            byte[] block = pinBlock(pin, c.pan);
            byte[] out = new byte[2 + block.length];
            out[0] = 0;
            out[1] = (byte) block.length;
            System.arraycopy(block, 0, out, 2, block.length);
            return reply(out);
        }
        if (is(cmd, PackageUtils.CMD_PCIKEYMANAGE_LOADWK)) {
            // each key: length and bytes; the answer is a 4-byte check value per key (XOR fold)
            workKeys.clear();
            ByteArrayOutputStream kcv = new ByteArrayOutputStream();
            int k = 0;
            while (k < params.length) {
                int l = params[k++] & 0xff;
                byte[] key = Arrays.copyOfRange(params, k, Math.min(params.length, k + l));
                k += l;
                workKeys.add(Tlv.hex(key));
                byte[] cv = new byte[4];
                for (int i = 0; i < key.length; i++) cv[i % 4] ^= key[i];
                kcv.write(cv, 0, 4);
            }
            return reply(kcv.toByteArray());
        }
        if (is(cmd, PackageUtils.CMD_MAGTRACK_CLOSE)) {
            return reply(new byte[0]);
        }
        return new byte[][]{UNKNOWN, new byte[0]};
    }

    /** the card's data for a PBOC start: TLV with PAN, track 2, expiry, sequence and field 55 */
    private static byte[] pboc(TestCard c, byte[] params) {
        byte[] tlv = Arrays.copyOfRange(params, 6, params.length);
        int atc = c.nextAtc();
        byte[] atcBytes = {(byte) (atc >> 8), (byte) atc};
        byte[] signed = Arrays.copyOf(tlv, tlv.length + 2);
        System.arraycopy(atcBytes, 0, signed, tlv.length, 2);
        Tlv ic = new Tlv().put(0x9F26, TestCard.cryptogram(signed)).put(0x9F27, "80")
                .put(0x9F10, "07010103A00000010A010000000000").put(0x9F36, atcBytes).put(0x82, "7C00")
                .put(0x9F1A, "0156").put(0x5F2A, "0156");
        byte[] icBytes = Arrays.copyOf(ic.bytes(), ic.bytes().length + tlv.length);
        System.arraycopy(tlv, 0, icBytes, ic.bytes().length, tlv.length);
        return new Tlv().put(0x5A, c.panHex()).put(0x57, c.track2EquivalentHex()).put(0x5F24, c.expiry + "31")
                .put(0x5F34, String.format("%02d", c.sequence)).put(0x55, icBytes).bytes();
    }

    /** ISO 9564 format 0 PIN block, in the clear: the stand-in holds no PIN key */
    private static byte[] pinBlock(String pin, String pan) {
        byte[] p = Tlv.hex(String.format("%02d", pin.length()) + (pin + "FFFFFFFFFFFFFF").substring(0, 14));
        String digits = pan.substring(pan.length() - 13, pan.length() - 1);
        byte[] a = Tlv.hex("0000" + digits);
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) out[i] = (byte) (p[i] ^ a[i]);
        return out;
    }

    /** 108 bytes: model, status, versions, KSN, IDs, SN, hardware and boot version */
    private byte[] deviceInfo() {
        byte[] d = new byte[108];
        put(d, 0, 16, "DQ-M2");
        put(d, 17, 16, "APP-1.2.0");
        put(d, 33, 8, "M2CFG");
        put(d, 44, 16, "FW-2.0.1");
        byte[] ksn = Tlv.hex("FFFF9876543210E0");
        System.arraycopy(ksn, 0, d, 60, 8);
        d[68] = 0x00;
        d[69] = 0x02;
        d[70] = 0x00;
        d[71] = 0x07;
        put(d, 72, 14, sn);
        put(d, 86, 6, "HW-1.0");
        put(d, 92, 16, "BOOT-0.9");
        return d;
    }

    private static void put(byte[] d, int off, int max, String s) {
        byte[] b = s.getBytes();
        System.arraycopy(b, 0, d, off, Math.min(max, b.length));
    }

    private static byte[][] reply(byte[] data) {
        return new byte[][]{OK, data};
    }

    private static boolean is(byte[] a, byte[] b) {
        return a[0] == b[0] && a[1] == b[1];
    }

    private static int bcd(byte hi, byte lo) {
        return (((hi >> 4) & 0xf) * 10 + (hi & 0xf)) * 100 + ((lo >> 4) & 0xf) * 10 + (lo & 0xf);
    }
}

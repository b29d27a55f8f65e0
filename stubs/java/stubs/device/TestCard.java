package stubs.device;

/**
 * Stand-in: a test bank card, shared by the reader stand-in (M2Reader) and the NFC card stand-in
 * (PbocCard). It holds the card's data and its transaction counter (ATC).
 */
public class TestCard {
    public final String pan;
    /** YYMM */
    public final String expiry;
    public final String serviceCode;
    public final int sequence;
    public final String holder;
    private int atc;

    public TestCard(String pan, String expiry, String serviceCode, int sequence, String holder) {
        this.pan = pan;
        this.expiry = expiry;
        this.serviceCode = serviceCode;
        this.sequence = sequence;
        this.holder = holder;
    }

    /** A UnionPay debit card. */
    public static TestCard unionPay() {
        return new TestCard("6222021234567890123", "2912", "220", 1, "ZHANG/SAN");
    }

    public String track1() {
        return "B" + pan + "^" + holder + "^" + expiry + serviceCode + "0000000000";
    }

    public String track2() {
        return pan + "=" + expiry + serviceCode + "0000000000";
    }

    public String track3() {
        return "99" + pan + "=1561560000000000000003000000214" + expiry + "0=000000000000=000000000000=0000000000";
    }

    /** track 2 equivalent data (tag 57) as hex: D as separator, padded with F */
    public String track2EquivalentHex() {
        String t = pan + "D" + expiry + serviceCode + "00000000000";
        return t.length() % 2 == 0 ? t : t + "F";
    }

    /** PAN (tag 5A) as hex, padded with F */
    public String panHex() {
        return pan.length() % 2 == 0 ? pan : pan + "F";
    }

    public synchronized int nextAtc() {
        return ++atc;
    }

    public synchronized int atc() {
        return atc;
    }

    /** a plain application cryptogram over the transaction data: no card key exists here */
    public static byte[] cryptogram(byte[] data) {
        byte[] out = new byte[8];
        for (int i = 0; i < data.length; i++) {
            out[i % 8] = (byte) ((out[i % 8] * 31 + data[i]) ^ (i * 7));
        }
        return out;
    }
}

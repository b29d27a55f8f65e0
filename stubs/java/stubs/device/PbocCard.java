package stubs.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in: a contactless PBOC (UnionPay QuickPass) card behind IsoDep.transceive. It answers
 * SELECT PPSE, SELECT AID (with a PDOL), GET PROCESSING OPTIONS (qPBOC: cryptogram over the
 * PDOL data, ATC counted up) and READ RECORD (SFI 1 record 1: track 2 equivalent, PAN, expiry,
 * sequence number) from a TestCard; anything else gets 6D00.
 */
public class PbocCard {
    private static final String AID = "A000000333010101";
    /** 9F66 TTQ, 9F02 amount, 9F03, 9F1A, 95, 5F2A, 9A, 9C, 9F37 */
    private static final String PDOL = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";
    private static final int PDOL_DATA_LEN = 4 + 6 + 6 + 2 + 5 + 2 + 3 + 1 + 4;

    private final TestCard card;
    private boolean selected;
    /** every APDU received, as hex */
    public final List<String> apdus = Collections.synchronizedList(new ArrayList<String>());

    public PbocCard(TestCard card) {
        this.card = card;
    }

    public byte[] transceive(byte[] apdu) {
        apdus.add(Tlv.hex(apdu));
        if (apdu.length < 4) return sw(0x6700);
        int cla = apdu[0] & 0xff, ins = apdu[1] & 0xff, p1 = apdu[2] & 0xff, p2 = apdu[3] & 0xff;
        if (cla == 0x00 && ins == 0xA4 && p1 == 0x04 && apdu.length >= 5) {
            byte[] name = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xff));
            if ("2PAY.SYS.DDF01".equals(new String(name))) {
                Tlv app = new Tlv().put(0x4F, AID).put(0x50, "556E696F6E506179").put(0x87, "01");
                return ok(new Tlv().put(0x6F, new Tlv().put(0x84, name)
                        .put(0xA5, new Tlv().put(0xBF0C, new Tlv().put(0x61, app)))).bytes());
            }
            if (AID.equals(Tlv.hex(name))) {
                selected = true;
                return ok(new Tlv().put(0x6F, new Tlv().put(0x84, name)
                        .put(0xA5, new Tlv().put(0x50, "556E696F6E506179").put(0x9F38, PDOL))).bytes());
            }
            return sw(0x6A82);
        }
        if (cla == 0x80 && ins == 0xA8 && selected) {
            if (apdu.length < 7 + PDOL_DATA_LEN || (apdu[5] & 0xff) != 0x83) return sw(0x6700);
            byte[] pdolData = Arrays.copyOfRange(apdu, 7, 7 + PDOL_DATA_LEN);
            int atc = card.nextAtc();
            byte[] atcBytes = {(byte) (atc >> 8), (byte) atc};
            byte[] signed = new byte[pdolData.length + 2];
            System.arraycopy(pdolData, 0, signed, 0, pdolData.length);
            System.arraycopy(atcBytes, 0, signed, pdolData.length, 2);
            Tlv gpo = new Tlv().put(0x82, "7C00").put(0x94, "08010100").put(0x9F36, atcBytes)
                    .put(0x9F26, TestCard.cryptogram(signed)).put(0x9F27, "80")
                    .put(0x9F10, "07010103A00000010A010000000000");
            return ok(new Tlv().put(0x77, gpo).bytes());
        }
        if (cla == 0x00 && ins == 0xB2 && selected) {
            if (p1 == 1 && p2 == ((1 << 3) | 4)) {
                String seq = String.format("%02d", card.sequence);
                Tlv rec = new Tlv().put(0x57, card.track2EquivalentHex()).put(0x5A, card.panHex())
                        .put(0x5F24, card.expiry + "31").put(0x5F34, seq);
                return ok(new Tlv().put(0x70, rec).bytes());
            }
            return sw(0x6A83);
        }
        return sw(0x6D00);
    }

    private static byte[] ok(byte[] data) {
        byte[] out = Arrays.copyOf(data, data.length + 2);
        out[data.length] = (byte) 0x90;
        out[data.length + 1] = 0x00;
        return out;
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}

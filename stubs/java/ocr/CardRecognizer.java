/*
 * Stand-in for the ID-card OCR SDK's recognizer (package ocr). There is no OCR engine: the card
 * "in front of the camera" is set with presentCard(...) (by tests or the start runner, as a device
 * stand-in); recognize(...) then reads it from any non-empty picture. With no card it answers
 * result code 0 (not recognised).
 */
package ocr;

import android.content.Context;

public class CardRecognizer {

    private static volatile CardRecognitionResult presented;
    private boolean released;

    public CardRecognizer() {
    }

    /** Puts an ID card in front of the camera (null takes it away). */
    public static void presentCard(String name, String idNumber, String validPeriod) {
        presented = idNumber == null ? null : new CardRecognitionResult(1, name, idNumber, validPeriod);
    }

    public CardRecognitionResult recognize(Context context, byte[] jpeg, Object options, Object extra) {
        CardRecognitionResult card = presented;
        if (released || jpeg == null || jpeg.length == 0 || card == null) {
            return new CardRecognitionResult(0, null, null, null);
        }
        return card;
    }

    /** Releases the engine. */
    @Override
    public void finalize() {
        released = true;
    }
}

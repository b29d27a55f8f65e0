/*
 * Stand-in for the ID-card OCR SDK's result (package ocr): result code 1 = recognised.
 */
package ocr;

public class CardRecognitionResult {

    private final int resultCode;
    private final String name;
    private final String idNumber;
    private final String validPeriod;

    public CardRecognitionResult(int resultCode, String name, String idNumber, String validPeriod) {
        this.resultCode = resultCode;
        this.name = name;
        this.idNumber = idNumber;
        this.validPeriod = validPeriod;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getValidPeriod() {
        return validPeriod;
    }
}

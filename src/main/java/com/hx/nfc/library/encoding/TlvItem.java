package com.hx.nfc.library.encoding;

/**
 * 一项 TLV：标签长度 (1 或 2)、标签字符、数据长度、数据
 */
public class TlvItem {
    private int type;
    private char tag0;
    private char tag1;
    private int length;
    private String value;

    public TlvItem(int type, char tag0, char tag1, int length, String value) {
        this.type = type;
        this.tag0 = tag0;
        this.tag1 = tag1;
        this.length = length;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public char getTag0() {
        return tag0;
    }

    public char getTag1() {
        return tag1;
    }

    public int getLength() {
        return length;
    }

    public String getValue() {
        return value;
    }
}

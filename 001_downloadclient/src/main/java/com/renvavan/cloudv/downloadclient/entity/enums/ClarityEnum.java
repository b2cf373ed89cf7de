/*
 * Maps integer clarity codes to labelled constants, two of them with negative codes;
 * getClarityEnum scans values() in declaration order and returns the first constant whose code
 * equals the argument, or null when no constant matches.
 */
package com.renvavan.cloudv.downloadclient.entity.enums;

/**
 * 清晰度枚举值
 *
 */
public enum ClarityEnum {
    ALLINONE(-1,"一体化预处理"),
    RECORD(-99,"录制"),
    ORIGIN(1,"原画"),
    FLUENT(2,"流畅"),
    STANDARD(3,"标清"),
    HIGH(4,"高清"),
    SUPER(5,"超清");

    private int clarity;
    private String desc;
    ClarityEnum(int clarity, String desc){
        this.clarity = clarity;
        this.desc = desc;
    }

    public static ClarityEnum getClarityEnum(int clarity){
        for (ClarityEnum clarityEnum : ClarityEnum.values()){
            if (clarityEnum.getClarity() == clarity){
                return clarityEnum;
            }
        }
        // An unknown code such as 0 or 6 falls through to here, so a caller that dereferences the
        // result must check for null first.
        return null;
    }

    public int getClarity() {
        return clarity;
    }

    public String getDesc() {
        return desc;
    }
}

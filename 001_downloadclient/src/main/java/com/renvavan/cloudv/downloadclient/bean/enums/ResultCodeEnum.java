/*
 * Pairs each numeric response code with a Chinese message and maps a code back to its constant.
 */
package com.renvavan.cloudv.downloadclient.bean.enums;

/**
 * 服务响应码枚举
 *
 **/
public enum ResultCodeEnum {
    // 成功
    SUCCESS(200, "操作成功"),

    CONNECT_ADMIN(300, "操作失败，请联系管理员"),

    // 未授权
    UNAUTHORIZED(401, "无权限"),

    // 服务器错误
    SERVER_ERROR(900, "系统异常"),

    // 参数错误
    PARAMETER_ERROR(1000, "参数错误"),

    BUSINESS_ERROR(1001, "业务异常");


    private int code;
    private String msg;

    ResultCodeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Scans the six constants in declaration order and returns the first whose code matches, or
     * null for an unknown code such as 404. A null argument throws NullPointerException when it is
     * unboxed for the int comparison.
     */
    public static ResultCodeEnum getByCode(Integer code) {
        for (ResultCodeEnum resultCodeEnum : ResultCodeEnum.values()) {
            if (resultCodeEnum.getCode() == code) {
                return resultCodeEnum;
            }
        }

        return null;
    }

}

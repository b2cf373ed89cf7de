/*
 * Lists the security algorithms the code recognises, each holding its name as a string.
 */
package com.renvavan.cloudv.util.enums;

/**
 * 安全算法
 *
 */
public enum  SecurityStandardAlgorithmEnums {

  AES("AES"),

  RSA("RSA");

  private String name;

  SecurityStandardAlgorithmEnums(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}

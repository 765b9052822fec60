/*
 * Public-field reply with a status code, a message, two coin counts and an int isceiling.
 */
package cn.torteza.pchome.entity;

public class ShareUserCoinEntity {
    public int coin;
    public int sumcoin;
    public int code;
    public String message;
    public int isceiling;

}

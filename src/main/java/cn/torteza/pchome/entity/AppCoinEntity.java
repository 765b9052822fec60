/*
 * Plain public-field record of a user id, coin amount, result code, message and sign-in type.
 */
package cn.torteza.pchome.entity;

public class AppCoinEntity {

    public String userid;
    public int coin;
    public int code;
    public String message;
    public int type;//0 没签到  1签到
}

/*
 * Three public String identifier fields, each null until assigned.
 */
package cn.torteza.pchome.entity;

public class UnionId {
    public String client_id;
    public String openid;
    public String unionid;

}

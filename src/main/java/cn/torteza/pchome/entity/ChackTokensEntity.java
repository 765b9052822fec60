/*
 * Holds a single public integer id, which defaults to zero.
 */
package cn.torteza.pchome.entity;

public class ChackTokensEntity {

    public int id;

}

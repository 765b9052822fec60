/*
 * Plain mutable holder pairing two public int ids, both defaulting to zero.
 */
package cn.torteza.pchome.entity;

public class PrestrainEntity {
    public int topId;
    public int downId;
}

/*
 * A Serializable holder of one public novelId integer, which is zero when unset.
 */
package cn.torteza.pchome.entity;

import java.io.Serializable;

public class DeletBook implements Serializable{
    public int novelId;
}

/*
 * An empty abstract base class that declares no fields and no methods.
 */
package cn.torteza.pchome.db;

public abstract class DBEntity {

}

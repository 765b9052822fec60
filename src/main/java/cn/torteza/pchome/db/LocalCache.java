/*
 * ORMLite table row that pairs a key string with a result string, built either empty or from both
 * values.
 */
package cn.torteza.pchome.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 网络数据缓存表：key 为请求地址，result 为返回内容
 */
@DatabaseTable(tableName = "LocalCache")
public class LocalCache extends DBEntity {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String key;
    /**
     * LONG_STRING stores result as a long text column, so large results are not held to the
     * default string column width.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String result;

    /**
     * No-argument constructor that ORMLite needs to build rows when it reads them.
     */
    public LocalCache() {
    }

    public LocalCache(String key, String result) {
        this.key = key;
        this.result = result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getResult() {
        return result;
    }
}

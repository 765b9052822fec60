/*
 * Opens the Message.db SQLite database at version 2 through ORMLite, and creates the LocalCache
 * table when the database is first created.
 */
package cn.torteza.pchome.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库创建类
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {
    //数据库名
    private static final String DATABASE_NAME = "Message.db";
    //数据库版本名
    private static final int DATABASE_VERSION = 2;


    public DataHelper(Context context) {
        // Passing null as the cursor factory uses the default one; raising DATABASE_VERSION makes
        // Android call onUpgrade on databases that already exist.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //创建数据表
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LocalCache.class);
        } catch (SQLException e) {
            // A failed createTable is logged and printed but not rethrown, so onCreate still
            // returns normally.
            Log.e(DataHelper.class.getName(), "创建数据库失败", e);
            e.printStackTrace();
        }
    }

    //升级 每次升级 注意修改版本名
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    //释放资源
    @Override
    public void close() {
        // This only delegates to the ORMLite close.
        super.close();
    }

}

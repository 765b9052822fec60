/*
 * Gives each table class the database helper from OpenHelperManager; dao stays null until a
 * subclass assigns it.
 */
package cn.torteza.pchome.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

/**
 * 各表业务类的基类：持有数据库帮助类，子类给 dao 赋值
 */
public class BaseDBBusiness<T> {

    protected DataHelper helper;
    protected Dao<T, Integer> dao;

    public BaseDBBusiness(Context context) {
        helper = OpenHelperManager.getHelper(context, DataHelper.class);
    }
}

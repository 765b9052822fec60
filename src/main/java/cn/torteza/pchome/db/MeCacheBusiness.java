/*
 * Keeps LocalCache rows keyed by a string key, through an ORMLite dao owned by one shared
 * instance. getInstance builds that instance on the first call, and the constructor takes the dao
 * from the inherited helper. Before writing, each write looks up an existing row with queryBykey
 * and reuses its id, so a key is updated in place rather than stored again. Every method clears
 * the dao's object cache when it finishes, and createOrUpdate and queryBykey also close the last
 * iterator.
 */
package cn.torteza.pchome.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * 数据库各表的功能实现 通过继承BaseDBBusiness类
 */
public class MeCacheBusiness extends BaseDBBusiness<LocalCache> {

    private static MeCacheBusiness instance;

    private MeCacheBusiness(Context context) {
        super(context);
        try {
            dao = helper.getDao(LocalCache.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Context from the first call is the one kept; later calls ignore their argument and
     * return the same instance.
     */
    public static MeCacheBusiness getInstance(Context context) {
        if (instance == null) {
            instance = new MeCacheBusiness(context);
        }
        return instance;
    }


    //增加或更新消息 根据key更新
    public void createOrUpdate(LocalCache cache) {
        try {
            Log.i("other",cache.getResult());
            // cache must be non-null. Copying the stored id lets dao.createOrUpdate, which matches
            // on id, update that row instead of treating the cache as new. If several rows share
            // the key, the first one returned is used.
            LocalCache existing = queryBykey(cache.getKey());
            if (existing != null) {
                cache.setId(existing.getId());
            }

            dao.createOrUpdate(cache);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // This runs even when the lookup or the write throws, so the object cache is cleared
            // on every path.
            dao.clearObjectCache();
            try {
                dao.closeLastIterator();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建或更新，不关闭浮标
     */
    public void createOrUpdateNoClose(LocalCache cache) {
        // This differs from createOrUpdate only in skipping closeLastIterator after the write; the
        // lookup through queryBykey still runs its own cleanup.
        try {
            Log.i("other",cache.getResult());
            //查询是否已存在
            LocalCache existing = queryBykey(cache.getKey());
            if (existing != null) {
                cache.setId(existing.getId());
            }
            dao.createOrUpdate(cache);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            //清空查询缓存
            dao.clearObjectCache();
        }
    }


    //根据key查询
    public LocalCache queryBykey(String key) {
        // Returns the first row whose key column equals key, or null when nothing matches or the
        // query throws SQLException.
        QueryBuilder<LocalCache, Integer> builder = dao.queryBuilder();
        try {
            builder.where().eq("key", key);
            List<LocalCache> cache = dao.query(builder.prepare());
            if (cache.size() > 0) {
                return cache.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            dao.clearObjectCache();
            try {
                dao.closeLastIterator();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


}

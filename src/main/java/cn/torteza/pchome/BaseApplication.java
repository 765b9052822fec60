/*
 * Starts the app process. onCreate registers the shared OkHttpClient with OkHttpUtils, restores
 * the saved user and loads the book categories and fixed progress tags, then sets up image display
 * and the QQ and Weibo share objects. Every result goes into a public static field that other
 * screens read directly, so these fields hold real values only after onCreate has run.
 */
package cn.torteza.pchome;

import cn.torteza.pchome.entity.BookCategory;
import cn.torteza.pchome.entity.UserEntity;
import cn.torteza.pchome.io.util.AppContext;
import cn.torteza.pchome.utils.AesUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.SpUtils;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.zhy.http.okhttp.OkHttpUtils;

import org.litepal.LitePalApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application：当前用户、书籍分类、分享 SDK 与全局 OkHttpClient
 */
public class BaseApplication extends LitePalApplication {

    /**
     * Replaced in onCreate by restoreUser; screens such as the sign-in page read the user id from
     * here when building requests.
     */
    public static UserEntity user = new UserEntity();
    /**
     * Stays null if reading the asset fails, since loadCategories only assigns it after a
     * successful parse.
     */
    public static List<BookCategory> categories;
    public static List<BookCategory> progressCategories;
    public static IWXAPI wxApi;
    public static Tencent tencent;
    public static IWeiboShareAPI weiboApi;
    /**
     * 设置了系统属性 pchome.server（如 http://127.0.0.1:8080）时，每个请求的协议、主机和端口都改为它，路径与参数不变
     */
    public static OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // HttpUrl.parse returns null for text that is not an http or https URL, and in that
            // case the request passes through unchanged.
            HttpUrl server = HttpUrl.parse(System.getProperty("pchome.server", ""));
            if (server != null) {
                request = request.newBuilder().url(request.url().newBuilder()
                        .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
            }
            return chain.proceed(request);
        }
    }).build();

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // Hands this client, with its rewriting interceptor, to OkHttpUtils so that requests made
        // through that library follow the same server override.
        OkHttpUtils.initClient(okHttpClient);
        restoreUser();
        loadCategories();
        ImageDisplayUtils.init(this);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
    }

    /**
     * 从 SpUtils "other"（AES 加密的 UserEntity 数组 JSON）恢复用户，没有时为游客（userId 0）
     */
    private void restoreUser() {
        String saved = SpUtils.getString(this, "other");
        // Only the first entry of the decrypted array is used; a null or empty list falls back to
        // a fresh UserEntity, so user is never replaced by null here.
        List<UserEntity> users = saved == null ? null : JsonUtils.parseArray(AesUtils.decrypt(saved), UserEntity.class);
        user = users == null || users.isEmpty() ? new UserEntity() : users.get(0);
    }

    /**
     * 分类来自 assets/categories.json（前两项为“作品分类”标签与“全部”）；进度标签与 CategoryActivity 的属性标签同样构造
     */
    private void loadCategories() {
        try {
            InputStream in = getAssets().open("categories.json");
            try {
                // The "\A" delimiter makes the Scanner return the whole stream as a single token,
                // so the entire JSON file is parsed in one call.
                categories = JsonUtils.parseArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), BookCategory.class);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Builds four tags with ids from -2 to 1: i=0 gives the label (id -2), i=1 gives "全部" (id
        // -1, the only focused tag), i=2 gives 连载 (id 0) and i=3 gives 完本 (id 1).
        progressCategories = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            BookCategory category = new BookCategory();
            category.setId(i - 2);
            category.setName(i == 0 ? "作品进度" : i == 1 ? "     全部" : i == 2 ? "连载" : "完本");
            category.setFocus(i == 1);
            progressCategories.add(category);
        }
    }
}

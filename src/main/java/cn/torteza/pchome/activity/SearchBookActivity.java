/*
 * Searches books by keyword. A search starts from the search button, or at once when the launching
 * intent carries a bookName extra. search stores the keyword, sends it URL-encoded to the
 * SearchBook endpoint and parses the "list" array as CategoryEntity into the list's adapter. A
 * failed result clears the list and shows the empty view; a loaded one hides it.
 */
package cn.torteza.pchome.activity;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.adapter.CategoryAdapter;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.entity.CategoryEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.SpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索页面：按书名或作者搜索书籍
 */
public class SearchBookActivity extends BaseActivity {

    private EditText searchEdit;
    private CategoryAdapter adapter;

    @Override
    public void initData() {
        setContentView(R.layout.activity_search_book);
    }

    @Override
    public void initView() {
        findViewWithClick(R.id.backHome, true);
        findViewWithClick(R.id.searchButton, true);
        searchEdit = (EditText) findViewWithClick(R.id.searchEdit, false);
        if (getIntent().getStringExtra("bookName") != null) {
            searchEdit.setText(getIntent().getStringExtra("bookName"));
            search(getIntent().getStringExtra("bookName")); // a tag from the book details is searched at once
        }
        adapter = new CategoryAdapter();
        RecyclerView searchList = (RecyclerView) findViewWithClick(R.id.searchList, false);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchList.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

    private void search(String keyword) {
        // Overwrites the stored key on every search, including an empty keyword when the field
        // held only spaces.
        SpUtils.putString(this, "homeSearchKey", keyword);
        Map<String, String> params = new HashMap<>();
        // Uri.encode percent-escapes the keyword, so "a b" is sent as "a%20b".
        params.put("keyword", Uri.encode(keyword));
        NovelApi.getListByKey(this, "http://api.reader.example/android/app/SearchBook", params, "list", new ListCallback<CategoryEntity>() {
            @Override
            public void onLoaded(List<CategoryEntity> books, String json) {
                findViewById(R.id.searchEmpty).setVisibility(View.GONE);
                // Replaces the whole list with the new results; nothing is appended.
                adapter.setData(books);
            }

            @Override
            public void onFailure(JSONObject json) {
                findViewById(R.id.searchEmpty).setVisibility(View.VISIBLE);
                adapter.setData(null);
            }

            @Override
            public void onStart() {
                showToast("网络不给力");
            }
        }, CategoryEntity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.searchButton:
                // Leading and trailing spaces are dropped, but an empty result is still sent as a
                // search.
                search(searchEdit.getText().toString().trim());
                break;
        }
    }
}

/*
 * Shows the user's bookshelf in two switchable views: a swipeable pager of large covers and a
 * three-column grid inside a pull-to-refresh layout. The pager is filled by loadBookShelf, which
 * merges server books, local guest books and coin-activity tiles, then appends one closing tile;
 * the grid is filled page by page by loadMyNovels. Both requests identify the reader the same way:
 * by user id and signed key, else by visitor id, else by device IMEI. The field bookHistories must
 * stay aligned with pager positions, because the swipe, tap and page-change handlers all index it.
 * bookShelfAdapter is created by the first successful grid load, and pageIndex and hasMore tie the
 * grid's refresh and load-more callbacks to that request.
 */
package cn.torteza.pchome.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;
import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.DiscountActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.OfflineDownloadActivity;
import cn.torteza.pchome.activity.ReadNovelActivity;
import cn.torteza.pchome.activity.RechargeWapDiscountActivity;
import cn.torteza.pchome.activity.RegisterAndLoginActivity;
import cn.torteza.pchome.activity.SignActivity;
import cn.torteza.pchome.activity.base.CoinCache;
import cn.torteza.pchome.adapter.BookShelfAdapter;
import cn.torteza.pchome.adapter.BookShelfPagerAdapter;
import cn.torteza.pchome.event.TabEvent;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.callback.RequestCallback;
import cn.torteza.pchome.entity.AppCoinEntity;
import cn.torteza.pchome.entity.AppGetCoinEntity;
import cn.torteza.pchome.entity.Book;
import cn.torteza.pchome.entity.BookHistory;
import cn.torteza.pchome.fragment.base.BaseFragment;
import cn.torteza.pchome.io.CachePaths;
import cn.torteza.pchome.io.util.FileUtils;
import cn.torteza.pchome.io.util.PreferenceHelper;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.LogUtils;
import cn.torteza.pchome.utils.Md5Utils;
import cn.torteza.pchome.utils.SpUtils;
import cn.torteza.pchome.widget.NormalRefreshViewHolder;
import cn.torteza.pchome.widget.dragViewpager.EnchantedViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

/**
 * Acts as its own refresh-layout delegate, which drives grid paging, and as the cover pager's page
 * listener; MainActivity reaches it through the back-press and shelf-tools listeners registered in
 * initViews.
 */
public class BookShelfFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, BookShelfPagerAdapter.PageListener {

    private EnchantedViewPager pager;
    private TextView bookNameView;
    private TextView lastUpdateView;
    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;
    private BookShelfAdapter bookShelfAdapter;

    private int pageStartIndex = 0;
    /**
     * Zero-based grid page counter; loadMyNovels sends pageIndex * pageSize as the server offset,
     * so page 2 with pageSize 9 requests offset "18".
     */
    private int pageIndex;

    /**
     * Nine items fill three rows of the three-column grid built in initViews.
     */
    private int pageSize = 9;
    /**
     * Set by loadMyNovels callbacks and returned to the refresh layout when it asks whether more
     * pages can load.
     */
    private boolean hasMore = true;
    private Vibrator vibrator;

    /**
     * Items currently shown by the cover pager, in pager order; swipe, tap and page-selected
     * handlers look items up here by pager position.
     */
    private List<BookHistory> bookHistories;

    private BookShelfPagerAdapter shelfPagerAdapter;

    private Dialog coverModeDialog;
    private Context context;
    /**
     * Number of books picked in the last delete-all pass; deleteBook's failure callback reads it
     * to decide whether to toast.
     */
    private int selectedCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach so a context is held independently of getActivity().
        this.context = context;
    }

    @Override
    protected void initViews() {
        pager = findView(R.id.viewPager);
        bookNameView = findView(R.id.bookName);
        lastUpdateView = findView(R.id.bookLastUpdate);
        findView(R.id.backHome, true);
        findView(R.id.attendance, true);
        findView(R.id.bookNorMal, true);

        recyclerView = findView(R.id.recyclerView);
        // Three columns per row; pageSize relies on this to request whole rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        shelfPagerAdapter = new BookShelfPagerAdapter(getActivity(), bookHistories);
        shelfPagerAdapter.setPageListener(this);

        pager.setAdapter(shelfPagerAdapter);

        ((MainActivity) getActivity()).setBackPressListener(new MainActivity.BackPressListener() {
            @Override
            public boolean onBackPressIntercepted() {
                boolean intercepted = false;
                if (isAdded() && refreshLayout.getVisibility() == View.VISIBLE) {
                    showCoverMode();
                    intercepted = true;
                }

                return intercepted;
            }
        });

        // The pager load runs before initRefreshLayout assigns refreshLayout, but its callbacks
        // use only pager and the adapter, not refreshLayout.
        loadBookShelf("0");
        initRefreshLayout();

        ((MainActivity) getActivity()).setShelfToolsListener(new MainActivity.ShelfToolsListener() {
            @Override
            public void onSelectAllChanged(boolean selectAll) {
                if (bookShelfAdapter != null)
                    bookShelfAdapter.selectAll(selectAll);
            }

            @Override
            public void onDeleteAll() {
                // Leaving edit mode first hides the selection UI before the selected books are
                // removed.
                if (bookShelfAdapter != null) {
                    bookShelfAdapter.setEditMode(false);
                }
                List<BookHistory> data = bookShelfAdapter.getData();
                if (data == null || data.size() == 0)
                    return;
                List<BookHistory> selectedItems = new ArrayList<>();
                selectedCount = 0;
                LogUtils.error("NewBookShelfFragment", "" + data.size());
                // Sends one delete request per selected book. The count gates both the failure
                // toast in deleteBook and the pager reload below, so nothing is reloaded when no
                // item was selected.
                for (BookHistory d : data) {
                    if (d.isSelect()) {
                        selectedCount++;
                        deleteBook(d);
                    }
                }
                if (selectedCount > 0)
                    loadBookShelf("0");
            }
        });

        // The grid's first load also creates bookShelfAdapter, so the shelf-tools callbacks above
        // do nothing to it until this request succeeds.
        loadMyNovels();

        showGuideDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the cover pager on every resume, so progress from a reading session shows on
        // return; the grid is refreshed only through pull-to-refresh.
        loadBookShelf("0");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows a one-time hint image, only to a logged-in user. The preference flag is stored right
     * after the dialog is shown, so later visits skip it even if the hint was never tapped away.
     */
    private void showGuideDialog() {
        boolean guide = SpUtils.getBoolean(getActivity(), "bookShelfMenu");
        if (!guide && BaseApplication.user.getUserId() != 0) {
            final Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog);
            ImageView imageView = new ImageView(getActivity());
            dialog.setContentView(imageView);
            imageView.setImageResource(R.mipmap.zhenglimoshiyindao_03);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Moves the dialog 40dp sideways and pins it to the top of the window so the hint
            // image lines up with the menu it points at.
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.x = DimensionUtils.dipToPx(40);
            attributes.y = DimensionUtils.dipToPx(0);

            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setGravity(Gravity.TOP);
            dialog.show();
            SpUtils.put(getActivity(), "bookShelfMenu", true);
        }
    }

    /**
     * Asks the server to remove one book from the reader's shelf. ByKey is a salted MD5 of the
     * user id joined with Md5Utils.defaultUser, the same signing used by every request here.
     */
    private void deleteBook(final BookHistory bookHistory) {
        Map<String, String> bookParams = new HashMap<>();
        bookParams.put("userId", "" + BaseApplication.user.getUserId());
        bookParams.put("novelId", "" + bookHistory.getId());
        bookParams.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        NovelApi.postMessage(getActivity(), "http://api.shelf.example/android/app/DeleteBook", bookParams, new RequestCallback() {
            @Override
            public void onFailure(String message) {
                // With two or more books selected, a toast per failed request is skipped so the
                // screen is not flooded.
                if (selectedCount < 2)
                    showToast(message);
                bookShelfAdapter.getData().remove(bookHistory);
                bookShelfAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(JSONObject json) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * The grid's refresh layout is the view with id gridCoverMode, so its visibility is what
     * back-press and mode switching test.
     */
    private void initRefreshLayout() {
        refreshLayout = findView(R.id.gridCoverMode);
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder viewHolder = new NormalRefreshViewHolder(getActivity(), true);
        refreshLayout.setRefreshViewHolder(viewHolder);
        viewHolder.setLoadingMoreText("正在加载更多...");
        viewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        viewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }

    /**
     * Loads the cover pager's data: up to 30 shelf entries from the server, plus local guest books
     * and coin-activity tiles, followed by one closing tile, then rebuilds the pager.
     */
    private void loadBookShelf(String startIndex) {
        showLoading();

        Map<String, String> bookParams = new HashMap<>();
        // Picks an identity in priority order: a logged-in user sends userid and a signed key; a
        // guest with a visitor id sends that; otherwise the device IMEI is sent.
        if (BaseApplication.user.getUserId() != 0) {
            bookParams.put("userid", "" + BaseApplication.user.getUserId());
            bookParams.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        } else {
            if (BaseApplication.user.getVisitorid() != 0) {
                bookParams.put("visitorid", "" + BaseApplication.user.getVisitorid());
            } else {
                bookParams.put("Imei", DeviceUtils.getImei(getActivity()));
            }
        }
        bookParams.put("pageIndex", startIndex);
        bookParams.put("pageSize", "30");
        NovelApi.getListByKey(getActivity(), "http://api.shelf.example/android/app/MyNovel", bookParams, "neList", new ListCallback<BookHistory>() {
            @Override
            public void onLoaded(List<BookHistory> bookHistories, String json) {
                List<BookHistory> newHistories = new ArrayList<>();
                // Local guest books go into the server list first, so the recommendation flag
                // below is set on them too.
                addLocalBooks(bookHistories);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String message = jsonObject.getString("message");
                    // This message means the server sent recommended novels rather than the
                    // reader's own books; each entry is flagged so the adapter can show it that
                    // way.
                    if (message.contains("返回推荐小说")) {
                        for (BookHistory bookHistory : bookHistories) {
                            bookHistory.setRecommend(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideLoading();

                // Each activity whose isactivity is 0 adds a coin-claim tile, type 2, at the
                // front. These are added after the recommendation pass, so they are never flagged,
                // and they count toward the 29-item cap below.
                AppGetCoinEntity appGetCoinEntity = (AppGetCoinEntity) CoinCache.getCoinMap().get("AppGetCoinEntity");
                if (appGetCoinEntity != null) {
                    List<AppGetCoinEntity.ActivityListBean> ActivityList = appGetCoinEntity.ActivityList;
                    if (ActivityList != null) {
                        for (AppGetCoinEntity.ActivityListBean activityItem : ActivityList) {
                            if (activityItem.isactivity == 0) {
                                BookHistory history = new BookHistory();
                                history.setTitle("领取阅币");
                                history.setItemType(2);
                                bookHistories.add(0, history);
                            }
                        }
                    }
                }

                // At most 29 books are shown, followed by one trailing entry
                newHistories = bookHistories.subList(0, bookHistories.size() > 30 ? 29 : bookHistories.size());
                BookShelfFragment.this.bookHistories = newHistories;

                // Worked cases: with 35 entries the list is cut to 29 and a "查看全部" tile of type 1
                // is appended, carrying cover URLs from items 1 to 5 as a preview. With 12 entries
                // all 12 stay and a "前往书城" tile of type 3 is appended. With exactly 30, all 30
                // stay and the type-3 tile makes 31.
                if (bookHistories.size() > 30) {
                    BookHistory lastBooks = new BookHistory();
                    lastBooks.setTitle("查看全部");
                    lastBooks.setItemType(1);
                    List<String> urls = new ArrayList<>();
                    for (int i = 1; i < 6; i++) {
                        BookHistory history = newHistories.get(i);
                        urls.add(history.getImgurl());
                    }
                    lastBooks.setImgUrls(urls);
                    newHistories.add(lastBooks);
                } else {
                    BookHistory lastBooks = new BookHistory();
                    lastBooks.setTitle("前往书城");
                    lastBooks.setItemType(3);
                    newHistories.add(lastBooks);
                }
                LogUtils.error("NewBookShelfFragment", "bookHistories" + String.valueOf(newHistories));
                // Gives the finished list to the adapter; setupViewPager then refreshes it and
                // re-attaches the pager's gesture listeners.
                shelfPagerAdapter.setItems(newHistories);

                setupViewPager(shelfPagerAdapter);
            }


            @Override
            public void onFailure(JSONObject msg) {
                // Replaces the pager adapter with a one-item placeholder list built from a blank
                // BookHistory.
                List<BookHistory> objects = new ArrayList<>();
                objects.add(new BookHistory());
                BookShelfPagerAdapter bookShelfPagerAdapter = new BookShelfPagerAdapter(getActivity(), objects);
                pager.setAdapter(bookShelfPagerAdapter);
                hideLoading();
            }

            @Override
            public void onStart() {
                // The same one-item placeholder is installed when the request starts, and the
                // loading indicator is hidden at once.
                List<BookHistory> objects = new ArrayList<>();
                objects.add(new BookHistory());
                BookShelfPagerAdapter bookShelfPagerAdapter = new BookShelfPagerAdapter(getActivity(), objects);
                pager.setAdapter(bookShelfPagerAdapter);
                hideLoading();
            }
        }, BookHistory.class);
    }


    //添加本地书籍
    private void addLocalBooks(List<BookHistory> books) {
        if (BaseApplication.user.getUserId() == 0) {
            try {
                List<String> localBooks = FileUtils.readFiles(CachePaths.bookRecordDir + File.separator);

                if (localBooks == null) return;
                for (String localBook : localBooks) {
                    if (localBook == null) continue;
                    Book book = JsonUtils.parseObject(localBook, Book.class);
                    if (book == null) continue;

                    BookHistory bookHistory = new BookHistory();
                    bookHistory.setItemType(0);
                    bookHistory.setImgurl(book.getImgurl());

                    bookHistory.setAuthor(book.getAuthor());
                    bookHistory.setReadcount(book.getReadcount());

                    bookHistory.setProgress(0);
                    bookHistory.setTitle(book.getTitle());
                    bookHistory.setSummary(book.getSummary());

                    bookHistory.setChapterid(0);
                    bookHistory.setId(book.getId());

                    if (bookHistory.getTitle() != null)
                        books.add(0, bookHistory);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Turns on the pager's scale effect and wires its gestures: swipe to dismiss deletes, a scroll
     * intent opens the item, and a long press shows a hint. Items are looked up in bookHistories
     * by pager position.
     */
    private void setupViewPager(final BookShelfPagerAdapter adapter) {
        pager.useScale();
        adapter.refresh();

        pager.addSwipeToDismiss(new EnchantedViewPager.EnchantedViewPagerSwipeListener() {
            @Override
            public void onSwipeFinished(int position) {
                LogUtils.error("NewBookShelfFragment", position + "bookHistories" + bookHistories.size());
                // Sends the server delete for the swiped item, then removes it from the pager
                // adapter.
                deleteBook(bookHistories.get(position));
                adapter.removeItem(position);
            }
        });

        pager.startIntent(new EnchantedViewPager.EnchantedViewPagerIntentListener() {
            @Override
            public void onIntentScroll(int position) {
                // Dispatches on the item type set by loadBookShelf: 0 is a book, 1 is "view all",
                // 2 is a coin activity, 3 is "go to store". Any other type shows an error toast.
                BookHistory book = bookHistories.get(position);
                int itemType = book.getItemType();
                if (itemType == 0) {
                    // A book with an http URL opens the reader at its saved chapter; a book with
                    // an id but chapter 0 opens at chapter 0; anything else sends the user to the
                    // home tab.
                    if (book.getHttpurl() != null) {
                        Intent intent = new Intent(LitePalApplication.getContext(), ReadNovelActivity.class);
                        intent.putExtra("bookId", book.getId());
                        intent.putExtra("chapterId", book.getChapterid());
                        intent.putExtra("bookName", book.getTitle());
                        startActivity(intent);
                    } else if (book.getId() != 0 && book.getChapterid() == 0) {
                        Intent intent = new Intent(LitePalApplication.getContext(), ReadNovelActivity.class);
                        intent.putExtra("bookId", book.getId());
                        intent.putExtra("chapterId", 0);
                        intent.putExtra("bookName", book.getTitle());
                        startActivity(intent);
                    } else {
                        EventBus.getDefault().post(new TabEvent(TabEvent.Tab.home));
                    }
                } else if (itemType == 1) {
                    // The "view all" tile switches to the paged grid, which lists the whole shelf.
                    showGridMode();
                } else if (itemType == 2) {
                    //领取阅币
                    AppGetCoinEntity appGetCoinEntity = (AppGetCoinEntity) CoinCache.getCoinMap().get("AppGetCoinEntity");
                    List<AppGetCoinEntity.ActivityListBean> ActivityList = appGetCoinEntity.ActivityList;
                    // Looks up the activity at the tapped pager position in the cached
                    // ActivityList.
                    AppGetCoinEntity.ActivityListBean listBean = ActivityList.get(position);
                    int isskip = listBean.isskip;
                    // For isskip 0 the tile is marked rewarded, and a claim request is sent unless
                    // the preference "discount" + position already holds one of the three final
                    // server messages that receiveCoin stores.
                    if (isskip == 0) {
                        shelfPagerAdapter.markRewarded(pager.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION" + position));
                        if (PreferenceHelper.getInstance().getString("discount" + position) == null || !PreferenceHelper.getInstance().getString("discount" + position).equals("您已参加该活动") && !PreferenceHelper.getInstance().getString("discount" + position).contains("活动已结束") && !PreferenceHelper.getInstance().getString("discount" + position).equals("成功")) {
                            receiveCoin(position);
                        }
                    } else if (isskip != 0) {
                        // isskip 1 opens the activity link in the recharge web page; any other
                        // nonzero value opens the discount page with its tag set to false. Both
                        // store the current user id under "discountUserID" + position.
                        if (isskip == 1) {
                            Intent intent = new Intent(MainActivity.activityContext, RechargeWapDiscountActivity.class);
                            intent.putExtra("link", ((AppGetCoinEntity) CoinCache.getCoinMap().get("AppGetCoinEntity")).ActivityList.get(position).linkurl);
                            startActivity(intent);
                            ((Activity) MainActivity.activityContext).overridePendingTransition(
                                    android.R.anim.fade_in, android.R.anim.fade_out);
                            PreferenceHelper.getInstance().putString("discountUserID" + position, BaseApplication.user.getUserId() + "");
                        } else {
                            Intent intent = new Intent(MainActivity.activityContext, DiscountActivity.class);
                            intent.putExtra("discount", ((AppGetCoinEntity) CoinCache.getCoinMap().get("AppGetCoinEntity")).ActivityList.get(position).linkurl);
                            intent.putExtra("tag", false);
                            startActivity(intent);
                            ((Activity) MainActivity.activityContext).overridePendingTransition(
                                    android.R.anim.fade_in, android.R.anim.fade_out);
                            PreferenceHelper.getInstance().putString("discountUserID" + position, BaseApplication.user.getUserId() + "");
                        }
                    }
                } else if (itemType == 3) {
                    EventBus.getDefault().post(new TabEvent(TabEvent.Tab.home));
                } else {
                    Toast.makeText(getContext(), "书籍信息错误", Toast.LENGTH_SHORT).show();
                }
            }
        });

        pager.setOnLongClickListener(new EnchantedViewPager.LongClickListener() {
            @Override
            public void onLongClickListener(int position) {
                TextView titleView = findView(R.id.titleView);
                titleView.setText("上滑删除,下滑阅读");
                if (getContext() != null) {
                    vibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);
                    // Pattern {0, 100} with repeat -1 gives one 100 ms pulse with no delay and no
                    // repeat.
                    vibrator.vibrate(new long[]{0, 100}, -1);
                }
            }

            @Override
            public void onLongClickCancelListener(int position) {
                TextView titleView = findView(R.id.titleView);
                // Ending the long press restores the normal title set during the long press.
                titleView.setText("书架");
            }
        });

    }


    /**
     * Claims coins for the activity at the given position. A guest (user id 0) gets a toast and
     * the login screen instead, and no request is sent.
     */
    private void receiveCoin(final int position) {
        if (BaseApplication.user.getUserId() == 0) {
            Toast.makeText(getContext(), "您还没登陆录，请登录后领取！", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(MainActivity.activityContext, RegisterAndLoginActivity.class));
            ((Activity) MainActivity.activityContext).overridePendingTransition(
                    android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }


        final String userId = "" + BaseApplication.user.getUserId();
        final String token = Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, "");
        Map<String, String> param = new HashMap<>();
        param.put("userid", userId);
        param.put("ByKey", token);
        param.put("activityid", "" + ((AppGetCoinEntity) CoinCache.getCoinMap().get("AppGetCoinEntity")).ActivityList.get(position).activityid);
        NovelApi.postItem(getContext(), "http://api.shelf.example/android/app/AddCoinList", param, new ItemCallback<AppCoinEntity>() {
            @Override
            public void onSuccess(AppCoinEntity appCoinEntity, JSONObject jsonObject) {
                String message = null;
                try {
                    message = jsonObject.getString("message");
                    // These three messages mean the activity can no longer be claimed: already
                    // joined, ended, or succeeded. Storing the message under "discount" + position
                    // makes the tap handler skip the request next time.
                    if (message.equals("您已参加该活动") || message.contains("活动已结束") || message.equals("成功")) {
                        PreferenceHelper.getInstance().putString("discount" + position, message);
                        PreferenceHelper.getInstance().putString("discountUserID" + position, userId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the response has no message, getString throws and the toast is shown with a
                // null message.
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(JSONObject jsonObject) {

            }

            @Override
            public void onStart() {

            }
        }, AppCoinEntity.class);
    }

    /**
     * Loads one grid page. The first successful call creates and attaches bookShelfAdapter; later
     * calls either replace its data (page 0) or pass it the new page. The loading indicator is
     * shown only before the adapter exists, so refresh and load-more rely on the refresh layout's
     * own indicators.
     */
    private void loadMyNovels() {
        if (bookShelfAdapter == null) {
            showLoading();
        }
        Map<String, String> bookParams = new HashMap<>();
        if (BaseApplication.user.getUserId() != 0) {
            bookParams.put("userid", "" + BaseApplication.user.getUserId());
            bookParams.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        } else {
            if (BaseApplication.user.getVisitorid() != 0) {
                bookParams.put("visitorid", "" + BaseApplication.user.getVisitorid());
            } else {
                bookParams.put("Imei", DeviceUtils.getImei(getActivity()));
            }
        }
        bookParams.put("pageIndex", "" + pageIndex * pageSize);
        bookParams.put("pageSize", "" + pageSize);
        NovelApi.getListByKey(getActivity(), "http://api.shelf.example/android/app/MyNovel", bookParams, "neList", new ListCallback<BookHistory>() {
            @Override
            public void onLoaded(List<BookHistory> books, String json) {
                hideLoading();
                if (bookShelfAdapter == null) {
                    refreshLayout.endRefreshing();
                    hasMore = true;
                    bookShelfAdapter = new BookShelfAdapter();
                    bookShelfAdapter.setSelectionListener(new BookShelfAdapter.SelectionListener() {
                        @Override
                        public void onEditModeChanged(boolean editMode) {
                            // Edit mode swaps the edit and cancel buttons, shows MainActivity's
                            // shelf tools, and retitles the screen.
                            findView(R.id.cancelButton).setVisibility(editMode ? View.VISIBLE : View.GONE);
                            findView(R.id.editButton).setVisibility(editMode ? View.GONE : View.VISIBLE);

                            if (getActivity() != null)
                                ((MainActivity) getActivity()).setShelfToolsVisible(editMode);
                            TextView titleView = findView(R.id.titleView);
                            titleView.setText(editMode ? "编辑模式" : "书架");
                        }
                    });
                    bookShelfAdapter.refreshData(books);
                    recyclerView.setAdapter(bookShelfAdapter);
                } else {
                    // Page 0 comes from pull-to-refresh and replaces the data; higher pages come
                    // from load-more.
                    if (pageIndex == 0) {
                        refreshLayout.endRefreshing();
                        bookShelfAdapter.refreshData(books);
                    } else {
                        refreshLayout.endLoadingMore();
                        refreshLayout.endRefreshing();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String message = jsonObject.getString("message");
                            // A recommendation reply on a later page means the reader's own books
                            // have run out. hasMore is cleared and the page is not added, so
                            // recommendations never mix with shelf books.
                            if (message.contains("返回推荐小说")) {
                                hasMore = false;
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bookShelfAdapter.setData(books);
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String message = jsonObject.getString("message");
                    // On the first page a recommendation reply relabels the screen, because the
                    // grid then holds suggestions rather than the reader's books.
                    if (message.contains("返回推荐小说")) {
                        TextView titleView = findView(R.id.titleView);
                        titleView.setText("推荐小说");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject msg) {
                hideLoading();
                hasMore = false;
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                // Undoes the increment made by onBGARefreshLayoutBeginLoadingMore, so the next
                // load-more asks for the same offset again.
                pageIndex--;
            }

            @Override
            public void onStart() {
                hasMore = false;
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                hideLoading();
                // The start callback clears hasMore, stops both indicators and undoes the page
                // increment, just as the failure callback does.
                pageIndex--;
            }
        }, BookHistory.class);
    }

    @Override
    protected void initListeners() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) findView(R.id.titleView).getLayoutParams();
        // Pushes the title and edit button down by the status-bar height plus a small gap (10dp
        // and 2dp), so they sit below the status bar.
        param.setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()) + DimensionUtils.dipToPx(10), 0, 0);
        param = (RelativeLayout.LayoutParams) findView(R.id.editButton).getLayoutParams();
        param.setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()) + DimensionUtils.dipToPx(2), 0, 0);
        findView(R.id.editButton, true);
        findView(R.id.cancelButton, true);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //修改书名字
                if ("查看全部".equals(bookHistories.get(position).getTitle())) {
                    // setCompoundDrawables draws using the drawable's bounds, so they are set from
                    // its intrinsic size first; otherwise the arrow would not show.
                    Drawable drawable = getResources().getDrawable(R.mipmap.right_allow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    bookNameView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    bookNameView.setCompoundDrawables(null, null, null, null);
                }

                bookNameView.setText(bookHistories.get(position).getTitle());
                // A latest-chapter number of 0 is treated as unknown, and the line is cleared
                // instead of showing "更新至0章".
                if (bookHistories.get(position).getLchapter() != 0)
                    lastUpdateView.setText("更新至" + bookHistories.get(position).getLchapter() + "章");
                else
                    lastUpdateView.setText("");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_new_book_shelf, container, false);
        return contentView;
    }

    /**
     * Handles the clicks for views registered with findView(id, true); the top bar buttons switch
     * between the grid and cover modes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editButton:
                showGridMode();
                break;

            case R.id.cancelButton:
                if (bookShelfAdapter != null) {
                    bookShelfAdapter.setEditMode(false);
                }
                TextView titleView = findView(R.id.titleView);
                titleView.setText("书架");
                break;
            case R.id.backHome:
                showCoverMode();
                break;
            case R.id.offlinedownload:
                coverModeDialog.dismiss();
                startActivity(new Intent(MainActivity.activityContext, OfflineDownloadActivity.class));
                ((Activity) MainActivity.activityContext).overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.bookNorMal:
                EventBus.getDefault().post(new TabEvent(TabEvent.Tab.home));
                break;
            case R.id.attendance:
                startActivity(new Intent(LitePalApplication.getContext(), SignActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the grid and hides the large covers. The bookNorMal shortcut to the home tab appears
     * only when the grid has no adapter yet or no data.
     */
    public void showGridMode() {
        findView(R.id.gridCoverMode).setVisibility(View.VISIBLE);
        findView(R.id.bigCoverMode).setVisibility(View.GONE);
        findView(R.id.attendance).setVisibility(View.GONE);
        findView(R.id.backHome).setVisibility(View.VISIBLE);
        if (coverModeDialog != null) {
            TextView textView = (TextView) coverModeDialog.findViewById(R.id.coverMode);
            textView.setText("书面模式");
        }
        if (bookShelfAdapter == null || bookShelfAdapter.getData().size() == 0) {
            findView(R.id.bookNorMal).setVisibility(View.VISIBLE);
        }
    }



    /**
     * Returns to the large-cover view, leaves edit mode and restores the default title. Together
     * with showGridMode, this is the only code shown that sets the grid's visibility, which
     * back-press handling reads.
     */
    private void showCoverMode() {
        findView(R.id.gridCoverMode).setVisibility(View.GONE);
        findView(R.id.bigCoverMode).setVisibility(View.VISIBLE);
        findView(R.id.bookNorMal).setVisibility(View.GONE);
        findView(R.id.backHome).setVisibility(View.GONE);
        findView(R.id.attendance).setVisibility(View.VISIBLE);
        if (coverModeDialog != null) {
            TextView textView = (TextView) coverModeDialog.findViewById(R.id.coverMode);
            textView.setText("封面模式");
        }
        if (bookShelfAdapter != null)
            bookShelfAdapter.setEditMode(false);
        findView(R.id.cancelButton).setVisibility(View.GONE);
        TextView titleView = findView(R.id.titleView);
        titleView.setText("书架");
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh leaves edit mode: the cancel button and shelf tools are hidden, and the edit
        // button is shown again.
        findView(R.id.cancelButton).setVisibility(View.GONE);
        findView(R.id.editButton).setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).setShelfToolsVisible(false);
        // Resetting to page 0 makes loadMyNovels replace the grid data instead of adding to it.
        pageIndex = 0;
        loadMyNovels();
        this.refreshLayout.endRefreshing();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is advanced before the request, and the failure and start callbacks undo it.
        // The value returned is hasMore as left by the previous load, because this request's
        // callbacks have not run yet.
        pageIndex++;
        loadMyNovels();
        return hasMore;
    }
}

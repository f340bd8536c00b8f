package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.fendarix.wyapps.agent.R;

/**
 * ListView with the support for "drag and refresh" functionality.
 *
 */
public class XListView extends ListView implements  AbsListView.OnScrollListener {

  /**
   * -1 means no drag is being tracked. It is reset when a gesture ends.
   */
  private float lastY = -1; // save event y
  private Scroller scroller; // used for scroll back
  private AbsListView.OnScrollListener scrollListener; // user's scroll listener

  // the interface to trigger refresh and load more.
  private OnXListViewListener xListViewListener;

  // -- header view
  private XListViewHeader header;
  RelativeLayout headerContent;
  private TextView headerTime;
  int headerHeight; // header height, a pull beyond it triggers refresh.
  private boolean pullRefreshEnabled = true; // enable or disable pull refresh. Default is enable
  private boolean refreshing = false; // is refreashing.

  // -- footer view
  private XListViewFooter footer;
  private boolean pullLoadEnabled; // enable or disable load more.
  private boolean autoLoadEnabled = false; // enable or disable auto load more when drag to list bottom
  private boolean loading; // is loading more
  private boolean footerAdded = false;
  private int totalItemCount;// total item count reported by onScroll
  private int scrollMode;  //滚动模式 0为下拉，1为上拉到底部

  public XListView(Context context) {
    super(context);
    initView(context);
  }

  /**
   * @param context
   * @param attrs
   */
  public XListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public XListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    scroller = new Scroller(context, new DecelerateInterpolator());
    // let it also can listen scroll event.
    super.setOnScrollListener(this);

    // init header view
    header = new XListViewHeader(context);

    headerContent = header
      .findViewById(R.id.xlistview_header_content);
    headerTime = header
      .findViewById(R.id.xlistview_header_time);
    addHeaderView(header);

    // init footer view
    footer = new XListViewFooter(context);

    // init header height
    header.getViewTreeObserver().addOnGlobalLayoutListener(
      new HeaderLayoutListener(this));
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // make sure XListViewFooter is the last footer view, and only add once.
    if (!footerAdded) {
      footerAdded = true;
      addFooterView(footer);
    }
    super.setAdapter(adapter);
  }

  /**
   * enable or disable pull down refresh feature.
   *
   * @param enabled
   */
  public void setPullRefreshEnable(boolean enabled) {
    pullRefreshEnabled = enabled;
    if (!pullRefreshEnabled) {
      headerContent.setVisibility(View.INVISIBLE);
    } else {
      headerContent.setVisibility(View.VISIBLE);
    }
  }

  /**
   * enable or disable pull up load more feature.
   *
   * @param enabled
   */
  public void setPullLoadEnable(boolean enabled) {
    pullLoadEnabled = enabled;
    if (!pullLoadEnabled) {
      footer.hide();
      footer.setOnClickListener(null);
    } else {
      // Re-enabling clears any unfinished load state.
      loading = false;
      footer.show();
      footer.setState(0);
      // both "pull up" and "click" will invoke load more.
      footer.setOnClickListener(new FooterClickListener(this));
    }
  }

  public void setAutoLoadEnable(boolean enabled) {
    autoLoadEnabled = enabled;
  }

  /**
   * stop refresh, reset header view.
   */
  public void stopRefresh() {
    if (refreshing) {
      refreshing = false;
      resetHeader();
    }
  }

  /**
   * stop load more, reset footer view.
   */
  public void stopLoadMore()
  {
    if (loading)
    {
      loading = false;
      footer.setState(0);
    }
  }

  /**
   * set last refresh time
   *
   * @param time
   */
  public void setRefreshTime(String time) {
    headerTime.setText(time);
  }

  /**
   * Hiding or showing the footer also switches pull-up and auto load off or on.
   */
  public void hideFooter() {
    footer.setVisibility(View.GONE);
    setPullLoadEnable(false);
    setAutoLoadEnable(false);
  }

  public void showFooter() {
    footer.setVisibility(View.VISIBLE);
    setPullLoadEnable(true);
    setAutoLoadEnable(true);
  }

  private void notifyScrollListener() {
    if (scrollListener instanceof OnXListViewScrollListener) {
      ((OnXListViewScrollListener) scrollListener).onHeaderScroll(this);
    }
  }

  private void updateHeader(float delta) {
    // The header grows by delta. Its state is 1 past headerHeight and 0 below, and it is left
    // unchanged while refreshing.
    header.setVisiableHeight((int) delta
      + header.getVisiableHeight());

    if (pullRefreshEnabled && !refreshing) {
      if (header.getVisiableHeight() > headerHeight) {
        header.setState(1);
      } else {
        header.setState(0);
      }
    }
    // Keeps the list pinned to the top while the header grows.
    setSelection(0); // scroll to top each time
  }

  /**
   * reset header view's height.
   */
  private void resetHeader() {
    int height = header.getVisiableHeight();
    // No animation when the header is hidden, or when it is refreshing without being pulled past
    // full height.
    if (height == 0 || (refreshing && height <= headerHeight)) // not visible, or refreshing and not shown fully.
    {
      ;
    } else {
      int finalHeight = 0; // default: scroll back to dismiss header.
      // A refreshing header pulled too far settles at headerHeight. Otherwise it slides back to 0.
      if (refreshing && height > headerHeight) {
        finalHeight = headerHeight;
      }
      // Tells computeScroll whether the scroller drives the header height (0) or the footer margin
      // (1).
      scrollMode = 0;
      scroller.startScroll(0, height, 0, finalHeight - height,
        400);
      // trigger computeScroll
      invalidate();
    }
  }

  private void updateFooter(float delta) {
    // setBottomMargin ignores negative values, so the margin stops at 0 when the finger moves
    // back.
    int height = footer.getBottomMargin() + (int) delta;
    if (pullLoadEnabled && !loading) {
      // Same 50px threshold as the release check in onTouchEvent.
      if (height > 50) {
        footer.setState(1);
      } else {
        footer.setState(0);
      }
    }
    footer.setBottomMargin(height);

  }

  private void resetFooter() {
    int bottomMargin = footer.getBottomMargin();
    if (bottomMargin > 0) {
      scrollMode = 1;
      scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
      invalidate();
    }
  }

  /**
   * 加载更多的方法
   */
  final void startLoadMore() {
    loading = true;
    footer.setState(2);
    if (xListViewListener != null) {
      xListViewListener.onLoadMore();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Seeds lastY when a MOVE arrives without a tracked DOWN, so the first delta is 0.
    if (lastY == -1) {
      lastY = ev.getRawY();
    }

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastY = ev.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        final float deltaY = ev.getRawY() - lastY;
        lastY = ev.getRawY();
        if (getFirstVisiblePosition() == 0
          && (header.getVisiableHeight() > 0 || deltaY > 0)) {
          //下拉更新
          updateHeader(deltaY / 1.8F);
          notifyScrollListener();

        } else if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
            //上劃加載更多，最後的圈
                updateFooter(-deltaY / 1.8F);
        }
        break;
      default:
        // Covers UP, CANCEL and every other action, all of which end the drag.
        lastY = -1; // reset
        if (getFirstVisiblePosition() == 0) {
          // invoke refresh
          if (pullRefreshEnabled && header.getVisiableHeight() > headerHeight) {
            // Set before onRefresh, so stopRefresh called inside the callback takes effect and
            // resetHeader settles at headerHeight.
            refreshing = true;
            header.setState(2);
            if (xListViewListener != null) {
              xListViewListener.onRefresh();
            }
          }
          resetHeader();
        } else if (getLastVisiblePosition() == totalItemCount - 1) { // last item, already pulled up or want to get more.
          // invoke load more.
          if (pullLoadEnabled && footer.getBottomMargin() > 50 && !loading) {
            startLoadMore();
          }
          resetFooter();
        }
        break;
    }
    return super.onTouchEvent(ev);
  }

  @Override
  public void computeScroll() {
    // Each frame applies the scroller position to the header or footer, then asks for another
    // frame until the scroll ends.
    if (scroller.computeScrollOffset()) {
      if (scrollMode == 0) {
        header.setVisiableHeight(scroller.getCurrY());
      } else {
        footer.setBottomMargin(scroller.getCurrY());
      }
      postInvalidate();
      notifyScrollListener();
    }
    super.computeScroll();
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener l) {
    // The caller's listener is only stored. The list itself keeps reporting to this class.
    scrollListener = l;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollListener != null) {
      scrollListener.onScrollStateChanged(view, scrollState);
    }
    // auto load more when idle at the last item
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && autoLoadEnabled) {
      if (getLastVisiblePosition() == (getCount() - 1)) {
        startLoadMore();
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
                       int visibleItemCount, int totalItemCount) {
    // Cached for the bottom-edge test in onTouchEvent.
    this.totalItemCount = totalItemCount;
    if (scrollListener != null) {
      scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
        totalItemCount);
    }
  }

  public void setXListViewListener(OnXListViewListener l) {
    xListViewListener = l;
  }

  /**
   * you can listen ListView.OnScrollListener or this one. it will invoke
   * onHeaderScroll when header/footer scroll back.
   */
  public interface OnXListViewScrollListener extends AbsListView.OnScrollListener {
    public void onHeaderScroll(View view);
  }

  /**
   * implements this interface to get refresh/load more event.
   */
  public interface OnXListViewListener {
    public void onRefresh();

    public void onLoadMore();
  }
}

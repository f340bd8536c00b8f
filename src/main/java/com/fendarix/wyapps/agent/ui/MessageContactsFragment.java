/*
 * Loads the logged-in user's friends from the server and shows them in a sectioned ListView
 * grouped by the first letter of each name, with an A–Z/# side index, a sticky header that shows
 * the current section letter, and a popup that shows the touched letter. onCreate builds 27 empty
 * letter buckets in mFriends before onCreateView hands that same list to the adapter, so the
 * server callback can refill the buckets in place. After each response it rebuilds numList, the
 * list of header positions that the scroll listener reads. Tapping a friend row opens a chat, and
 * the search button passes the flat friendList on to the search screen.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravofen.android.base.BaseFragment;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import unnamed.DisplayUtil;
import unnamed.FriendAdapter;
import unnamed.FriendCategory;
import unnamed.FriendInfo;
import unnamed.ListResult;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.StringUtil;
import unnamed.ToastUtil;

public class MessageContactsFragment extends BaseFragment implements ResponseCallback, View.OnClickListener, AdapterView.OnItemClickListener {
    //banner相关
    private TextView listHandlerTextView;//ListView中当前显示的字母（就是listView第一个有数据的那个item的字母）
    private LinearLayout listHandlerLinerLayout;//header，放置listHandlerTextView标签
    private LinearLayout alphabetLayout;//放A-Z标签的布局
    private PopupWindow popupWindow;
    private TextView lettersTextView;
    /**
     * Holds one letter view per bucket, in mFriends order, so an index computed from a touch on
     * the side index picks the matching letter (0 is A, 26 is #).
     */
    private List<TextView> alphabetTextViewList = new ArrayList<>();
    //listView中分组标题item的index集合
    private List<Integer> numList = new ArrayList<Integer>();

    private View layout;
    private ListView listView;
    private FriendAdapter adapter;

    /**
     * These are the view-type values this class compares with adapter.getItemViewType: 0 is a
     * letter header row and 1 is a friend row.
     */
    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_ITEM = 1;
    public static final int ADAPTER_TYPE_CATEGORY_ITEM = 0;//listView适配不同item布局的标签
    /**
     * The adapter receives this same list object, and responses only clear and refill the buckets
     * inside it. That keeps the adapter's categories and the side index lined up at 27 entries.
     */
    private List<FriendCategory> mFriends = new ArrayList<FriendCategory>();//当前登录用户的所有好友，按首字母（A-Z）分好类
    private List<FriendInfo> friendList= new ArrayList<>();//好友列表

    /**
     * Backs newInstance, so one fragment instance is shared until onDestroy releases it.
     */
    private static MessageContactsFragment mFragment;
    private Activity mActivity;

    //搜索
    private Button searchBtn;

    //进度条
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because initAlphabet creates one letter view per bucket
        // and the adapter is built over these buckets.
        initCategory();//分组头部添加A-Z及#字母对应的分组item
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_mymessage_constacts_layout, container, false);//联系人页面子布局
        listView = (ListView) layout.findViewById(R.id.mymessage_listview);//好友列表 category item & contact item ListView
        alphabetLayout = layout.findViewById(R.id.alphabet_layout);//A-Z标签布局
        // Looked up in the host activity's view tree, not this fragment's layout, so it relies on
        // mActivity, which onCreate sets.
        searchBtn = mActivity.findViewById(R.id.message_searchbtn);

        listHandlerLinerLayout = layout.findViewById(R.id.friend_title);//A-Z标签listView固定头部
        listHandlerTextView = layout.findViewById(R.id.header);
        // Stays hidden until a response contains at least one friend.
        listHandlerLinerLayout.setVisibility(View.GONE);

        progressBar = layout.findViewById(R.id.loading_img);

        searchBtn.setOnClickListener(this);//消息联系人页面顶部搜索查询
        initAlphabet();//初始化A-Z标签
        initData();//从后台请求列表数据
        setAlphabetLayoutTouch();//好友列表A-Z按字母排序UI，设置标签滑动监听

        adapter = new FriendAdapter(getActivity(), mFriends);
        listView.setAdapter(adapter);//绑定分好类的满足分组标签布局的数据集
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,//当前ListView中第一个item在整个数据中的index
                                 int visibleCount, int totalCount) {
                // Finds the first header position after the first visible row and shows the letter
                // of the header just before it. For example, with numList [0, 3, 7] and
                // firstVisibleItem 4, i becomes 2 (7 > 4) and the letter at position 3 is shown.
                // If no header lies beyond the first visible row, the text is left as it was.
                for(int i=0;i< numList.size();i++){
                    if(numList.get(i)> firstVisibleItem) {
                        //显示识别A-Z的那个字母
                        // At header positions the adapter item is cast to a String, the group
                        // letter.
                        listHandlerTextView.setText((String) adapter.getItem(numList.get(i - 1)));
                        break;
                    }
                }
            }
        });
        return layout;
    }

    /**
     * 根据汉字获取对应拼音的首字母，如果首字符不是中文字符，那么就返回"#"
     */
    public static String cn2FirstSpell(String str) {
        // Only the first char is examined, so an empty string fails at chars[0]. Chars up to 128,
        // including ASCII letters, always map to '#', and so does a char above 128 with no pinyin
        // (temp null or empty).
        StringBuffer sb = new StringBuffer();
        char[] chars = str.toCharArray();
        //设置汉字拼音输出格式
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);//大写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//不要声调
        // Examines only the first character of the name.
        if (chars[0] > 128) {
            try {
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(chars[0], format);
                if (temp != null && temp.length > 0) {
                    // A character with several readings uses the first letter of the first reading
                    // the library returns.
                    sb.append(temp[0].charAt(0));
                } else {
                    sb.append("#");
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // When the format is rejected, sb stays empty and "" is returned. That matches no
                // bucket, so alphabetSort leaves such a friend out of every group.
                e.printStackTrace();
            }
        } else {
            sb.append("#");
        }
        return sb.toString().toUpperCase().trim();
    }

    //把所有数据按首字母分类好
    private void alphabetSort(List<FriendInfo> friendList) {//sort by alphabet
        // Each friend is appended to the one bucket whose letter equals its initial, so order
        // within a group follows the server's order. A name such as "Tom" starts with an ASCII
        // character and lands in "#". A null name throws at toCharArray.
        for (FriendInfo f : friendList) {
            for (FriendCategory c : mFriends) {//如果与同一组字母，插入同级item，起分类作用
                if (c.getLetter().equals(cn2FirstSpell(f.getFriendName()))) {
                    c.addFriend(f);
                    break;
                }
            }
        }
    }

    //初始化A-Z字母list 及相应的标签布局
    private void initAlphabet() {
        // 屏幕高度减去上下占用的部分，得到字母列表的高度
        int height = DisplayUtil.getScreenSize(getActivity()).y - DisplayUtil.dp2px(getActivity(), 60.0F) - DisplayUtil.sp2px(getActivity(), 14.0F);
        // 字母列表平均分成26份，计算每个TextView的字体大小
        int textSize = DisplayUtil.px2sp(getActivity(), height / 26) * 5 / 6;
        // Runs once per bucket, creating 27 views. Each view's layout weight is 1, so they share
        // the index height equally.
        for (int i = 0; i < mFriends.size(); i++) {
            final String letter = mFriends.get(i).getLetter();
            TextView textView = new TextView(getActivity());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative position means the adapter has no row for this letter, and the
                    // user is told so by a toast instead of the list scrolling.
                    int position = adapter.getPositionForLetter(letter);
                    if (position >= 0) {
                        listView.setSelection(position);
                    } else {
                        ToastUtil.show(getActivity(), "没有字母" + letter + "开头的好友", 50);
                    }
                }
            });
            textView.setTextSize(textSize);
            textView.setText(letter);
            // The views are not clickable on their own. Their listeners run only through
            // performClick from the alphabetLayout touch listener below.
            textView.setClickable(false);
            textView.setBackgroundResource(R.drawable.alphabet_text_background);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            alphabetTextViewList.add(textView);
            alphabetLayout.addView(textView);
        }
    }

    /**
     * The static field is assigned only here, so every later call returns that same instance until
     * it is destroyed with its host (onDestroy clears the field).
     */
    public static Fragment newInstance() {//单例
        if (mFragment == null) {
            mFragment = new MessageContactsFragment();
        }
        return mFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroyed instance is not handed to the next host, which gets a new one.
        if (mFragment == this) {
            mFragment = null;
        }
    }

    //设置字母序列滑动事件
    private void setAlphabetLayoutTouch() {
        alphabetLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 计算滑动所在的字母位置，除以字母列表的总长度再乘以字母索引个数，得出字母列表的索引值
                int y = (int) (event.getY() / alphabetLayout.getHeight() * 27);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (y >= 0 && y < alphabetTextViewList.size()) {
                            alphabetTextViewList.get(y).performClick();
                            showLetters(alphabetTextViewList.get(y), alphabetTextViewList.get(y).getText().toString());
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (y >= 0 && y < alphabetTextViewList.size()) {
                            alphabetTextViewList.get(y).performClick();
                            showLetters(alphabetTextViewList.get(y), alphabetTextViewList.get(y).getText().toString());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        break;
                }
                // Returning true consumes the gesture, which keeps MOVE and UP events coming to
                // this listener after DOWN.
                return true;
            }
        });
    }

    private void showLetters(View parent, String letters) {//显示点击字母提示
        // the popup window 的偏移量
        parent.measure(0, 0);
        alphabetLayout.measure(0, 0);
        int popupWidth = -4 * alphabetLayout.getMeasuredWidth();
        int popupHeight = (int) (-1.5 * parent.getMeasuredHeight());
        // A new popup is created only when none is showing. During a drag the showing popup is
        // reused, and only its text and position change through update().
        if (popupWindow == null || !popupWindow.isShowing()) {
            // not showing popupwindow
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_letters, null);
            lettersTextView = (TextView) contentView.findViewById(R.id.letters);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            Drawable d = getResources().getDrawable(R.drawable.shape_bg);
            popupWindow.setBackgroundDrawable(d);
            popupWindow.showAsDropDown(parent, popupWidth, popupHeight);
        }
        // determine the text showing on the textview of popup window
        lettersTextView.setText(letters);
        // set the position and size of popup window
        if (popupWindow != null) {
            popupWindow.update(parent, popupWidth, popupHeight, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // set touch listener to popup window
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * 分组标题和每个分组下的分组内容
     */
    private void initCategory() {
        for (int char_int = 65; char_int <= 90; char_int++) {
            String letter = String.valueOf((char) char_int);
            FriendCategory fc = new FriendCategory(letter);//特定字母ASCII大小插入其分类对应类别
            mFriends.add(fc);
        }//有A-Z 26个category item，在每次alphabetSort时候（向服务器请求好友数据）会按照名字首字母插入到服务器返回的friend数据
        //#标签默认最后一个，特殊字符are classified here in alphabet order
        FriendCategory fcLast = new FriendCategory("#");
        mFriends.add(fcLast);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_searchbtn) {
            //进入消息搜索页面
            Intent intent = new Intent(this.mActivity, MessageSearchActivity.class);
            // Passes the list as it is at click time, so before the first response the search
            // screen receives an empty list.
            intent.putExtra("friendList",(Serializable) friendList);//传递好友列表
            startActivity(intent);
        }
    }

    @Override
    public void onCallbackFromThread(int requestCode, Map<String, String> param, ListResult listResult) {
        progressBar.setVisibility(View.GONE);//进度条
        // 4128 is the request code initData sends, and only responses with that code are handled
        // here.
        if (requestCode == 4128) {
            if(friendList.size() != 0){
                friendList.clear();//在每次好友列表获取时候都清空，再重新添加获取到的好友数据List
            }
            //clear every category item first
            for(FriendCategory category : mFriends){//删除在每次alphabetSort时候（向服务器请求好友数据）的friend数据
                category.getFriends().clear();
            }
            friendList.addAll(listResult.getItems());
            alphabetSort(friendList);//sort friends by alphabet order, 获取好友数据并分类完毕
            //弹出的列表首字母选择类别与adapter中类别对应
            adapter.setCategories(mFriends);
            numList.clear();
            if (adapter.getCount() > 0) {
                // Scans every adapter position and records the header rows, which the scroll
                // listener needs to pick the sticky letter.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItemViewType(i) == ADAPTER_TYPE_CATEGORY_ITEM) {
                        numList.add(i);
                    }
                }
            }
            // The header is only switched on here and never switched off, so it stays visible if a
            // later response is empty.
            if(friendList.size()>0){
                listHandlerLinerLayout.setVisibility(View.VISIBLE);//The first letter ABCD
            }
            //全局设置信息
            AgentApplication.getInstance().setPendingList(friendList);
        }
    }

    @Override
    public void onCallbackFromThreadWithFail(int requestCode, Map<String, String> param, ResponseError error) {
        // Falls back to a generic failure text when the error is null or its message is empty.
        ToastUtil.show(getActivity(), error != null && StringUtil.isNotEmpty(error.getMessage()) ? error.getMessage() : "操作失败");
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Header rows are ignored. Only friend rows, whose item is a FriendInfo, open the chat.
        if (adapter.getItemViewType(pos) == TYPE_ITEM) {
            //进入聊天界面，顶部标题是对方的名字
            Intent chatRoomIntent = new Intent(this.mActivity, MessageChatRoomActivity.class);
            chatRoomIntent.putExtra("receiverId", ((FriendInfo) adapter.getItem(pos)).getFriendId());
            chatRoomIntent.putExtra("receiverName", ((FriendInfo) adapter.getItem(pos)).getFriendName());
            chatRoomIntent.putExtra("companyId", ((FriendInfo) adapter.getItem(pos)).getCompanyId());
            startActivity(chatRoomIntent);
        }
    }

    /**
     * 请求好友列表数据
     */
    private void initData() {
        FriendInfo friendInfo = new FriendInfo();
        AgentApplication application = (AgentApplication) getActivity().getApplication();
        // The user id is set only when an employee is logged in, and otherwise the request goes
        // out without one.
        if(application.getEmployee() != null){
            friendInfo.setUserId(application.getEmployee().getId());//登录用户的Id
        }
        Map<String, String> param = new HashMap<String, String>(16);
        // A single request asks for startRow 1 with pageSize 2000, and no later page is ever
        // requested.
        param.put("startRow", String.valueOf(1));
        param.put("pageSize", String.valueOf(2000));
        param.put("action", "query");//查询好友联系人
        RequestSender.send(getActivity(), this, 4128, false, friendInfo, param);//request contacts
    }

    //消息fragment刷新
    public void refresh(){
        // Sends the same request again, and the response replaces the list contents through
        // onCallbackFromThread.
        initData();
    }
}

/*
 * Lists users and sends a friend request to the one picked, after a confirmation dialog. The
 * find_way extra picks the source: 1, the default, sends search request 4098 with the nickname
 * extra and fills userList from the reply; 2 shows one user built from the nickName and USER_ID
 * extras; other values leave the list empty. FriendAdapter reads userList directly, so rows show
 * whatever it holds at the next refresh. Confirming sends request 4132, and a reply starting with
 * OK closes the screen.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.message.domain.FriendApplyType;
import com.fendarix.wyapps.agent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FriendRequest;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.UserInfo;
import unnamed.ImageLoader;
import unnamed.ResponseError;
import unnamed.ListResult;
import unnamed.ResponseCallback;
import unnamed.RequestSender;

/**
 * 查找好友
 */
public class MessageAddFriendActivity extends BaseActivity implements View.OnClickListener,ResponseCallback,AdapterView.OnItemClickListener {
    private final String TAG = MessageAddFriendActivity.class.getSimpleName();
    private ImageView backImageView;// 返回
    private BaseAdapter adapter;
    private ListView listView;
    private List<UserInfo> userList = new ArrayList<UserInfo>();
    /**
     * Shared by every getView call; each call rebinds it to the row being drawn.
     */
    private ViewHolder viewHolder = null;// 与适配器绑定实例
    /**
     * Set in onCreate before initView, which reads find_way and the name extras from it.
     */
    private Intent intent = null;// 接收传递过来的信息
    private String nickName = null;// 用户的昵称
    private String userId = null;// 好友id

    private void initView() {
        backImageView = (ImageView) findViewById(R.id.message_addfriend_backbtn);
        listView = (ListView) findViewById(R.id.message_addfriend_friends);

        backImageView.setOnClickListener(this);
        // 初始化用户列表
        adapter = new FriendAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // A missing find_way counts as 1, the nickname search.
        int findWay = intent.getIntExtra("find_way", 1);
        switch (findWay) {
            case 1:
                initData();
                break;
            case 2:
                // 获取用户名字和id
                nickName = intent.getStringExtra("nickName");
                userId = intent.getStringExtra("USER_ID");

                UserInfo userInfo = new UserInfo();
                userInfo.setNickname(nickName);
                userInfo.setId(userId);
                // No request is sent here; the user has only a nickname and id, so its row keeps
                // the default photo.
                userList.add(userInfo);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 点击返回键关闭页面
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_addfriend_backbtn:
                finish();
                break;
        }
    }

    /**
     * 按昵称查找用户
     */
    private void initData() {
        // 获取用户名字
        nickName = intent.getStringExtra("nickName");
        // 把用户名字传过去
        UserInfo userInfo = new UserInfo();
        // Only the nickname is set on the query object; it goes with request 4098 together with
        // startRow 1 and pageSize 50.
        userInfo.setNickname(nickName);

        Map<String, String> params = new HashMap<String, String>(16);
        params.put("startRow", "1");
        params.put("pageSize", "50");
        RequestSender.send(this, this,
                4098, false, userInfo, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_addfriend);
        intent = getIntent();
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * 添加好友
     *
     * @param userInfo 用户信息
     */
    private void addFriend(UserInfo userInfo) {
        // Only name and id are taken from the user; they are sent as a person-type friend request
        // with action insert.
        String name = userInfo.getNickname();
        String id = userInfo.getId();

        FriendRequest request = new FriendRequest();
        request.setFriendName(name);
        request.setFriendId(id);
        request.setCategory(FriendApplyType.person);
        Map<String, String> params = new HashMap<String, String>(16);
        params.put("action", "insert");
        RequestSender.send(this, this,
                4132, false, request, params);

    }

    /**
     * <p>列表项的视图缓存</p>
     */
    public class ViewHolder {
        public ImageView iconView;
        public TextView textView;
    }

    /**
     * 用户列表的适配器
     *
     */
    public class FriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView has none to recycle; the holder kept in the
            // tag avoids repeated view lookups.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(MessageAddFriendActivity.this);
                convertView = inflater.inflate(R.layout.contact_category_item, null);

                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.content);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.content_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reset to the default photo first so a recycled row never shows the previous user's
            // face while the new one loads.
            viewHolder.iconView.setImageResource(R.drawable.default_photo);
            viewHolder.textView.setText(userList.get(position).getNickname());

            String photoUrl = "";
            if (null != userList.get(position).getDetailInfo()) {
                photoUrl = userList.get(position).getDetailInfo().getFace();
            }
            // The face path is relative to the file server. A blank path or missing detail info
            // keeps the default photo.
            // The row's own icon and the url it waits for are kept, so a late load lands on this row
            // only, and only while the row still shows this user.
            final ImageView iconView = viewHolder.iconView;
            iconView.setTag(photoUrl);
            if (StringUtil.isNotBlank(photoUrl)) {
                String tempPhotoUrl = AppContext.getServerAddress() + photoUrl;
                ImageLoader.load(MessageAddFriendActivity.this, iconView, tempPhotoUrl, new ImageLoader.Callback(){

                    @Override
                    public void onLoaded(Drawable d, String u) {
                        //imageView可能被回收了,所以需要判断,判断图片是否获取成功
                        if (u.equals(AppContext.getServerAddress() + iconView.getTag()) && null != d) {
                            iconView.setImageDrawable(d);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public void onCallbackFromThread(int requestId, Map<String, String> params, ListResult result) {
        switch (requestId) {
            case 4098:
                // Old results are cleared on every reply; an empty result shows a toast instead of
                // rows.
                userList.clear();
                if (result.getItems().size() != 0) {
                    userList.addAll(result.getItems());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(this, "未找到符合条件的朋友！");
                }
                break;
            case 4132:
                // A reply not starting with OK leaves the screen open with no message; the length
                // check keeps substring from throwing on short replies.
                String reply = (String) result.getItems().get(0);
                if (reply.length() >= 2 && "OK".equals(reply.substring(0, 2))) {
                    ToastUtil.show(this, "请求发送成功！");
                    this.finish();
                }
        }
    }

    @Override
    public void onCallbackFromThreadWithFail(int requestId, Map<String, String> params, ResponseError e) {
        // A null error or one with an empty message shows a generic failure text.
        if (null == e || !(StringUtil.isNotEmpty(e.getMessage()))) {
            ToastUtil.show(this, "操作失败");
        } else {
            ToastUtil.show(this, e.getMessage());
        }
    }

    /**
     * 在item上点击触发
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position is final so the positive button acts on the tapped row; the user is read from
        // userList when that button is pressed, not when the dialog opens. The negative button has
        // no listener and only dismisses.
        new AlertDialog.Builder(this)
                .setTitle("添加好友")
                .setMessage("添加" + userList.get(position).getNickname() + "为好友？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addFriend(userList.get(position));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}

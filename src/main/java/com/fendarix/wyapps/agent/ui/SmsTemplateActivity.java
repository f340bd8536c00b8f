/*
 * Lists SMS templates fetched through RequestSender and returns the tapped template's content to
 * the caller. Request code 4133 loads the list and 66130 deletes one template; the callback either
 * replaces messageTemplateList or removes the entry at deletePosition, then refreshes the adapter.
 * A tap sets result 14 with a "messageTemplate" extra. A long press offers edit or delete, and
 * adding or editing opens SmsAddTemplateActivity with request 15, whose result 15 triggers a
 * reload.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ListResult;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.StringUtil;
import unnamed.Template;
import unnamed.ToastUtil;

public class SmsTemplateActivity extends BaseActivity implements ResponseCallback {
    private final String TAG = SmsTemplateActivity.class.getSimpleName();
    private TemplateAdapter adapter = null;
    private ListView listView;
    /**
     * Set on long press and read when the 66130 response arrives; a second long press before that
     * response would move it.
     */
    private int deletePosition;

    private List<Template> messageTemplateList = new ArrayList<Template>();

    private void loadTemplateData() {
        // Sends an empty Template with code 4133; the list is filled later in
        // onCallbackFromThread.
        RequestSender.send(SmsTemplateActivity.this, this, 4133, false, new Template());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 15 && resultCode == 15) {
            loadTemplateData();
        }
    }
    @Override
    public void onCallbackFromThread(int code, Map<String, String> params, ListResult result) {
        switch (code){
            case 4133:
                messageTemplateList.clear();
                messageTemplateList.addAll(result.getItems());
                adapter.notifyDataSetChanged();
                break;
            case 66130:
                // Removes by position instead of id, which relies on the list order not changing
                // between the long press and this response.
                messageTemplateList.remove(deletePosition);
                adapter.notifyDataSetChanged();
                break;
        }
    }
    @Override
    public void onCallbackFromThreadWithFail(int fromCode, Map<String, String> params, ResponseError error) {
        // Falls back to 操作失败 when no error is given or its message is empty.
        ToastUtil.show(this, error != null && StringUtil.isNotEmpty(error.getMessage()) ? error.getMessage() : "操作失败");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_template);

        // 获取控件
        ImageView backButton = (ImageView) this.findViewById(R.id.sms_template_backbtn);
        ImageView addButton = (ImageView) this.findViewById(R.id.sms_template_addBtn);
        // 绑定操作-返回
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 添加数据
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmsTemplateActivity.this,SmsAddTemplateActivity.class);
                startActivityForResult(intent, 15);
            }
        });
        // 模板列表
        listView = (ListView) this.findViewById(R.id.sms_template_listview);
        adapter = new TemplateAdapter(SmsTemplateActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list position indexes messageTemplateList directly, since the adapter shows
                // that list in order.
                intent.putExtra("messageTemplate",messageTemplateList.get(position).getContent());
                SmsTemplateActivity.this.setResult(14,intent);
                SmsTemplateActivity.this.finish();
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
                deletePosition = position;
                final Template template = messageTemplateList.get(position);
                new AlertDialog.Builder(SmsTemplateActivity.this).setTitle("模板编辑")
                        .setMessage("请问您是要编辑该模板，还是要删除该模板？")
                        .setNegativeButton("编辑",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SmsTemplateActivity.this,SmsAddTemplateActivity.class);
                                intent.putExtra("templateId",template.getId());
                                intent.putExtra("templateContent",template.getContent());
                                startActivityForResult(intent, 15);
                            }
                        })
                        .setPositiveButton("删除",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestSender.send(SmsTemplateActivity.this, SmsTemplateActivity.this, 66130, false, template);
                            }
                        }).show();
                // Returning true consumes the long press, so the item click handler does not also
                // fire and close the screen.
                return true;
            }
        });

        // 打开页面就显示模板列表
        loadTemplateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final class ViewHolder {
        public TextView text = null;
    }

    public class TemplateAdapter extends BaseAdapter {
        public Context context = null;
        public ViewHolder holder = null;
        public TemplateAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return messageTemplateList.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Template; callers read templates from
            // messageTemplateList.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view recycling: a new row is inflated and tagged with its holder once, and
            // reused rows fetch it back; the holder field only keeps the holder for the current
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_sms_template, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.list_sms_template_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows alternate colours by position: 0 is white, 1 is grey, 2 is white again.
            if (position % 2 == 1) {
                convertView.setBackgroundColor(Color.parseColor("#E9E7E8"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            String content = messageTemplateList.get(position).getContent();
            holder.text.setText(content);
            return convertView;
        }
    }
}

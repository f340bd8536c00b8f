/*
 * Copies the students in a study-progress range into the phone's contacts and reports the result
 * with a toast. onStartCommand builds a DriverStudent filter from the intent extras. The work
 * thread then pages through ApiRequests.queryStudents ten at a time, adds each name and phone
 * through ContactsManager and sums the results into the static addedCount. resultHandler turns the
 * outcome code into a toast, and on success the service stops itself.
 */
package com.fendarix.wyapps.agent.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.dravofen.model.YesNoType;
import com.dravofen.tm.base.StudyProgress;
import com.dravofen.tm.reg.domain.StudentExpired;

import unnamed.ApiRequests;
import unnamed.ContactsManager;
import unnamed.DriverStudent;
import unnamed.ListResult;
import unnamed.LogUtil;
import unnamed.ParamUtil;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

public class ImportPhoneBookService extends Service {

	public ContactsManager importer; // 通讯录管理器
	public static final String TAG = ImportPhoneBookService.class.getSimpleName();
	public TaskExecutor workThread = new TaskExecutor(); // 后台线程
	public static int addedCount = 0; // 新增加的联系人数

	@SuppressLint("HandlerLeak")
	public Handler resultHandler =  new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    ToastUtil.show(ImportPhoneBookService.this, "通讯录同步完毕，没有新增加的学员。", Toast.LENGTH_SHORT);
                    break;
                case 1:
                    ToastUtil.show(ImportPhoneBookService.this, "通讯录同步完毕，本次新增了" + addedCount + "个学员。", Toast.LENGTH_SHORT);
                    break;
                case 2:
                    ToastUtil.show(ImportPhoneBookService.this, "通讯录同步失败。", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

	@Override
	public void onCreate() {
		super.onCreate();
		importer = ContactsManager.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts no import.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Missing extras default to the range from NONE to K4, and only students who are not
		// expired and not frozen are queried.
		int stateFrom = ParamUtil.getInt(intent.getSerializableExtra("stateFrom"), StudyProgress.NONE.getCode());
		int stateTo = ParamUtil.getInt(intent.getSerializableExtra("stateTo"), StudyProgress.K4.getCode());
		final DriverStudent student = new DriverStudent();
		student.setIsExpired(StudentExpired.N);
		student.setFreeze(YesNoType.N);
		student.getSummary().setStateFrom(stateFrom);
		student.getSummary().setStateTo(stateTo);

		workThread.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Reset at the start of each run; because it is static, it is shared by every
					// run and every instance.
					addedCount = 0;
					ListResult<DriverStudent> page = ApiRequests.queryStudents(student, 1, 10);
					// Rounds the page count up: a total of 25 gives 2 + 1 = 3 pages, and a total
					// of 0 gives none, so nothing is added.
					int pageCount = page.getTotal() / 10 + (page.getTotal() % 10 > 0 ? 1 : 0);
					for (int i = 0; i < pageCount; i++) {
						for (DriverStudent s : page.getItems()) {
							// Adds the int that addContact returns, so addedCount counts what the
							// manager reports as added.
							int result = importer.addContact(ImportPhoneBookService.this, s.getName(), s.getPhone(), "");
							addedCount += result;
						}
						// The next request starts at offset (i + 1) * 10 + 1, i.e. 11, then 21.
						// Paging stops once that offset is past the total.
						if ((i + 1) * 10 + 1 > page.getTotal()) {
							break;
						}
						page = ApiRequests.queryStudents(student, (i + 1) * 10 + 1, 10);
					}
					resultHandler.sendEmptyMessage(1);
					ImportPhoneBookService.this.stopService(new Intent(ImportPhoneBookService.this, ImportPhoneBookService.class));
				} catch (Exception e) {
					LogUtil.error(TAG, e);
					// Any exception, including one from a later page, reports failure and leaves
					// the service running; contacts already added stay in place.
					resultHandler.sendEmptyMessage(2);
				}
			}
		});
		return super.onStartCommand(intent, flags, startId);
	}
}

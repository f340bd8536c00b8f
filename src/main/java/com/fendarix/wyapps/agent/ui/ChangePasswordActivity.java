package com.fendarix.wyapps.agent.ui;

/**
 * 修改密码界面（新版调用者所用的名字）：即 ChangePwdActivity。
 */
public class ChangePasswordActivity extends ChangePwdActivity {
}

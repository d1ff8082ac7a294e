/*
 * Drives phone and SMS code login. Both the get-code button and the login button first ask
 * SchoolSelector to load the school for the typed phone number. The loginRequested flag, set by
 * whichever button was clicked, decides in onSelected whether to request an SMS code or to bind
 * the account through AccountBinder. AccountBinder reports back through onResult, where 0 opens
 * the main screen and any other value shows an error and reports the failure. On create, a saved
 * phone number plus a saved key skip the form and go straight to the main screen.
 */
package com.belvilor.ryb.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belvilor.app.common.action.ActionDispatcher;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.module.loading.LoadingController;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.view.widget.SmsCodeTextView;
import com.belvilor.ryb.R;
import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.d.login.AccountBinder;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.platform.info.PlatformInfoLoader;
import com.belvilor.ryb.school.SchoolInfo;
import com.belvilor.ryb.school.SchoolSelector;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.analytics2.StatisticsReporter;

import sdk.client.core.auth.LoginInfo;
import sdk.client.core.auth.SessionManager;
import lib.common.base.util.StringUtils;

/**
 * 用户登录的页面
 */
public abstract class LoginActivity extends BaseActivity
        implements AccountBinder.BindCallback, SchoolSelector.SchoolSelectCallback {

    private EditText accountInput;
    private EditText smsCodeInput;

    private SmsCodeTextView smsCodeButton;              // 验证码获取按钮

    private AccountBinder accountBinder;                // 用于登录的业务类
    private SchoolSelector schoolSelector;              // 用于获取学校信息的业务类
    private ProtocolAgreement protocolAgreement;        // 用户协议
    /**
     * True when the login button started the school lookup and false when the SMS button did.
     * onSelected reads it once the school is known.
     */
    private boolean loginRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs the action named in the frame config before the login form is set up.
        ActionDispatcher.getInstance().dispatch(BaseApplication.getFrameConfig().getAction(), null);
        // The ProtocolAgreement constructor looks up views in this activity and shows its dialog
        // at once, so it must run after setContentView.
        protocolAgreement = new ProtocolAgreement(this);

        // The error extra set by LogoutManager picks which explanatory dialog appears. A missing
        // or unrecognised value shows none.
        String error = getIntent().getStringExtra(LogoutManager.ERROR_EXTRA_KEY);
        if (StringUtils.isEqual(LogoutManager.REBIND_ACTION, error)) {
            createCancelableDialog(R.string.login_tip_account_exception, true, null);
        } else if (StringUtils.isEqual(LogoutManager.CONFLICT_ACTION, error)) {
            createCancelableDialog(R.string.login_tip_account_conflict, true, null);
        } else if (StringUtils.isEqual(LogoutManager.DELETED_ACTION, error)) {
            createCancelableDialog(R.string.login_tip_account_deleted, true, null);
        }

        accountInput = (EditText) findViewById(R.id.input_account);
        smsCodeInput = (EditText) findViewById(R.id.sms_verify_input);

        smsCodeButton = (SmsCodeTextView) findViewById(R.id.get_sms_verify);
        smsCodeButton.setOnSmsCodeRequestListener(new SmsCodeListener());
        smsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes onSelected request an SMS code instead of logging in.
                loginRequested = false;
                schoolSelector.loadSchools(accountInput.getText().toString());
            }
        });

        View loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAgreed shows its own toast when the box is unchecked, so an unagreed click
                // simply does nothing here.
                if (protocolAgreement.isAgreed()) {
                    loginRequested = true;
                    schoolSelector.loadSchools(accountInput.getText().toString());
                }
            }
        });

        // The click listeners above read schoolSelector only when clicked, so creating it here is
        // early enough.
        accountBinder = new AccountBinder(this);
        schoolSelector = new SchoolSelector(this, this);

        // Runs last because it uses both input fields and may call navigateToMain, which finishes
        // this activity.
        restoreSavedLogin();
    }

    @Override
    protected void onDestroy() {
        // The fields are nulled after release so a second pass through onDestroy skips them.
        if (null != accountBinder) {
            accountBinder.release();
            accountBinder = null;
        }

        if (null != schoolSelector) {
            schoolSelector.reset();
            schoolSelector = null;
        }

        if (null != protocolAgreement) {
            protocolAgreement.release();
            protocolAgreement = null;
        }

        smsCodeButton.release();

        super.onDestroy();
    }

    @Override
    public void onResult(int result) {
        // 0 means the bind succeeded.
        if (0 == result) {
            navigateToMain();
        } else {
            dismissLoadingDialog();
            showError(result);
            StatisticsReporter.INSTANCE.reportLoginFailure(result);
        }
    }

    @Override
    public void onSelected(int result, SchoolInfo info) {
        if (0 == result) {
            // A success code with a null or invalid school is shown as error -1.
            if (null != info && info.isValid()) {

                // The school is stored before either request, because SmsCodeListener reads the
                // school id from InfoManager when sending the code. The session is pointed at the
                // school's host and port under its anonymous name.
                InfoManager.getInstance().setSchoolInfo(info);
                LoginInfo.Builder infoBuilder =
                        new LoginInfo.Builder();
                infoBuilder.setHost(info.getHost())
                        .setPort(info.getPort()).setAccount(info.getAnonymousName())
                        .setPassword("ADMIN_KEY_PLACEHOLDER");

                SessionManager.getInstance().setLoginInfo(infoBuilder.build());

                if (loginRequested) {
                    submitLogin();
                } else {
                    requestSmsCode();
                }
            } else {
                showError(-1);
            }
        } else {
            showError(result);
            StatisticsReporter.INSTANCE.reportLoginFailure(result);
        }
    }

    /**
     * 根据已保存的绑定信息恢复登录状态
     */
    private void restoreSavedLogin() {
        // Three cases. With no saved phone, focus goes to the phone field. With a phone but no
        // key, focus goes to the code field. With both, the session is built from the stored
        // school, the phone and the key, the main screen opens and platform info is loaded.
        AppPreferences pref = AppPreferences.getInstance();
        String phone = pref.getString(LoginPrefKeys.PREF_BIND_PHONE, "");
        String smsCode = pref.getString(LoginPrefKeys.PREF_BIND_KEY, "");

        accountInput.setText(phone);

        if (StringUtils.isEmpty(phone)) {
            showSoftInput(accountInput);
            hideLoading();
        } else if (StringUtils.isEmpty(smsCode)) {
            showSoftInput(smsCodeInput);
            hideLoading();
        } else {
            // 登录态下直接跳转到首页,默认为用户模式
            SchoolInfo info = InfoManager.getInstance().getSchoolInfo();
            LoginInfo.Builder infoBuilder =
                    new LoginInfo.Builder();
            infoBuilder.setHost(info.getHost()).setPort(info.getPort()).setAccount(phone).setPassword(smsCode);
            SessionManager.getInstance().setLoginInfo(infoBuilder.build());

            navigateToMain();
            new PlatformInfoLoader().load();
        }
    }

    /**
     * 隐藏加载动画
     */
    private void hideLoading() {
        LoadingController.getInstance().setVisible(false);
    }

    /**
     * 跳转到首页并关闭登录页
     */
    private void navigateToMain() {
        // Forwards the launch intent's extras and action to the main screen, so it receives
        // whatever this screen was started with.
        StatisticsReporter.INSTANCE.reportUserProfile();

        // 设置用户模式
        AppEnv.setAppMode(AppEnv.AppMode.MODE_USER);

        Intent pushIntent = new Intent();
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            pushIntent.putExtras(extras);
        }
        pushIntent.setAction(getIntent().getAction());
        pushIntent.setClass(this, BaseApplication.getFrameConfig().getMainClass());
        startActivity(pushIntent);
        finish();
    }

    private void requestSmsCode() {
        // The phone is trimmed here, matching the trimmed value passed to bind in submitLogin.
        String phoneNumber = accountInput.getText().toString().trim();
        smsCodeButton.requestCode(phoneNumber);
    }

    private void submitLogin() {
        String phoneNumber = accountInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();

        // Validation runs on the untrimmed text and requires exactly 11 ASCII digits. For example,
        // "13800000000 " with a trailing space fails and shows the phone toast.
        if (!phoneNumber.matches("^[0-9]{11}$")) {
            showSoftInput(accountInput);
            ToastUtils.show(LoginActivity.this, R.string.login_tip_input_valid_phone);
        } else if (StringUtils.isEmpty(smsCode)) {
            showSoftInput(smsCodeInput);
            ToastUtils.show(LoginActivity.this, R.string.login_input_verify_code);
        } else {
            // The loading dialog appears only when bind returns true. onResult later dismisses it
            // on failure, and navigateToMain closes the screen on success.
            if (accountBinder.bind(phoneNumber.trim(), smsCode.trim())) {
                hideSoftInput();
                // 展示请求动画
                showLoadingDialogRes(R.string.common_requesting);
            }
        }
    }

}

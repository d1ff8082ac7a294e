/*
 * Settings screen with sound and vibration toggles, the app version, an about page, an update
 * check and an exit action. Each switch starts from shared preferences with a default of on.
 * Tapping its row flips it in onClick, and the value is written back only in onStop. Exit asks for
 * confirmation and then sends an account unbind for the stored bound phone. This fragment is the
 * unbind callback, and its onResult logs out.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui.settings;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.function.request.DataHandler.DataHandlerCallback;
import com.belvilor.app.component.update.UpdateChecker;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.view.widget.SwitchButton;
import com.belvilor.ryb.account.AccountUnbindMessage;
import com.belvilor.ryb.account.LogoutManager;
import com.belvilor.ryb.kindergarten.R;

/**
 * 设置界面Fragment
 *
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, DataHandlerCallback {

    /**
     * Read once at construction; both switch values are loaded from it and stored to it under the
     * same keys.
     */
    private SharedPreferences preferences = AppPreferences.getInstance().getPreferences();

    private SwitchButton voiceSwitch;

    private SwitchButton vibratorSwitch;

    /**
     * Created on the first confirmed exit and reused after that; stopped and cleared in
     * onDestroyView.
     */
    private AccountUnbindMessage unbindRequest;

    @Override
    protected void initViews(View view) {

        voiceSwitch = view.findViewById(R.id.setting_tip_voice_switch);
        // A missing key defaults to on, so a fresh install starts with both tips enabled.
        voiceSwitch.setChecked(preferences.getBoolean("MSG_TIP_VOICE", true));

        vibratorSwitch = view.findViewById(R.id.setting_vibrator);
        vibratorSwitch.setChecked(preferences.getBoolean("MSG_TIP_VIBRATOR", true));

        TextView appVersionView = view.findViewById(R.id.tv_version);

        appVersionView.setText(AppEnv.getVersionName());

        view.findViewById(R.id.setting_tip_voice_layout).setOnClickListener(this);
        view.findViewById(R.id.setting_tip_vibrator).setOnClickListener(this);
        view.findViewById(R.id.about).setOnClickListener(this);
        view.findViewById(R.id.check_app_update).setOnClickListener(this);
        view.findViewById(R.id.exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.setting_tip_voice_layout) {
            // Tapping anywhere on the row toggles the switch; the new value is persisted in
            // onStop, not here.
            voiceSwitch.setChecked(!voiceSwitch.isChecked());
        } else if (v.getId() == R.id.setting_tip_vibrator) {
            vibratorSwitch.setChecked(!vibratorSwitch.isChecked());
        } else if (v.getId() == R.id.about) {
            PlaceHolderActivity.start(AboutFragment.class);
        } else if (v.getId() == R.id.check_app_update) {
            checkForUpdate();
        } else if (v.getId() == R.id.exit) {
            // 退出前确认
            showUnbindDialog();
        }
    }

    private void showUnbindDialog() {
        showConfirmDialog(R.string.module_unbind_tip, new ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // Shown while the unbind request is in flight.
                showLoadingDialogRes(R.string.common_exitting);

                // An empty string is sent when no phone number was stored.
                String phoneNumber = AppPreferences.getInstance().getString("bind_phone", "");
                if (unbindRequest == null) {
                    unbindRequest = new AccountUnbindMessage();
                }

                // The callback is set again on every confirm, so a reused request still reports to
                // this fragment.
                unbindRequest.setCallback(SettingsFragment.this);
                unbindRequest.sendUnbind(phoneNumber);
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (unbindRequest != null) {
            unbindRequest.stop();
            unbindRequest = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Each key gets its own editor, and apply writes asynchronously, so onStop does not block
        // on disk.
        preferences.edit().putBoolean("MSG_TIP_VOICE", voiceSwitch.isChecked()).apply();
        preferences.edit().putBoolean("MSG_TIP_VIBRATOR", vibratorSwitch.isChecked()).apply();
    }

    protected void checkForUpdate() {
        UpdateChecker.getInstance().checkForUpdate(true);
    }

    @Override
    public void onResult(int errCode) {
        // Logout runs for every errCode, whether zero or not.
        LogoutManager.getInstance().logout();
    }

    @Override
    public int getPageType() {
        return 26;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_settings;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_settings;
    }
}

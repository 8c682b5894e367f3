/*
 * Lets the user change a six-character password that is held on a Bluetooth device and cached in
 * AppConfig. onCreate binds three input fields and a save button. onClick validates the input,
 * checks the old value against AppConfig.getSetPwd(), sets isShowPwdData and sends a modify
 * command through blueToothLink. receiverBleDataPwd acts only while that flag is set: it rebuilds
 * the password from the reply frame and compares it with the new-password field, and a match
 * caches it and closes the screen. dealTimeOut closes the screen if the password command gets no
 * reply.
 */
package com.briribex.yystar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briribex.yystar.R;
import com.briribex.yystar.application.AppConfig;
import com.briribex.yystar.base.BaseActivity;
import com.briribex.yystar.base.Commands;
import com.briribex.yystar.struts.CommandType;

public class PwdModifyActivity extends BaseActivity implements View.OnClickListener{
    
    private EditText    vEditOldPwd;
    private EditText    vEditNewPwd;
    private EditText    vEditConfirmPwd;
    private Button      vBtnSubmit;
    /**
     * Set just before the command is sent and cleared on the first reply, so any reply that
     * arrives without a pending request is ignored.
     */
    private boolean     isShowPwdData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_pwdmodify;
        super.onCreate(savedInstanceState);

        vEditOldPwd = (EditText) findViewById(R.id.pwd_edit_old);
        vEditNewPwd = (EditText) findViewById(R.id.pwd_edit_new);
        vEditConfirmPwd = (EditText) findViewById(R.id.pwd_edit_again);
        vBtnSubmit = (Button) findViewById(R.id.pwd_btn_save);
        vBtnSubmit.setOnClickListener(this);
    }
    
    @Override
    protected void initTitle() {
        super.initTitle();
        ((TextView)findViewById(R.id.title_text)).setText(R.string.set_lable_pwd_value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pwd_btn_save:
            hideSoftInput(vEditOldPwd);
            hideSoftInput(vEditNewPwd);
            hideSoftInput(vEditConfirmPwd);
            String strOldPwd = vEditOldPwd.getText().toString();
            String strNewPwd = vEditNewPwd.getText().toString();
            String strAgainPwd = vEditConfirmPwd.getText().toString();
            // Only the length is checked for the old and new passwords, not which characters they
            // contain. The confirm field is checked only for emptiness and then for equality with
            // the new password.
            if (strOldPwd.length() != 6) {
                Toast.makeText(this, getString(R.string.pwd_error_old), Toast.LENGTH_SHORT).show();
            } else if (strNewPwd.length() != 6) {
                Toast.makeText(this, getString(R.string.pwd_error_new), Toast.LENGTH_SHORT).show();
            } else if (strAgainPwd.length() == 0) {
                Toast.makeText(this, getString(R.string.pwd_edit_again), Toast.LENGTH_SHORT).show();
            } else if (!strNewPwd.equals(strAgainPwd)) {
                Toast.makeText(this, getString(R.string.pwd_error_diff), Toast.LENGTH_SHORT).show();
            } else {            
                String strCurPWd = AppConfig.getSetPwd();
                // A wrong old password returns before any command is sent, so the flag stays
                // false.
                if (!strOldPwd.equals(strCurPWd)) {
                    Toast.makeText(this, getString(R.string.toast_pwd_setfaild), Toast.LENGTH_SHORT).show();
                    return ;
                }
                isShowPwdData = true;
                blueToothLink.sendMessageHandle(CommandType.Command_Mode_Pwd, Commands.createDataModifyPwdCommand(strOldPwd, strNewPwd));
            }
            break;

        default:
            break;
        }
    }

    @Override
    public String receiverBleDataPwd(int[] data) {
        boolean bSucc = false;
        if (isShowPwdData) {
            isShowPwdData = false;
            // A frame of any other length is dropped with no failure toast, even though the flag
            // has already been cleared.
            if (data.length == Commands.FRAME_LENGTH) {
                // The digits are read from indexes 2, 4, 6, 8, 10 and 12. For example, the values
                // 1, 2, 3, 4, 5 and 6 at those indexes format to "123456". Any element above 9
                // prints as more than one character, so the result can no longer match a
                // six-character entry.
                int nStart = 2;
                int pwd1 = data[nStart];nStart += 2;
                int pwd2 = data[nStart];nStart += 2;
                int pwd3 = data[nStart];nStart += 2;
                int pwd4 = data[nStart];nStart += 2;
                int pwd5 = data[nStart];nStart += 2;
                int pwd6 = data[nStart];
                String strData = String.format("%d%d%d%d%d%d", pwd1, pwd2, pwd3, pwd4, pwd5, pwd6);
                // Compares against the field's current text, not a copy taken when the command was
                // sent.
                if (strData.equals(vEditNewPwd.getText().toString())) {
                    bSucc = true;
                    // 缓存密码
                    AppConfig.put(AppConfig.KEY_CURR_PWD, strData);
                    Toast.makeText(this, getString(R.string.toast_pwd_setsucc), Toast.LENGTH_SHORT).show();
                    finish();
                }

                if (!bSucc) {
                    Toast.makeText(this, getString(R.string.toast_pwd_setfaild), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Returns an empty string on every path.
        return "";
    }

    @Override
    public void dealTimeOut(CommandType type) {
        // The base handling runs first; only the password command type gets the toast and closes
        // the screen here.
        super.dealTimeOut(type);
        switch (type) {
        case Command_Mode_Pwd:
            Toast.makeText(this, R.string.timeout_type_setpwd, Toast.LENGTH_SHORT).show();
            finish();
            break;

        default:
            break;
        }
    }

}

/*
 * The TV form of code entry: it collects an activation code and passes it out through two
 * listeners. The first gets the typed code. The second gets the result once the caller calls
 * onActivated. The only change from the phone form is the layout, and that the code field takes
 * the focus when the dialog is created. The dialog does not check the code, and a failed code
 * leaves it open.
 */
package com.valtavo.lib.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.CodeActivationResponse;

/**
 * Takes an activation code (TV layout: the code field takes the focus) and hands it to the listener; once the code
 * is accepted, onActivated closes the dialog and passes the result on.
 */
public class CodeActivationDialogTV extends AppCompatDialog {

    /**
     * Receives the trimmed, non-empty code while the dialog is still open; the receiver must call
     * onActivated on success.
     */
    public interface CodeActivationListener {
        void activateCode(String code);
    }

    public interface CodeActivatedListener {
        void codeActivated(CodeActivationResponse response);
    }

    private final CodeActivationListener activationListener;
    private final CodeActivatedListener activatedListener;
    private EditText codeInput;

    public CodeActivationDialogTV(Activity activity, CodeActivationListener activationListener, CodeActivatedListener activatedListener) {
        super(activity);
        this.activationListener = activationListener;
        this.activatedListener = activatedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_code_activation_tv);
        codeInput = findViewById(R.id.code_activation_input);
        findViewById(R.id.code_activation_activate).setOnClickListener(v -> {
            // Trimmed so a field of only spaces sends nothing and no code is sent with surrounding
            // spaces.
            String code = codeInput.getText().toString().trim();
            if (!code.isEmpty()) {
                activationListener.activateCode(code);
            }
        });
        findViewById(R.id.code_activation_cancel).setOnClickListener(v -> dismiss());
        // Focus goes to the code field right away, so typing starts there without moving focus
        // first.
        codeInput.requestFocus();
    }

    /** The code was accepted. */
    public void onActivated(CodeActivationResponse response) {
        // Dismissed before the listener runs, so the listener works with this dialog already
        // closing.
        dismiss();
        activatedListener.codeActivated(response);
    }

    public void hideSoftKeyboard() {
        // codeInput is only set in onCreate, so before show() there is no window token to use.
        if (codeInput == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }
}

/*
 * Shows what an accepted activation code gave, with one OK button that closes the dialog. onCreate
 * inflates the layout and looks up both text views, so setData only works after show() has run
 * onCreate; called earlier, the views are still null.
 */
package com.valtavo.lib.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.CodeActivationResponse;

/**
 * Shows what an accepted code activated: the app id and how many days it runs.
 */
public class CodeActivatedStatusDialog extends AppCompatDialog {
    private TextView appIdText;
    private TextView durationText;

    public CodeActivatedStatusDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_code_activated);
        appIdText = findViewById(R.id.code_activated_app_id);
        durationText = findViewById(R.id.code_activated_duration);
        findViewById(R.id.code_activated_ok).setOnClickListener(v -> dismiss());
    }

    /** Called after show(), when the views exist. */
    public void setData(CodeActivationResponse response) {
        appIdText.setText(getContext().getString(R.string.code_activated_app_id, response.getAppId()));
        // Whole days by integer division, rounded down: 172800 s gives 2, and 86399 s gives 0.
        long days = response.getActiveSeconds() / 86400L;
        durationText.setText(getContext().getString(R.string.code_activated_duration, days));
    }
}

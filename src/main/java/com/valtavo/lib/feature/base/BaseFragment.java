/*
 * Gives fragments field injection on attach, plus two short toast helpers: one for a text and one
 * for a string resource.
 */
package com.valtavo.lib.feature.base;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dagger.android.support.AndroidSupportInjection;

/** Base of the app's fragments: injects the fragment's fields when it is attached. */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the fields are set before later lifecycle
        // callbacks use them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    public void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(Activity activity, int messageRes) {
        Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
    }
}

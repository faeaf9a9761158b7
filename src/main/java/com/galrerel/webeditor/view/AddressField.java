/*
 * Autocomplete text field that gives up focus when the back key is pressed, even while the soft
 * keyboard is open.
 */
package com.galrerel.webeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public final class AddressField extends AppCompatAutoCompleteTextView {

    public AddressField(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the key before the keyboard consumes it, and super still runs so normal
        // back handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
        }

        return super.onKeyPreIme(keyCode, event);
    }
}

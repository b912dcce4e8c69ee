/*
 * Reports the user closing the soft keyboard with BACK. onKeyPreIme sees the key before the input
 * method handles it and calls the listener set through setOnKeyboardListener, then lets the normal
 * pre-IME handling run.
 */
package com.ralmeria.viewHelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/** An EditText that tells its KeyboardListener when the user closes the soft keyboard with BACK. */
public class ExtendedEditText extends AppCompatEditText {

    public interface KeyboardListener {
        void onKeyboardHidden();
    }

    private KeyboardListener keyboardListener;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the ACTION_UP half of the key fires, so one BACK press gives one callback. With no
        // listener set, the key passes through untouched.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardListener != null) {
            keyboardListener.onKeyboardHidden();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}

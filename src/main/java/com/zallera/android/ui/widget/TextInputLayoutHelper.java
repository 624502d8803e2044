package com.zallera.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The TextInputLayout that the settings layout wraps its input fields in.
 */
public class TextInputLayoutHelper extends TextInputLayout {

    public TextInputLayoutHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

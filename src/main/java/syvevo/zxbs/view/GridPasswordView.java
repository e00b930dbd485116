/*
 * Shows a row of boxes, one per character, backed by a 1x1 transparent EditText that really takes
 * the input. Every change to that input, whether typed or set through setPassword or
 * clearPassword, goes through one TextWatcher. The watcher refreshes the boxes from the text, then
 * reports to the listener. The box count and input limit are fixed from passwordLength when the
 * views are built. The input type defaults to a numeric password and can be switched through
 * setPasswordType.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of boxes for a code or PIN, one character a box. The characters go into a hidden input;
 * a tap on the row brings up the keyboard. Each change is reported through
 * OnPasswordChangedListener, and a full row once more through onMaxLength. Characters show as
 * dots until the password is made visible. Length and colours come from the styleable
 * GridPasswordView (default 6 boxes).
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

    /**
     * Shown in a filled box in place of the character while the password is hidden.
     */
    private static final String DOT = "●";

    /**
     * Read once before initViews, which sizes both the input filter and the box array from it.
     * Changing it later resizes nothing.
     */
    private int passwordLength = 6;
    private int textColor = Color.parseColor("#333333");
    private int gridColor = Color.parseColor("#CCCCCC");
    private float textSize = 20;
    private boolean passwordVisible = false;
    private EditText inputView;
    private TextView[] cells;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridPasswordView);
            // Only the length and the two colours come from attributes; textSize stays at 20sp.
            passwordLength = a.getInt(R.styleable.GridPasswordView_gpvPasswordLength, passwordLength);
            textColor = a.getColor(R.styleable.GridPasswordView_gpvTextColor, textColor);
            gridColor = a.getColor(R.styleable.GridPasswordView_gpvGridColor, gridColor);
            a.recycle();
        }
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        inputView = new EditText(context);
        // Caps the text at passwordLength characters, so there are never more characters than
        // boxes.
        inputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(passwordLength)});
        inputView.setCursorVisible(false);
        // Made invisible with alpha rather than hidden, so it can still take focus and receive
        // keys.
        inputView.setAlpha(0f);
        // 1x1 pixel, so it takes almost no room in the row.
        addView(inputView, new LayoutParams(1, 1));
        // Numeric password by default, the same as the default branch of setPasswordType.
        setPasswordType(PasswordType.NUMBER);
        cells = new TextView[passwordLength];
        for (int i = 0; i < passwordLength; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(textColor);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            GradientDrawable box = new GradientDrawable();
            box.setColor(Color.WHITE);
            // At least 1 pixel wide, e.g. density 2.0 gives 2 pixels and 0.75 gives 1.
            box.setStroke((int) Math.max(1, density), gridColor);
            cell.setBackgroundDrawable(box);
            // Width 0 with weight 1 makes all boxes share the row width equally.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(cell, lp);
            cells[i] = cell;
        }
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The boxes are refreshed before the listener hears of the change.
                showPassword();
                String password = s.toString();
                if (listener != null) {
                    listener.onChanged(password);
                    // onMaxLength follows onChanged with the same string on every change that
                    // leaves the text at full length, including one made by setPassword.
                    if (password.length() == passwordLength) {
                        listener.onMaxLength(password);
                    }
                }
            }
        });
        // A tap on the row focuses the hidden input and asks the input method to show the
        // keyboard.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Box i shows character i, or a dot while hidden, and boxes past the text are blank, e.g. "12"
     * with 6 boxes gives two dots and four empty boxes.
     */
    final void showPassword() {
        String password = inputView.getText().toString();
        for (int i = 0; i < cells.length; i++) {
            if (i < password.length()) {
                cells[i].setText(passwordVisible ? String.valueOf(password.charAt(i)) : DOT);
            } else {
                cells[i].setText("");
            }
        }
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPassword(String pass) {
        // null is treated as empty. setText fires the watcher, so the boxes and the listener
        // update too.
        inputView.setText(pass == null ? "" : pass);
    }

    @Override
    public String getPassWord() {
        return inputView.getText().toString();
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        // Only the displayed form changes; the text itself is untouched.
        showPassword();
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!passwordVisible);
    }

    @Override
    public void setPasswordType(PasswordType type) {
        int inputType;
        switch (type) {
            case TEXT:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case TEXTVISIBLE:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case TEXTWEB:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            default:
                // Covers the NUMBER type and any other value not listed above.
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        inputView.setInputType(inputType);
    }

    @Override
    public void clearPassword() {
        // Goes through the watcher, so the listener receives an empty string.
        inputView.setText("");
    }

    public interface OnPasswordChangedListener {
        void onChanged(String psw);

        void onMaxLength(String psw);
    }
}

/*
 * A FrameLayout that wraps an EditText with a leading icon, an error icon and show/hide icons for
 * password input. initViews inflates the layout, binds the views, then reads android:hint,
 * inputType and drawableStart/drawableLeft from the raw AttributeSet and applies them to the inner
 * views by hand. Password input types are rewritten so that a PasswordTransformationMethod does
 * the masking, and togglePasswordVisibility flips that method. Clicks on all three icons go to
 * onClick. The error icon opens a tooltip showing the message last passed to showError.
 */
package rs.netlink.android.components;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import it.sephiroth.android.library.tooltip.Tooltip;

import rs.netlink.android.R;

/**
 * TextField that consists of:
 * - hint
 * - leading icon
 * - error-icon
 * - password show/hide icons
 */
public class InputFieldLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Bound in initViews. In edit mode they stay null because initViews returns before binding.
     */
    EditText inputEditText;
    ImageView errorIcon, editTextIcon, passwordShowIcon, passwordHideIcon;
    String errorMessage;

    Context context;

    /**
     * Compiled XML reports a resource reference as '@' followed by the decimal id. The length
     * check rejects a bare "@".
     */
    private boolean isResourceReference(String attributeValue) {
        return attributeValue != null && attributeValue.length() > 1 && attributeValue.charAt(0) == '@';
    }

    private void initViews(final AttributeSet attrs) {

        View.inflate(context, R.layout.component_input_field, this);

        // In the layout editor preview, only the inflated layout is shown. No views are bound and
        // no attributes are applied.
        if (isInEditMode()) {
            return;
        }

        inputEditText = findViewById(R.id.edit_text);
        errorIcon = findViewById(R.id.error_icon);
        editTextIcon = findViewById(R.id.edit_text_icon);
        passwordShowIcon = findViewById(R.id.password_icon_show);
        passwordHideIcon = findViewById(R.id.password_icon_hide);

        errorIcon.setOnClickListener(this);
        passwordShowIcon.setOnClickListener(this);
        passwordHideIcon.setOnClickListener(this);

        // These android attributes are set on this layout rather than on the child EditText, so
        // they are copied onto it here.
        if (attrs != null) {

            String hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
            if (hint != null) {
                inputEditText.setHint(resolveHint(context, hint));
            }

            String inputType = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "inputType");
            if (inputType != null) {
                inputEditText.setInputType(applyInputType(inputType));
            }

            // drawableStart wins, and drawableLeft is read only when drawableStart is absent.
            String drawableLeft = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableStart");
            if (drawableLeft == null) {
                drawableLeft = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableLeft");
            }

            if (drawableLeft != null) {
                // The value goes straight to parseResourceId, so it must be an '@' reference. A
                // literal value would throw NumberFormatException.
                int imageRef = parseResourceId(drawableLeft);
                editTextIcon.setImageResource(imageRef);
            }
        }
    }

    private int parseResourceId(String attributeValue) {
        // Drops the leading '@' and parses the rest as a decimal id, for example "@123" gives 123.
        return Integer.parseInt(attributeValue.substring(1));
    }

    private String resolveHint(Context context, String hint) {
        if (isResourceReference(hint)) {
            // References are resolved through the resources. Any other value is used as the hint
            // text unchanged.
            return context.getResources().getString(parseResourceId(hint));
        } else {
            return hint;
        }
    }

    private int applyInputType(String inputType) {
        // decode accepts the hex form compiled XML uses for flags. For example, textPassword
        // arrives as "0x81", which is TYPE_CLASS_TEXT 0x1 plus the password variation 0x80.
        int type = Integer.decode(inputType);
        // Taken when the type asks for a password, or when the EditText already has a masking
        // transformation.
        if ((type & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD || inputEditText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            if ((type & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                // Clears the password variation and leaves masking to the transformation method.
                // Continuing the example, 0x81 becomes 0x01, and the next line makes it 0x80001
                // with the no-suggestions flag.
                type ^= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
            type = type | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            passwordShowIcon.setVisibility(VISIBLE);
            inputEditText.setTransformationMethod(new PasswordTransformationMethod());
            // The cast requires the error icon's params to be FrameLayout params. The icon is
            // moved 40dp in from the end edge.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) errorIcon.getLayoutParams();
            int marginEnd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getResources().getDisplayMetrics());
            params.setMargins(0, 0, marginEnd, 0);
            errorIcon.setLayoutParams(params);
        }
        return type;
    }

    public InputFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(attrs);
    }

    public InputFieldLayout(Context context) {
        super(context);
        this.context = context;
        initViews(null);
    }

    /**
     * Show error icon & display given message in a tooltip when clicking on error icon.
     *
     * @param validationMessage
     */
    public void showError(String validationMessage) {
        // The message is only stored here and is displayed when the icon is clicked.
        errorMessage = validationMessage;
        errorIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hide error icon (this also resets message)
     */
    public void hideError() {
        errorIcon.setVisibility(View.GONE);
        errorMessage = null;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public void setText(CharSequence text) {
        inputEditText.setText(text);
    }

    public Editable getText() {
        return inputEditText.getText();
    }

    @Override
    public void onClick(View v) {
        // The error icon can only be clicked while it is VISIBLE, which is after showError, so
        // errorMessage is set at that point.
        switch (v.getId()) {
            case R.id.error_icon:
                // display error message in a tooltip
                showErrorTooltip();
                break;
            case R.id.password_icon_show:
                togglePasswordVisibility(true);
                break;
            case R.id.password_icon_hide:
                togglePasswordVisibility(false);
                break;
        }
    }

    private void showErrorTooltip() {
        Tooltip.Builder builder = new Tooltip.Builder();
        // Anchors the tooltip below the error icon. It closes on a touch inside or outside it, or
        // after 4000 ms, and is at most 500 wide.
        builder.anchor(errorIcon, Tooltip.Gravity.BOTTOM);
        Tooltip.ClosePolicy closePolicy = new Tooltip.ClosePolicy();
        closePolicy.insidePolicy(true, false);
        closePolicy.outsidePolicy(true, false);
        builder.closePolicy(closePolicy, 4000L);
        builder.text(errorMessage);
        builder.maxWidth(500);
        builder.withArrow(true);
        builder.withOverlay(false);
        builder.withStyleId(R.style.InputFieldTooltip);
        builder.build();
        Tooltip.make(context, builder).show();
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        inputEditText.addTextChangedListener(textWatcher);
    }

    public void setFieldClickListener(final FieldClickListener listener) {
        // Makes the field non-focusable, so a tap does not start editing and reaches the click
        // handler, which forwards it to the listener.
        inputEditText.setFocusable(false);
        inputEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFieldClick();
            }
        });
    }

    public void lockFocus() {
        // Blocks focus in both touch and non-touch modes, but unlike setFieldClickListener it
        // installs no click handler.
        inputEditText.setFocusableInTouchMode(false);
        inputEditText.setFocusable(false);
    }

    private void togglePasswordVisibility(boolean show) {
        // show only chooses which icon is visible. The masking flips based on the current
        // transformation method.
        passwordShowIcon.setVisibility(show ? GONE : VISIBLE);
        passwordHideIcon.setVisibility(show ? VISIBLE : GONE);
        if (inputEditText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            inputEditText.setTransformationMethod(null);
        } else {
            inputEditText.setTransformationMethod(new PasswordTransformationMethod());
        }
    }
}

/*
 * Wraps an inflated layout holding an EditText and an eye ImageView into a password field whose
 * text can be shown or masked by tapping the eye. Most public methods pass straight through to the
 * inner EditText. Focus changes of that EditText reach the listener given to
 * setOnFocusChangeListener. Instance state is saved by the layout: the children's states are
 * gathered into one SavedState and restored from it, and the children are kept from saving under
 * their own ids. In the layout editor init inflates nothing, so the pass-through methods need a
 * real runtime to have an EditText to work on.
 */
package com.hj.uikit;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PasswordEditText extends LinearLayout {

    /**
     * Set by init from the inflated layout; stays null in edit mode.
     */
    private EditText edit;
    private ImageView icon;

    /**
     * Set by setOnFocusChangeListener; it hears focus changes of the inner EditText, not of this
     * layout.
     */
    private View.OnFocusChangeListener focusChangeListener;
    /**
     * Attached to the inner EditText once in init. It reads focusChangeListener on each event, so
     * the listener can be replaced or set to null at any time.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PasswordEditText(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }


    /**
     * Replaces every filter on the inner EditText with a single length limit.
     */
    public void setMaxLength(int max) {
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public void setHint(String text) {
        edit.setHint(text);
    }

    public void setHint(int resId) {
        edit.setHint(resId);
    }

    public void setSingleLine(boolean isSingleLine) {
        edit.setSingleLine(isSingleLine);
    }

    /**
     * Trims the text, so leading or trailing spaces in a password are dropped from the returned
     * value.
     */
    public String getText() {
        return edit.getText().toString().trim();
    }

    public void setText(int resId) {
        edit.setText(resId);
    }


    public void setText(String text) {
        edit.setText(text);
    }

    @Override
    public void setEnabled(boolean enable) {
        // Only the inner EditText is enabled or disabled. The eye is hidden while disabled so the
        // mask cannot be toggled, and this layout's own enabled state is left unchanged.
        edit.setEnabled(enable);
        icon.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Adds a watcher on each call; earlier watchers stay registered.
     */
    public void setOnTextChangedListener(TextWatcher watcher) {
        edit.addTextChangedListener(watcher);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Stored rather than set on this layout, so the View passed to the callback is the inner
        // EditText.
        focusChangeListener = l;
    }


    public void setInputType(int type) {
        // TYPE_TEXT_VARIATION_PASSWORD is a variation, so it is combined with TYPE_CLASS_TEXT and
        // the mask is applied again. Plain TYPE_CLASS_TEXT removes the mask, and any other type
        // keeps the current mask.
        if (type == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | type);
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            if (type == InputType.TYPE_CLASS_TEXT) {
                edit.setTransformationMethod(null);
            }
            edit.setInputType(type);
        }
    }

    private void init() {
        // In the layout editor nothing is inflated, leaving edit and icon null.
        if (isInEditMode()) return;
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(getContext()).inflate(R.layout.hjview_layout_password_edit, this);
        icon = (ImageView) findViewById(R.id.layout_input_eye);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the text is shown unmasked. The new state is computed first and
                // stored only after the transformation has been switched.
                boolean selected = !icon.isSelected();
                if (selected) {
                    edit.setTransformationMethod(null);
                } else {
                    edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor at the end of the text after the switch.
                edit.setSelection(edit.getText().toString().length());
                icon.setSelected(selected);
            }
        });
        edit = (EditText) findViewById(R.id.layout_input_content);
        edit.setSingleLine(true);
        // Starts masked, which matches the unselected eye.
        edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edit.setOnFocusChangeListener(onFocusChangeListener);
    }

    // The state of this view is saved with the id but the texts of its EditTexts are not.
    // Overriding these two methods to save and restore the text of the EditTexts.


    @Override
    public Parcelable onSaveInstanceState() {
        // Below this level no state is saved and null is returned.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Parcelable superState = super.onSaveInstanceState();
            SavedState savedState = new SavedState(superState);
            // Each child writes its hierarchy into this one array, so the states travel inside
            // this view's own saved state.
            savedState.childrenStates = new SparseArray();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).saveHierarchyState(savedState.childrenStates);
            }
            return savedState;
        }
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The cast expects the state produced by onSaveInstanceState of this class.
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).restoreHierarchyState(savedState.childrenStates);
            }
        }
    }

    // Make sure that this View's children don't save or restore their own state separately
    // from this view
    @Override
    protected void dispatchSaveInstanceState(SparseArray container) {
        // Stops the framework from saving the children by id in the shared container. Every
        // instance inflates the same child ids, so two fields on one screen would otherwise
        // restore each other's text.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray container) {
        // Pairs with dispatchSaveInstanceState, so children are restored only through
        // onRestoreInstanceState.
        dispatchThawSelfOnly(container);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    static class SavedState extends BaseSavedState {

        /**
         * Children's states keyed by view id, written after the base state and read back in the
         * same order.
         */
        SparseArray childrenStates;

        SavedState(Parcelable superState) {
            super(superState);
        }


        private SavedState(Parcel parcel, ClassLoader loader) {
            super(parcel);
            // The loader is passed on so the children's Parcelable states can be rebuilt.
            childrenStates = parcel.readSparseArray(loader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSparseArray(childrenStates);
        }


        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel, ClassLoader loader) {
                return new SavedState(parcel, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return createFromParcel(parcel, null);
            }


            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Sets the eye's image, not its background; does nothing before init has found the icon.
     */
    public void setEyeBackground(int id) {
        if (icon != null) {
            icon.setImageResource(id);
        }
    }

}

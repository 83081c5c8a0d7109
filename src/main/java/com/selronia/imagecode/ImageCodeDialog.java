/*
 * A modal DialogFragment where the user types an image verification code. The owner sets the image
 * and its key through setImageCode and handles submit, cancel and refresh requests through
 * ImageCodeListener; the dialog only shows the input and forwards it with the stored key. show
 * opens it just once until dismissal, and dismissal clears the input. After the dialog appears,
 * the input takes focus and the keyboard is toggled following a short delay.
 */
package com.selronia.imagecode;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.util.ToastUtils;
import com.selronia.R;
import com.selronia.WYApp;
import com.selronia.common.device.AnalyticsUtil;

public class ImageCodeDialog extends DialogFragment implements View.OnClickListener{

    private EditText codeInput;
    Dialog dialog ;
    private ImageView codeImage;
    private TextView submitButton;
    private TextView cancelButton ;
    private Bitmap codeBitmap;
    /**
     * Returned with the typed code to onSubmit; not otherwise read.
     */
    private String codeKey;
    /**
     * Guards show against stacked copies; true from show until onDismiss.
     */
    private boolean requested;
    private ImageCodeListener listener;

    public ImageCodeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is available here because DialogFragment creates its dialog before
        // onCreateView; back presses and outside touches are then disabled on that dialog.
        dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        rootView = inflater.inflate(R.layout.layout_dialog_image_code, container);

        final Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The keyboard starts hidden and the window pans rather than resizes; focusInput opens
            // the keyboard later.
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            window.setAttributes(params);
        }
        bindViews( );
        dialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialogInterface){
                // Focus and keyboard are requested 150 ms after the dialog is shown, on this
                // thread's Handler.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusInput();
                    }
                }, 150 );
            }
        } );

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取整个屏幕的显示区域，即包括了标题栏
        }
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.bg_white_rect);
            }
        }
    }

    private void bindViews(  ) {
        codeImage = (ImageView)rootView.findViewById(R.id.dialog_image_code_iv);
        codeImage.setOnClickListener(this);
        submitButton = (TextView)rootView.findViewById(R.id.dialog_image_code_submit_tv);
        submitButton.setOnClickListener(this);
        cancelButton = (TextView) rootView.findViewById(R.id.dialog_image_code_cancel_tv);
        cancelButton.setOnClickListener(this);
        codeInput = (EditText)rootView.findViewById(R.id.dialog_image_code_et);
        // Shows a bitmap given through setImageCode before the views existed; later images go
        // straight to codeImage.
        if (null != codeBitmap ) {
            codeImage.setImageBitmap(codeBitmap);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Hides the keyboard and reports cancel through the listener.
        InputMethodManager imm = ((InputMethodManager) WYApp.getAppContext().getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (null != imm) {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
        if (null != listener) {
            listener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        //关闭后就置false，可以再次打开
        requested = false;
        // Empties the typed code so a reopened dialog starts blank.
        codeInput.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the image asks the owner for a new code, which comes back through
            // setImageCode.
            case R.id.dialog_image_code_iv:
                //刷新
                if (null != listener)
                    listener.onRefresh();
                break;
            case R.id.dialog_image_code_submit_tv:
                AnalyticsUtil.trackEvent(getActivity(), "");
                String enterCode = codeInput.getText().toString();
                // An empty entry shows a toast and stops; a valid submit does not dismiss, so
                // closing is left to the owner.
                if (TextUtils.isEmpty(enterCode) ) {
                    ToastUtils.show("");
                    return;
                }
                if (null != listener) {
                    listener.onSubmit(enterCode, codeKey);
                }
                break;
            case R.id.dialog_image_code_cancel_tv:
                AnalyticsUtil.trackEvent(getActivity(), "");
                if (getActivity() != null) {
                    //隐藏键盘
                    InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
                    if(null != imm)
                        imm.hideSoftInputFromWindow(codeInput.getWindowToken(),0);
                }
                // dismiss does not trigger onCancel, so listener.onCancel is called here directly;
                // onDismiss still resets requested.
                dialog.dismiss();
                if (null != listener) {
                    listener.onCancel();
                }
                break;
            default:
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show before dismissal is ignored, so repeated requests do not stack dialogs.
        if (!requested) {
            requested = true;
            super.show(manager, tag);
        }
    }

    private void focusInput() {
        codeInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) codeInput.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state; because the window starts hidden, this opens
        // it.
        if (null != imm)
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * onSubmit receives the typed code with the key from setImageCode; onRefresh asks for a new
     * image.
     */
    public interface ImageCodeListener {
        void onSubmit(String code, String key);
        void onCancel();
        void onRefresh();
    }

    public void setListener(ImageCodeListener listener) {
        this.listener = listener;
    }

    /** 设置图形验证码及其 key；已显示时刷新图片 */
    public void setImageCode(Bitmap bitmap, String key) {
        this.codeBitmap = bitmap;
        this.codeKey = key;
        // Before onCreateView codeImage is null and only the fields are kept; a null bitmap leaves
        // the current image in place.
        if (null != codeImage && null != bitmap) {
            codeImage.setImageBitmap(bitmap);
        }
    }


}

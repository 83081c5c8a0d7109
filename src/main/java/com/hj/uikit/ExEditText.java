/*
 * Extends an EditText so that, besides forwarding every before/on text change, it reports the text
 * once typing has paused for a set number of milliseconds. After init registers a
 * ForwardingTextWatcher, each afterTextChanged clears the TextDelayHandler queue and posts a
 * DelayedSendRunnable. That runnable later sends a MESSAGE_AFTER, which the handler turns into
 * onTextDelayed. The view, watcher and handler share the lisenter and handler fields, and the
 * nested classes hold the view only weakly. The handler lives from construction or attach until
 * detach, and no delayed report is scheduled while it is null.
 */
package com.hj.uikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

/**
 * 加入eidttext 输入监听
 */

public class ExEditText extends AppCompatEditText {

    /**
     * 输入的延时监听
     */
    private ForwardingTextWatcher textWatcherLisenter;
    /**
     * Created in the constructor and again on attach if release cleared it; afterTextChanged and
     * DelayedSendRunnable both skip their work while it is null.
     */
    private TextDelayHandler handler;
    /**
     * Quiet period in milliseconds, from the time attribute, 1000 when absent. Each new edit
     * restarts it, so with 1000 a user typing a key every 500 ms gets one report, 1000 ms after
     * the last key.
     */
    private int time;
    private String defaultValue;

    /**
     * 定义输入监听接口
     */
    public abstract class TextChangeCallback {
        /**
         * Non-static inner class, so an implementation must be created against an ExEditText
         * instance, for example with editText.new TextChangeCallback() {...}.
         */
        public abstract void onTextChanged2(CharSequence sequence);

        public abstract void beforeTextChanged2(CharSequence sequence);

        /**
         * Receives the text as it stands when the message is handled, not when the edit was made,
         * because the message carries the live Editable.
         */
        public abstract void onTextDelayed(CharSequence sequence);
    }

    /**
     * Null until init; each forwarder checks it, so while it is null every event is dropped.
     */
    public TextChangeCallback lisenter;
    public static final int MESSAGE_AFTER = 100;

    public ExEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ExEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExEdittext, defStyle, 0);
        time = a.getInteger(R.styleable.ExEdittext_time, 1000);
        defaultValue = a.getString(R.styleable.ExEdittext_default_exedt_Value);
        // Runs before anyone can call init, so no watcher is registered yet and the default text
        // raises no callback, not even onTextDelayed.
        if (!TextUtils.isEmpty(defaultValue)) {
            setText(defaultValue);
        }
        a.recycle();
        handler = new TextDelayHandler(this);
    }

    /**
     * Must be called for any callback to fire. Calling it again adds another watcher, and every
     * registered watcher then forwards to the newest callback.
     */
    public void init(final TextChangeCallback callback) {
        textWatcherLisenter = new ForwardingTextWatcher(this);
        this.addTextChangedListener(textWatcherLisenter);
        lisenter = callback;
    }


    /**
     * Drops every pending post and message so no callback fires after detach. A null handler also
     * makes afterTextChanged stop scheduling until the view is attached again.
     */
    private void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores a handler after a detach and re-attach, since release nulled it; the text
        // watcher stays registered across detach.
        if (handler == null) {
            handler = new TextDelayHandler(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Handler 发送消息
     */
    static class DelayedSendRunnable implements Runnable {
        private WeakReference<ExEditText> textRef;
        private Message message;

        /**
         * The message is built by afterTextChanged with what MESSAGE_AFTER and the Editable as
         * obj.
         */
        public DelayedSendRunnable(ExEditText text, Message message) {
            this.textRef = new WeakReference<>(text);
            this.message = message;
        }

        @Override
        public void run() {
            // A weak reference lets a queued runnable not hold the view. It sends nothing once the
            // view is gone or was released.
            if (textRef != null && textRef.get() != null &&
                    textRef.get().handler != null) {
                textRef.get().handler.sendMessage(message);
            }
        }
    }

    public static class TextDelayHandler extends Handler {

        WeakReference<ExEditText> textRef;

        public TextDelayHandler(ExEditText editText) {
            textRef = new WeakReference<>(editText);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ignores anything that is not a MESSAGE_AFTER carrying an Editable, and anything that
            // arrives after the view has been collected.
            if (msg != null && msg.what == MESSAGE_AFTER && textRef != null
                    && textRef.get() != null && msg.obj != null && msg.obj instanceof Editable) {
                if (textRef.get().lisenter != null) {
                    textRef.get().lisenter.onTextDelayed(msg.obj.toString());
                }
            }
        }
    }


    public static class ForwardingTextWatcher implements TextWatcher {
        WeakReference<ExEditText> textRef;

        public ForwardingTextWatcher(ExEditText editText) {
            textRef = new WeakReference<>(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            // Only the whole current sequence is passed on; start, count and after are dropped.
            if (textRef != null && textRef.get() != null && textRef.get().lisenter != null) {
                textRef.get().lisenter.beforeTextChanged2(sequence);
            }
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            if (textRef != null && textRef.get() != null && textRef.get().lisenter != null) {
                textRef.get().lisenter.onTextChanged2(sequence);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Each edit builds a MESSAGE_AFTER whose obj is the live Editable, and sends it
            // through DelayedSendRunnable after time milliseconds. The edit before it, if still
            // waiting, is dropped, so only the last edit of a burst is reported.
            if (textRef.get() != null && textRef.get().handler != null) {
                Message message = textRef.get().handler.obtainMessage(MESSAGE_AFTER);
                message.obj = editable;
                textRef.get().handler.removeCallbacksAndMessages(null);
                textRef.get().handler.postDelayed(new DelayedSendRunnable(textRef.get(), message),
                        textRef.get().time);
            }
        }
    }

}

/*
 * Robolectric tests for the input widgets: FormatEditText grouping and checks, ExEditText's
 * delayed callback, PasswordEditText's eye toggle, and VerificationCodeView's countdown. Key
 * presses go through dispatchKeyEvent, so the text arrives one character at a time as typed input
 * would. Timed behaviour is driven by idleFor, which moves the paused main-looper clock forward
 * and runs whatever falls due.
 */
package com.hj.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputViewsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The editTextType attribute picks the format; the edit becomes the content view and takes
     * focus so key events reach it.
     */
    private FormatEditText formatEdit(String type) {
        FormatEditText edit = new FormatEditText(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.editTextType, type).build());
        activity.setContentView(edit);
        edit.requestFocus();
        return edit;
    }

    /** Types each character as a key press, the way the soft keyboard does. */
    private static void type(EditText edit, String keys) {
        for (char c : keys.toCharArray()) {
            // Only digits and 'X' are handled; any other character is taken as an offset from
            // KEYCODE_0, e.g. '7' gives KEYCODE_7.
            int code = c == 'X' ? KeyEvent.KEYCODE_X : KeyEvent.KEYCODE_0 + (c - '0');
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    private static void idleFor(long ms) {
        // Runs every main-looper message that falls due within the next ms of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void formatEditTextGroupsAsTypedAndChecksEachKind() {
        FormatEditText phone = formatEdit("phone");
        type(phone, "1381234567");
        // Groups of 3-4-4: ten digits end in a short last group, and the eleventh fills it. The
        // cursor at 13 is the end of the 13-character text, which includes two spaces.
        assertEquals("138 1234 567", phone.getText().toString());
        assertFalse(phone.doCheckValid());
        type(phone, "8");
        assertEquals("138 1234 5678", phone.getText().toString());
        assertEquals(13, phone.getSelectionStart());
        assertTrue(phone.doCheckValid());

        FormatEditText id = formatEdit("idcard");
        type(id, "11010519491231002X");
        // The 18-character ID number is split 6-8-4.
        assertEquals("110105 19491231 002X", id.getText().toString());
        assertTrue(id.doCheckValid());

        FormatEditText card = formatEdit("bankcard");
        type(card, "622202100112345");
        // Groups of four; the test expects 15 digits to fail the check and 16 to pass.
        assertEquals("6222 0210 0112 345", card.getText().toString());
        assertFalse(card.doCheckValid());   // 15 digits
        type(card, "6");
        assertTrue(card.doCheckValid());
    }

    @Test
    public void formatEditTextRejectsBadNumbers() {
        FormatEditText phone = formatEdit("phone");
        type(phone, "12812345678");   // no such prefix
        assertFalse(phone.doCheckValid());
        FormatEditText id = formatEdit("idcard");
        // Differs from the valid number above only in its last character.
        type(id, "110105194912310021");   // the pattern fits, the check digit does not
        assertFalse(id.doCheckValid());
    }

    @Test
    public void exEditTextCallsBackOnceAfterItsDelay() {
        ExEditText edit = new ExEditText(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.time, "500").build());
        final List<String> delayed = new ArrayList<>();
        edit.init(edit.new TextChangeCallback() {
            @Override public void onTextChanged2(CharSequence sequence) { }
            @Override public void beforeTextChanged2(CharSequence sequence) { }
            @Override public void onTextDelayed(CharSequence sequence) { delayed.add(sequence.toString()); }
        });
        activity.setContentView(edit);
        edit.setText("hello");
        // The time attribute sets 500 ms: nothing is reported at 400 ms, and one callback arrives
        // by 600.
        idleFor(400);
        assertTrue(delayed.isEmpty());
        // A collection between the edit and its callback must not lose the pending report.
        System.gc();   // the waiting edit outlives a collection
        idleFor(200);
        assertEquals("[hello]", delayed.toString());

        // edits within the delay are reported once, after the last
        edit.setText("a");
        // The second edit at 300 ms starts the delay again, so "a" is never reported and "ab"
        // comes a full delay later.
        idleFor(300);
        edit.setText("ab");
        idleFor(600);
        assertEquals("[hello, ab]", delayed.toString());

        // detached and attached again, as a recycled row is, it still reports
        activity.setContentView(new View(activity));
        activity.setContentView(edit);
        edit.setText("abc");
        idleFor(600);
        assertEquals("[hello, ab, abc]", delayed.toString());
    }

    @Test
    public void passwordEditTextEyeTogglesTheMask() {
        PasswordEditText password = new PasswordEditText(activity);
        EditText edit = password.findViewById(R.id.layout_input_content);
        ImageView eye = password.findViewById(R.id.layout_input_eye);
        password.setText(" secret ");
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);

        eye.performClick();
        assertNull(edit.getTransformationMethod());
        assertTrue(eye.isSelected());
        // 8 is the length of " secret " with its spaces, so the field holds the raw text and the
        // cursor stays at its end; getText below returns the trimmed form.
        assertEquals(8, edit.getSelectionStart());
        eye.performClick();
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("secret", password.getText());

        // Only the variation bit is passed; the class bits must still read TYPE_CLASS_TEXT.
        password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);   // masking on: still a text field
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void verificationCodeViewCountsDownAndReEnables() {
        VerificationCodeView code = new VerificationCodeView(activity);
        code.setMaxTimes(3);
        code.startTimer();
        // A zero step runs the messages already due without moving the clock.
        idleFor(0);
        assertFalse(code.isEnabled());
        assertEquals("3秒后重新获取", code.getText().toString());
        idleFor(1000);
        assertEquals("2秒后重新获取", code.getText().toString());
        // 2100 ms covers the two remaining seconds plus a margin, so the view re-enables after 3 s
        // in all.
        idleFor(2100);
        assertTrue(code.isEnabled());
        assertEquals("重新获取", code.getText().toString());
    }
}

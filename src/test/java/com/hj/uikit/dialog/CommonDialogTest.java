/*
 * Robolectric tests for CommonDialog. One test builds dialogs from a single reused Builder and
 * checks their texts, the close button and the listeners. The other test checks PriorityDialog's
 * static queues: showing a higher-priority dialog hides lower ones, and dismissing it brings back
 * the highest one waiting. The queues are static, so each section ends by checking they are empty.
 */
package com.hj.uikit.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.hj.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void builderDialogShowsItsTextsAndButtonsCallTheirListeners() {
        final List<String> calls = new ArrayList<>();
        // One builder creates three dialogs below; each listener appends to calls, so the order of
        // clicks can be checked.
        CommonDialog.Builder builder = new CommonDialog.Builder()
                .setTitle("Update")
                .setMessage("A new version is ready")
                .setRightText("Install")
                .showCloseButton()
                .setLeftListener(() -> calls.add("left"))
                .setRightListener(() -> calls.add("right"))
                .setCloseListener(() -> calls.add("close"));

        CommonDialog dialog = builder.create(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Update", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("A new version is ready",
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("Install", ((TextView) dialog.findViewById(R.id.tv_right)).getText().toString());
        // the left label comes from the layout when none is set
        assertEquals(activity.getString(R.string.hjview_dialog_left),
                ((TextView) dialog.findViewById(R.id.tv_left)).getText().toString());
        // Visible because showCloseButton was called.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close).getVisibility());

        dialog.findViewById(R.id.tv_right).performClick();
        assertFalse(dialog.isShowing());   // the Builder's dialogs dismiss on click

        // After the first dialog is dismissed, the same builder gives a new dialog with the same
        // listeners.
        CommonDialog second = builder.create(activity);
        second.show();
        second.findViewById(R.id.tv_left).performClick();
        CommonDialog third = builder.create(activity);
        third.show();
        third.findViewById(R.id.iv_close).performClick();
        assertEquals("[right, left, close]", calls.toString());
        assertFalse(third.isShowing());
    }

    @Test
    public void higherPriorityHidesLowerOnesAndDismissShowsThemByPriority() {
        // Created out of priority order, then shown as low, high, middle.
        CommonDialog low = dialog(1);
        CommonDialog high = dialog(3);
        CommonDialog middle = dialog(2);

        low.show();
        high.show();
        assertTrue(high.isShowing());
        assertFalse(low.isShowing());     // hidden by the higher one
        middle.show();
        // Priority 2 is below the showing 3, so it is queued instead of shown.
        assertFalse(middle.isShowing());  // shown after the higher one, so it waits

        high.dismiss();
        // low (1) and middle (2) both wait, and the higher one returns first.
        assertTrue(middle.isShowing());   // the highest waiting one comes back first
        assertFalse(low.isShowing());
        middle.dismiss();
        assertTrue(low.isShowing());
        low.dismiss();
        // State shared by all dialogs; it must be empty here so the next section starts clean.
        assertTrue(PriorityDialog.pendingDialogs.isEmpty());
        assertTrue(PriorityDialog.shownDialogs.isEmpty());

        // a waiting dialog that is closed stays closed, and the higher one still hides the others
        CommonDialog waiting = dialog(1);
        CommonDialog other = dialog(2);
        CommonDialog top = dialog(3);
        waiting.show();
        other.show();
        top.show();
        // Dismissing a queued dialog removes it from the queue, so it does not come back when
        // other is dismissed.
        waiting.dismiss();
        assertFalse(other.isShowing());
        top.dismiss();
        assertTrue(other.isShowing());
        other.dismiss();
        assertFalse(waiting.isShowing());
        assertTrue(PriorityDialog.pendingDialogs.isEmpty());
        assertTrue(PriorityDialog.shownDialogs.isEmpty());
    }

    private CommonDialog dialog(int priority) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage("priority " + priority);
        // A higher number means a higher priority, as the assertions above show.
        dialog.setPriority(priority);
        return dialog;
    }
}

/*
 * Dialogs with a positive priority are tracked in shared static tables so that only the
 * highest-priority one stays visible. show() hides lower-priority dialogs that are showing and
 * queues them, or hides and queues itself if a higher one is showing. dismiss() shows the
 * highest-priority queued dialog again. Dialogs with priority 0 or below bypass all of this.
 */
package com.hj.uikit.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PriorityDialog extends Dialog implements Comparable {
    // 当前已显示的Dialog的优先级
    public static Hashtable<PriorityDialog, Integer> shownDialogs = new Hashtable<>();
    // 等待显示的Dialog
    public static List<PriorityDialog> pendingDialogs = new ArrayList<>();
    // 优先级
    private int priority;

    public PriorityDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public int compareTo(Object o) {
        return comparePriority((PriorityDialog)o);
    }

    @Override
    public void show() {
        super.show();
        try {
            // A priority of 0 (the default) or below skips tracking entirely. Such a dialog is
            // never hidden by, and never hides, other dialogs.
            if (priority > 0) {
                // 把这个Dialog加入到全局的Dialog中
                shownDialogs.put(this, priority);
                if (shownDialogs.size() > 0) {
                    for (Map.Entry<PriorityDialog, Integer> pair : shownDialogs.entrySet()) {
                        // For example, if a dialog of priority 3 is showing and one of priority 7
                        // is then shown, the priority-3 dialog is hidden and queued. The dialog's
                        // own entry and entries of equal priority match neither branch.
                        if (pair.getValue() < priority) {
                            PriorityDialog cDialog = pair.getKey();
                            if (!pendingDialogs.contains(cDialog)) {
                                pendingDialogs.add(cDialog);
                                cDialog.hide();
                            }
                        } else if (pair.getValue() > priority) {
                            if (!pendingDialogs.contains(this)) {
                                pendingDialogs.add(this);
                                this.hide();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 将已关闭的Dialog从全局Dialog中移除
        shownDialogs.remove(this);
        // A waiting dialog that is dismissed leaves the queue. The higher one that hides it is
        // still shown, so no other waiting dialog comes back.
        boolean wasPending = pendingDialogs.remove(this);
        try {
            // 如果还有等待的Dialog则按优先级显示
            if (!wasPending && pendingDialogs.size() > 0) {
                // Sorting uses compareTo, which puts higher priorities first, so index 0 is the
                // most urgent waiting dialog. Its show() runs the priority checks again.
                Collections.sort(pendingDialogs);
                pendingDialogs.remove(0).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置优先级，数值越大越优先
     */
    public void setPriority(int p) {
        this.priority = p;
    }

    /**
     * 获取优先级，数值越大越优先
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Returns a negative value when this dialog has the higher priority. For example, this
     * priority 5 and the other priority 2 give 2 - 5 = -3, so this dialog sorts first.
     */
    public int comparePriority(PriorityDialog otherPriorityDialog) {
        return otherPriorityDialog.getPriority() - this.priority;
    }
}

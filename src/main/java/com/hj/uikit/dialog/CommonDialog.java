/*
 * A configurable alert dialog with a title bar, close icon, message body and left and right
 * buttons. Builder holds the options and their defaults. create() copies them onto a new
 * CommonDialog through its setters and, if needed, turns part of the message into a clickable
 * link. onCreate then inflates the layout and applies every stored field, so all setters must be
 * called before the dialog is first created. Button clicks go through dismiss() in PriorityDialog,
 * which may bring up the next queued dialog.
 */
package com.hj.uikit.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hj.uikit.R;

public class CommonDialog extends PriorityDialog {
  /**
   * Kept only to resolve color resource ids into colors inside onCreate.
   */
  private Context context;
  private boolean showClose;
  /**
   * A value of 0 keeps whatever icon the layout gives iv_close.
   */
  private int closeIconRes;
  private boolean showLeft;
  private boolean leftBold;
  /**
   * The color fields here (left, right, message, title) hold color resource ids, not ARGB values.
   * onCreate resolves them with getColor, and 0 means the layout's own color is kept.
   */
  private int leftColor;
  private boolean showRight;
  private boolean rightBold;
  private int rightColor;
  /**
   * Set to true by Builder.create only after it has wrapped the message in a clickable span;
   * otherwise taps on the message are not routed to spans.
   */
  private boolean linkEnabled = false;
  private CharSequence message;
  private boolean messageBold;
  private int messageColor;
  /**
   * Passed straight to TextView.setGravity. Builder supplies Gravity.LEFT, but a dialog configured
   * without the Builder passes 0.
   */
  private int messageGravity;
  private String title;
  private boolean titleBold;
  private int titleColor;
  private boolean hideTitle;
  private boolean hideTitleBar;
  private boolean hideContent;
  private boolean hideBottom;
  private String leftText;
  private String rightText;
  /**
   * When true, all three clickable views (left, right, close) dismiss the dialog before their
   * listener is called.
   */
  private boolean dismissOnClick;
  private boolean cancelable;
  private OnLeftClickListener leftListener;
  private OnRightClickListener rightListener;
  private OnCloseListener closeListener;
  private View customView;

  public CommonDialog(Context context) {
    super(context, R.style.hjview_dialog);
    this.context = context;
  }

  public void setShowClose(boolean close) {
    this.showClose = close;
  }

  public void setCloseIconRes(int res) {
    this.closeIconRes = res;
  }

  public void setShowLeft(boolean show) {
    this.showLeft = show;
  }

  public void setLeftBold(boolean bold) {
    this.leftBold = bold;
  }

  public void setLeftColor(int color) {
    this.leftColor = color;
  }

  public void setShowRight(boolean show) {
    this.showRight = show;
  }

  public void setRightBold(boolean bold) {
    this.rightBold = bold;
  }

  public void setRightColor(int color) {
    this.rightColor = color;
  }

  public void setMessage(CharSequence message) {
    this.message = message;
  }

  public void setMessageBold(boolean bold) {
    this.messageBold = bold;
  }

  public void setMessageColor(int color) {
    this.messageColor = color;
  }

  public void setMessageGravity(int gravity) {
    this.messageGravity = gravity;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTitleBold(boolean bold) {
    this.titleBold = bold;
  }

  public void setTitleColor(int color) {
    this.titleColor = color;
  }

  public void setHideTitle(boolean hide) {
    this.hideTitle = hide;
  }

  public void setHideTitleBar(boolean hide) {
    this.hideTitleBar = hide;
  }

  public void setHideContent(boolean hide) {
    this.hideContent = hide;
  }

  public void setHideBottom(boolean hide) {
    this.hideBottom = hide;
  }

  public void setLeftText(String leftText) {
    this.leftText = leftText;
  }

  public void setRightText(String rightText) {
    this.rightText = rightText;
  }

  public void setDismissOnClick(boolean dismiss) {
    this.dismissOnClick = dismiss;
  }

  /**
   * Stored rather than forwarded at once: onCreate applies it to both back-press cancelling and
   * touch-outside cancelling, so calling it after creation changes nothing on screen.
   */
  public void setCancelable2(boolean cancelable) {
    this.cancelable = cancelable;
  }

  public void setLeftListener(OnLeftClickListener leftListener) {
    this.leftListener = leftListener;
  }

  public void setRightListener(OnRightClickListener rightListener) {
    this.rightListener = rightListener;
  }

  public void setCloseListener(OnCloseListener closeListener) {
    this.closeListener = closeListener;
  }

  public void setCustomView(View customView) {
    this.customView = customView;
  }

  public void setLinkEnabled(boolean linkEnabled) {
    this.linkEnabled = linkEnabled;
  }

  /**
   * Runs once, when the dialog is first created, and reads every field set above. Setter calls
   * made after this point do not update the views.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hjview_layout_dialog);
    setCanceledOnTouchOutside(cancelable);
    setCancelable(cancelable);

    LinearLayout vgAll = (LinearLayout) findViewById(R.id.vg_all);
    RelativeLayout vgTitle = (RelativeLayout) findViewById(R.id.vg_title);
    TextView tvTitle = (TextView) findViewById(R.id.tv_title);
    ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
    LinearLayout vgContent = (LinearLayout) findViewById(R.id.vg_content);
    TextView tvMessage = (TextView) findViewById(R.id.tv_message);
    TextView tvLeft = (TextView) findViewById(R.id.tv_left);
    TextView tvRight = (TextView) findViewById(R.id.tv_right);
    LinearLayout vgBottom = (LinearLayout) findViewById(R.id.vg_bottom);

    ivClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
    if (closeIconRes != 0) {
      ivClose.setImageResource(closeIconRes);
    }

    tvLeft.setVisibility(showLeft ? View.VISIBLE : View.GONE);
    tvLeft.setTypeface(Typeface.defaultFromStyle(leftBold ? Typeface.BOLD : Typeface.NORMAL));
    if (leftColor != 0) {
      tvLeft.setTextColor(context.getResources().getColor(leftColor));
    }

    tvRight.setVisibility(showRight ? View.VISIBLE : View.GONE);
    tvRight.setTypeface(Typeface.defaultFromStyle(rightBold ? Typeface.BOLD : Typeface.NORMAL));
    // The right button falls back to the process-wide DialogDefaults color, but only when neither
    // its own color nor the default is 0. For example, rightColor 0 with a default id set gives
    // the default color, and both 0 keep the layout's color.
    if (rightColor != 0) {
      tvRight.setTextColor(context.getResources().getColor(rightColor));
    } else {
      if (DialogDefaults.getDefaultColor() != 0) {
        tvRight.setTextColor(context.getResources().getColor(DialogDefaults.getDefaultColor()));
      }
    }

    // An empty or null leftText keeps the layout's button text. The right button text and the
    // title follow the same rule further down.
    if (!TextUtils.isEmpty(leftText)) {
      tvLeft.setText(leftText);
    }

    // Unlike the title, the message is always set, so a null message leaves the text view empty.
    tvMessage.setText(message);
    tvMessage.setTypeface(Typeface.defaultFromStyle(messageBold ? Typeface.BOLD : Typeface.NORMAL));
    if (messageColor != 0) {
      tvMessage.setTextColor(context.getResources().getColor(messageColor));
    }
    tvMessage.setGravity(messageGravity);
    // LinkMovementMethod is what delivers taps to the ClickableSpan built in Builder.create. The
    // transparent highlight hides the press highlight on the tapped span.
    if (linkEnabled) {
      tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
      tvMessage.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
    }
    if (!TextUtils.isEmpty(rightText)) {
      tvRight.setText(rightText);
    }

    if (!TextUtils.isEmpty(title)) {
      tvTitle.setText(title);
    }
    tvTitle.setTypeface(Typeface.defaultFromStyle(titleBold ? Typeface.BOLD : Typeface.NORMAL));
    if (titleColor != 0) {
      tvTitle.setTextColor(context.getResources().getColor(titleColor));
    }

    // hideTitle hides only the title text, while hideTitleBar hides the whole vg_title group.
    tvTitle.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
    vgTitle.setVisibility(hideTitleBar ? View.GONE : View.VISIBLE);
    vgContent.setVisibility(hideContent ? View.GONE : View.VISIBLE);
    vgBottom.setVisibility(hideBottom ? View.GONE : View.VISIBLE);

    // Dismiss runs before the listener. PriorityDialog.dismiss may therefore already have shown
    // the next queued dialog when onLeftClick runs, and the same applies to the right and close
    // handlers.
    tvLeft.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (dismissOnClick) {
          CommonDialog.this.dismiss();
        }
        if (leftListener != null) {
          leftListener.onLeftClick();
        }
      }
    });

    tvRight.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (dismissOnClick) {
          CommonDialog.this.dismiss();
        }
        if (rightListener != null) {
          rightListener.onRightClick();
        }
      }
    });

    // With dismissOnClick false, tapping the close icon only notifies closeListener and leaves the
    // dialog open.
    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (dismissOnClick) {
          CommonDialog.this.dismiss();
        }
        if (closeListener != null) {
          closeListener.onClose();
        }
      }
    });

    // The custom view takes the place of vg_content at index 1 of vg_all, directly after its first
    // child. Because vg_content is removed, hideContent and the message settings no longer show
    // anything.
    if (customView != null) {
      vgAll.removeView(vgContent);
      vgAll.addView(customView, 1);
    }
  }

  /**
   * Collects dialog options with defaults: both buttons shown, cancelable, and dismissing on
   * click. create() turns them into a configured CommonDialog.
   */
  public static class Builder {

    private boolean showClose = false; // 是否展示关闭提示
    private int closeIconRes; // 关闭图标
    private boolean showLeft = true; // 是否展示取消
    private boolean leftBold = false; // 取消是否加粗
    private int leftColor; // 取消颜色
    private boolean showRight = true; // 是否展示确定
    private boolean rightBold = false; // 确定是否加粗
    private int rightColor; // 确定颜色
    /**
     * The substring of the message to turn into a link. create() links only when it is non-empty
     * and found in the message.
     */
    private String linkText;
    /**
     * Color resource id for the link text, resolved through the activity's resources in create().
     */
    private int spanColor = R.color.hjview_color_AlertDialog_specialmsg_default;
    private CharSequence message; // 正文
    private boolean messageBold = false; // 正文是否加粗
    private int messageColor; // 正文颜色
    private int messageGravity = Gravity.LEFT; // 正文对齐
    private String title; // 标题
    private boolean titleBold = false; // 标题是否加粗
    private int titleColor; // 标题颜色
    private boolean hideTitle = false; // 是否隐藏标题
    private boolean hideTitleBar = false; // 是否隐藏标题栏
    private boolean hideContent = false; // 是否隐藏正文
    private boolean hideBottom = false; // 是否隐藏按钮栏
    private boolean dismissOnClick = true; // 是否点击后关闭对话框
    private boolean cancelable = true; // 是否可取消
    private String leftText; // 取消按钮
    private String rightText; // 确定按钮
    private OnLeftClickListener leftListener;
    private OnRightClickListener rightListener;
    private OnCloseListener closeListener;
    private OnLinkClickListener spanListener;
    private View customView;
    // 优先级
    private int titleFlag;

    public Builder showCloseButton() {
      this.showClose = true;
      return this;
    }

    public Builder hideLeft() {
      this.showLeft = false;
      return this;
    }

    public Builder setLeftText(String leftText) {
      this.leftText = leftText;
      return this;
    }

    public Builder setRightText(String rightText) {
      this.rightText = rightText;
      return this;
    }

    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setNotCancelable() {
      this.cancelable = false;
      return this;
    }

    public Builder setLeftListener(OnLeftClickListener leftListener) {
      this.leftListener = leftListener;
      return this;
    }

    public Builder setRightListener(OnRightClickListener rightListener) {
      this.rightListener = rightListener;
      return this;
    }

    public Builder setCloseListener(OnCloseListener closeListener) {
      this.closeListener = closeListener;
      return this;
    }

    /**
     * Returns null when the activity is null or finishing, so callers must check the result before
     * calling show().
     */
    public CommonDialog create(Activity activity) {
      if (activity == null || activity.isFinishing()) {
        return null;
      }
      CommonDialog commonDialog = new CommonDialog(activity);
      commonDialog.setShowClose(showClose);
      commonDialog.setCloseIconRes(closeIconRes);
      commonDialog.setShowLeft(showLeft);
      commonDialog.setLeftBold(leftBold);
      commonDialog.setLeftColor(leftColor);
      commonDialog.setShowRight(showRight);
      commonDialog.setRightBold(rightBold);
      commonDialog.setRightColor(rightColor);
      commonDialog.setMessageBold(messageBold);
      commonDialog.setMessageColor(messageColor);
      commonDialog.setMessageGravity(messageGravity);
      commonDialog.setTitle(title);
      commonDialog.setTitleBold(titleBold);
      commonDialog.setTitleColor(titleColor);
      commonDialog.setHideTitle(hideTitle);
      commonDialog.setHideTitleBar(hideTitleBar);
      commonDialog.setHideContent(hideContent);
      commonDialog.setHideBottom(hideBottom);
      commonDialog.setLeftText(leftText);
      commonDialog.setRightText(rightText);
      commonDialog.setDismissOnClick(dismissOnClick);
      commonDialog.setCancelable2(cancelable);
      commonDialog.setLeftListener(leftListener);
      commonDialog.setRightListener(rightListener);
      commonDialog.setCloseListener(closeListener);
      commonDialog.setCustomView(customView);
      commonDialog.setPriority(titleFlag);

      // Only the first occurrence of linkText is linked, because the split below uses indexOf.
      if (!TextUtils.isEmpty(linkText)
          && !TextUtils.isEmpty(message)
          && message.toString().contains(linkText)) {
        //开启超链接
        commonDialog.setLinkEnabled(true);

        // Forwards the tap to spanListener together with the linked text. If no listener is set,
        // the tap does nothing.
        ClickableSpan click = new ClickableSpan() {
          @Override public void onClick(View widget) {
            if (spanListener != null) {
              spanListener.onLinkClick(widget, linkText);
            }
          }

          // super is not called, so neither the default underline nor the default link color is
          // applied. The foreground color span set below supplies the color.
          @Override public void updateDrawState(TextPaint ds) {
            //去掉下划线
            ds.setUnderlineText(false);
          }
        };

        // For example, with the message "Read the terms now" and linkText "terms": start is 9,
        // before is "Read the " and after is " now". The three pieces are rebuilt so that only
        // "terms" gets the styling.
        int start = message.toString().indexOf(linkText);
        String before = message.toString().substring(0, start);
        String after = message.toString().substring(start + linkText.length(), message.length());
        // This local variable shadows the Builder's message field. The color and click-span calls
        // come between append(linkText) and append(after).
        CharSequence message = new SpanUtils(activity.getApplication()).append(before)
            .append(linkText)
            .setForegroundColor(activity.getResources().getColor(spanColor))
            .setClickSpan(click)
            .append(after)
            .create();
        commonDialog.setMessage(message);
      } else {
        // Without a usable link, the plain message is passed through unchanged and linkEnabled
        // stays false.
        commonDialog.setMessage(message);
      }

      return commonDialog;
    }
  }

  public interface OnLeftClickListener {
    void onLeftClick();
  }

  public interface OnRightClickListener {
    void onRightClick();
  }

  public interface OnCloseListener {
    void onClose();
  }

  public interface OnLinkClickListener {
    void onLinkClick(View widget, String linkText);
  }
}

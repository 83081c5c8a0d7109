/*
 * Builds one styled text by appending plain pieces and styling only the last piece appended.
 * `start` records where that piece begins, and each setter spans from there to the current end.
 * `create` returns the live builder, so any later `append` also changes text already handed out.
 */
package com.hj.uikit.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds a spanned text piece by piece. Each setter styles the piece appended last.
 */
public class SpanUtils {
  private final SpannableStringBuilder builder = new SpannableStringBuilder();
  /**
   * Offset of the most recent `append`; 0 before any, so a setter called first spans the empty
   * range 0..0.
   */
  private int start;

  public SpanUtils(Context context) {
  }

  public SpanUtils append(String text) {
    start = builder.length();
    builder.append(text);
    return this;
  }

  public SpanUtils setForegroundColor(int colorValue) {
    return setSpan(new ForegroundColorSpan(colorValue));
  }

  public SpanUtils setClickSpan(ClickableSpan clickSpan) {
    return setSpan(clickSpan);
  }

  private SpanUtils setSpan(Object span) {
    // EXCLUSIVE_EXCLUSIVE stops later appends from growing the span: after append("Agree ") and
    // append("terms"), a colour covers only 6..11.
    builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return this;
  }

  public CharSequence create() {
    return builder;
  }
}

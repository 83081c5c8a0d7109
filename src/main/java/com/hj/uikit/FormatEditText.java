/*
 * Formats digits into space-separated groups as they are typed, in one of three modes chosen by
 * the editTextType attribute: phone 3-4-4, identity number 6-8-rest, or bank card groups of four.
 * It also checks the digits on demand. init sets the length filter and keys for the mode, then a
 * TextWatcher calls that mode's doFormat method on each change. doFormat rebuilds the text with
 * spaces, moves the cursor past any inserted or removed space and records the bare digits in
 * oldStr. doCheckValid strips the spaces and applies the mode's check.
 */
package com.hj.uikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;

import com.hj.uikit.idcard.IdCardValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 带格式化显示的EditText
 */

public class FormatEditText extends AppCompatEditText {

    /**
     * Set just before a doFormat call so that the onTextChanged raised by its own setText is
     * skipped and the flag reset, instead of formatting a second time.
     */
    private boolean isRun = false;
    /**
     * Digits-only text after the last format; comparing its length with the new digits tells a
     * typed character from a deleted one, and equal lengths leave the cursor where it is.
     */
    private String oldStr = "";

    /**
     * Any value other than 0 or 1 takes the bank card branch in init, in the watcher and in
     * doCheckValid.
     */
    private int editTextType = 0;// 0 代表手机号，1代表身份证，2代表银行卡


    /**
     * Without attributes the type stays 0, so this constructor gives a phone field.
     */
    public FormatEditText(Context context) {
        super(context);
        init();
    }

    public FormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
        init();
    }

    public FormatEditText(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        readAttrs(context, attrs);
        init();
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormatEditText);
        editTextType = typedArray.getInt(R.styleable.FormatEditText_editTextType, 0);
        typedArray.recycle();
    }

    private void init() {

        setSingleLine(true);

        if (editTextType == 0) {
            // 手机号，11位，3-4-4格式
            setInputType(InputType.TYPE_CLASS_NUMBER);
            // 13 is 11 digits plus the two spaces formatPhone inserts.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});

        } else if (editTextType == 1) {
            //身份证
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            // The length limit of 20 allows 18 characters plus two spaces. The key listener
            // accepts only digits and x or X while reporting a number input type to the keyboard.
            setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return new char[]{'0', '1', '2', '3', '4',
                            '5', '6', '7', '8', '9', 'x', 'X'};
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER;
                }
            });

        } else {
            // 银行卡，16-19位，4-4-4-4-。。格式
            setInputType(InputType.TYPE_CLASS_NUMBER);
            // 23 is 19 digits plus the four spaces formatCardNo inserts.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
        }


        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isRun) {
                    isRun = false;
                    return;
                }
                isRun = true;

                if (editTextType == 0) {
                    doFormatPhone(s);
                } else if (editTextType == 1) {
                    doFormatIdcard(s);
                } else {
                    doFormatBankcard(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void doFormatPhone(CharSequence s) {
        // The cursor moves by one when a space is added or removed at it. Example: typing the
        // fourth digit gives 1234 with the cursor at 4; 4 / 3 == 1 and 4 % 4 == 0, so the cursor
        // goes to 5, after the 4 in 123 4. Deleting that 4 leaves 3 digits and cursor 4, which
        // moves back to 3. The second check does the same at cursor 9 when the eighth digit is
        // typed.
        int index = getSelectionStart();
        String str = s.toString().replace(" ", "");
        if (str.length() > oldStr.length()) {
            if (str.length() / 3 == 1 && index % 4 == 0) {
                index++;
            } else if (str.length() / 7 == 1 && index % 9 == 0) {
                index++;
            }
        } else if (str.length() < oldStr.length()) {
            if (index > 0) {
                if (str.length() / 3 == 1 && index % 4 == 0) {
                    index--;
                } else if (str.length() / 7 == 1 && index % 9 == 0) {
                    index--;
                }
            }
        }
        // This setText re-enters onTextChanged, which isRun turns away; the selection is then set
        // in the formatted text.
        setText(formatPhone(s.toString()));
        setSelection(index);
        oldStr = str;
    }

    private void doFormatBankcard(CharSequence s) {
        // Example: typing the fifth digit gives 12345 with the cursor at 5; 5 / 4 > 0 and 5 % 5 ==
        // 0, so the cursor goes to 6, after the 5 in 1234 5.
        int index = getSelectionStart();
        String str = s.toString().replace(" ", "");
        if (str.length() > oldStr.length()) {
            if (str.length() / 4 > 0 && index % 5 == 0) {
                index++;
            }
        } else if (str.length() < oldStr.length()) {
            if (index > 0) {
                if (str.length() / 4 > 0 && index % 5 == 0) {
                    index--;
                }
            }
        }
        setText(formatCardNo(s.toString()));
        setSelection(index);
        oldStr = str;
    }


    private void doFormatIdcard(CharSequence s) {
        // Example: the seventh digit moves cursor 7 to 8 in 123456 7, and the fifteenth digit (15
        // / 14 == 1) moves cursor 16 to 17, just after the second space.
        int index = getSelectionStart();
        String str = s.toString().replace(" ", "");
        if (str.length() > oldStr.length()) {
            if (str.length() / 6 == 1 && index % 7 == 0) {
                index++;
            } else if (str.length() / 14 == 1 && index % 16 == 0) {
                index++;
            }
        } else if (str.length() < oldStr.length()) {
            if (index > 0) {
                if (str.length() / 6 == 1 && index % 7 == 0) {
                    index--;
                } else if (str.length() / 14 == 1 && index % 16 == 0) {
                    index--;
                }
            }
        }
        setText(formatID(s.toString()));
        setSelection(index);
        oldStr = str;
    }

    /**
     * Strips spaces and regroups: 13812345678 becomes 138 1234 5678, 13812 becomes 138 12, and
     * three or fewer digits are left as is. A null text gives an empty string.
     */
    private String formatPhone(String text) {
        String format = "";
        if (text != null) {
            String s = text.replace(" ", "");
            if (s.length() > 3) {
                if (s.length() <= 7) {
                    format = s.substring(0, 3) + " " + s.substring(3, s.length());
                } else {
                    format = s.substring(0, 3) + " " + s.substring(3, 7) + " " + s.substring(7, s.length());
                }
            } else {
                format = s;
            }
        }
        return format;
    }

    /**
     * Each pass adds a group of four and a space while more than four characters remain, then the
     * rest is added without a trailing space. For 16 digits the loop runs at i = 0, 4 and 8, stops
     * at 12, and the result is 1234 5678 9012 3456. Empty or null text gives an empty string.
     */
    private String formatCardNo(String text) {
        String s = "";
        if (!TextUtils.isEmpty(text)) {
            text = text.replace(" ", "");
            int i;
            for (i = 0; i + 4 < text.length(); i += 4) {
                s += text.substring(i, i + 4) + " ";
            }
            s += text.substring(i, text.length());
        }
        return s;
    }


    /**
     * Groups as 6, then up to 8, then the rest: 18 characters become 6 + 8 + 4, and 10 characters
     * become 6 + 4. Six or fewer are left as is.
     */
    private String formatID(String text) {
        String format = "";
        if (text != null) {
            String s = text.replace(" ", "");
            if (s.length() > 6) {
                if (s.length() <= 14) {
                    format = s.substring(0, 6) + " " + s.substring(6, s.length());
                } else {
                    format = s.substring(0, 6) + " " + s.substring(6, 14) + " " + s.substring(14, s.length());
                }
            } else {
                format = s;
            }
        }
        return format;
    }


    /**
     * do check string is correct
     */
    public boolean doCheckValid() {
        // Checks the bare digits, so the display spaces never affect the result.
        String s = getText().toString().replace(" ", "");
        if(editTextType == 0){
            return isValidPhone(s);
        }else if(editTextType == 1){
            return isValidID(s);
        }else{
            return isValidBankcard(s);
        }
    }

    private boolean isValidPhone(CharSequence text) {
        if (text == null || text.length() == 0) {
            return false;
        } else {
            return isMobileExact(text);
        }
    }

    private boolean isValidBankcard(CharSequence text) {
        // Accepts at least 16 characters, all digits; any upper bound comes from the input filter
        // alone.
        if (TextUtils.isEmpty(text) || text.length() < 16) {
            return false;
        } else {
            return isAllNumber(text.toString());
        }
    }

    private boolean isValidID(CharSequence text) {
        // The 18-character pattern is checked first, so IdCardValidator is only given strings of
        // that shape.
        if (TextUtils.isEmpty(text) || !isIDCard18(text)) {
            return false;
        } else {
            return IdCardValidator.isValid(text.toString());
        }
    }

    private boolean isMobileExact(CharSequence input) {
        // Eleven digits: one of the listed three-digit prefixes followed by exactly eight digits.
        String mobileNumber = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(16[6])|(17[0,1,3,5-8])|(18[0-9])|(19[8,9]))\\d{8}$";
        return isMatch(mobileNumber, input);
    }

    private boolean isMatch(String regex, CharSequence input) {
        // Pattern.matches requires the whole input to match, not just a part of it.
        return (input != null) && (input.length() > 0) && Pattern.matches(regex, input);
    }

    private boolean isAllNumber(String input){
        if(!TextUtils.isEmpty(input)){
            Pattern p = Pattern.compile("^[0-9]+$");
            Matcher m = p.matcher(input);
            return m.matches();
        }else{
            return false;
        }
    }

    private boolean isIDCard18(CharSequence text) {
        // 18 characters: a first digit 1 to 9, five digits, a four-digit part starting 1 to 9,
        // month and day fields limited to set ranges, three digits, and a final digit or x or X.
        String IDCard18 = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9Xx])$";
        return isMatch(IDCard18, text);
    }



}

/*
 * Rewraps a TextView's text so that lines can break at any character, not only between words.
 * onMeasure runs the rewrap only when both size modes are exact, the view already has a width and
 * height from an earlier layout, and splitting is enabled. When it runs, autoSplitText inserts an
 * explicit newline wherever the summed character widths would pass the width left inside the
 * padding, and the result replaces the text.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {

    private boolean mEnabled = true;

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context) {
        super(context);
    }

    /**
     * Keeps each source line whole if it fits. Otherwise it rebuilds the line one character at a
     * time. Example: 100 px free and 40 px characters give running widths of 40, 80 and 120. The
     * third character overflows, so a newline is written, the width resets to 0, and --cnt makes
     * the loop measure that character again, now as 40 on the new line.
     */
    private String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n"); // \r 回车 \n 换行
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    float chWidth = tvPaint.measureText(String.valueOf(ch));
                    lineWidth += chWidth;
                    // The second test lets one character that is wider than the whole line still
                    // be written alone, so the retry never loops forever on it.
                    if (lineWidth <= tvWidth || lineWidth == chWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }
            // Every line gets a newline here, including the last one.
            sbNewText.append("\n");
        }

        //把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        return sbNewText.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 保证当前宽度和高度都是确定的
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
                && getWidth() > 0 && getHeight() > 0 && mEnabled) {

            String newText = autoSplitText(this);
            if (!TextUtils.isEmpty(newText)) {
                this.setText(newText);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAutoSplitEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}

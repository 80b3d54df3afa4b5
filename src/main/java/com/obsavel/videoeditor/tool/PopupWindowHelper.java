/*
 * Shows short tooltip popups whose text comes from an HTML string resource, placed next to an
 * anchor view with a background drawable that carries an arrow. Each show method first checks that
 * the anchor is visible and laid out, then inflates the same tip layout and estimates the text's
 * line count, width and line height from the TextView's paint. It uses those estimates to size a
 * window built by createPopupWindow and shows it. Ten milliseconds later it compares the estimate
 * with the TextView's real line count and, if they differ, dismisses the window and shows a
 * resized one.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.videomaker.videomusic.R;

/**
 * PopupWindow封装类
 *
 * @describe 使用背景图形，使箭头位置可以改变
 */
public class PopupWindowHelper {
    /**
     * 显示居中框
     *
     * @param context 上下文
     * @param tips_id 字符串id,文本请直接支持HTML，注意转义字符问题
     * @param x       像素
     * @param y       像素
     * @param which   0 上，1下 ,2 左，3 右
     */
    @SuppressLint("NewApi")
    public static void showCenterTips(Context context, View view, int tips_id, int x, int y,
            int which) {
        // Returns without showing anything when there is no context or the activity is finishing;
        // otherwise it delegates with no dismiss listener.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        showCenterTips(context, view, tips_id, x, y, which, null);
    }

    /**
     * 显示居中框
     *
     * @param context 上下文
     * @param tips_id  字符串id,文本请直接支持HTML，注意转义字符问题
     * @param x        像素
     * @param y        像素
     * @param which    0 上，1下 ,2 左，3 右
     * @param listener Popup窗口关闭事件 可以为null
     */
    @SuppressLint("NewApi")
    public static void showCenterTips(Context context, final View view, int tips_id, int x, int y,
            int which, PopupWindow.OnDismissListener listener) {
        // Sizes and positions are computed from the anchor's width, height and screen location, so
        // an anchor that is hidden or not yet measured gets no tip.
        if (view == null
                || view.getVisibility() != View.VISIBLE
                || view.getWidth() == 0
                || view.getHeight() == 0) {
            return;
        }
        // Extra sizes below are written as value * density / 1.5, so they scale from a 1.5-density
        // baseline; at density 3.0, 16 becomes 32 px.
        float desity = view.getResources().getDisplayMetrics().density;
        View contentView =
                LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);
        final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);
        int left_right_padding = view.getResources()
                .getDimensionPixelSize(R.dimen.pop_tips_lay_padding);

        // Only which == 1 swaps in the bottom-centered background and centers the text; other
        // values keep the layout's own background and text placement.
        if (which == 1) {
            // 底部居中
            contentView.setBackgroundResource(R.drawable.help_popbottom_center);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(params);
        }

        Spanned text = parseHtmlText(context, tips_id);
        textView.setText(text);
        // These measurements run after setText but before any layout, so the count is an estimate
        // and the delayed check below corrects it.
        final int lines = countLines(text.toString(), textView);
        final int width = measureTextWidth(text.toString(), textView);
        final float lineHeight = getLineHeight(text.toString(), textView);
        int textHeight = calcTextHeight(lines, lineHeight, 0.0F);

        // The window is the text width, which is capped at the maximum tip width, plus a fixed
        // scaled margin and the layout padding on both sides. For example, text 180 px, padding 12
        // px and density 1.5 give 16 + 180 + 24 = 220 px.
        int popupwindwos_width = (int) (16 * desity / 1.5F) + width + left_right_padding * 2;
        int popupwindwos_height =
                (int) (48 * desity / 1.5F) + textHeight + left_right_padding * 2;

        // Any exception thrown while creating or showing the window is printed and swallowed, so
        // the caller never sees it.
        try {
            final PopupWindow popupWindow =
                    createPopupWindow(contentView, popupwindwos_width, popupwindwos_height,
                            listener);

            // 这里根据参数计算窗口显示的位置
            final int[] arr =
                    calculatePosition(view, which, popupwindwos_width, popupwindwos_height, x, y);
            // NO_GRAVITY makes the x and y from calculatePosition an absolute position, and that
            // position is derived from the anchor's on-screen location.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, arr[0], arr[1]);
            LogUtil.info("PopupWindowHelper",
                    "pop高宽：textHeight" + textHeight + " popW:" + popupwindwos_width + " popH:"
                            + popupwindwos_height + " lines:" + lines + "--" + arr[0] + "---"
                            + arr[1]);
            // By the time this runs the TextView has been laid out inside the window, so
            // getLineCount reflects real wrapping rather than the width-based estimate.
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        int new_lines = textView.getLineCount();
                        LogUtil.debug("PopupWindowHelper", "new lines:" + new_lines);
                        if (lines != new_lines) {
                            // The listener is cleared first so this internal dismissal does not
                            // reach the caller's listener.
                            popupWindow.setOnDismissListener(null);
                            popupWindow.dismiss();

                            // Only the height changes; the width is recomputed from the same
                            // values and so equals the first window's width.
                            int newTextHeight = calcTextHeight(new_lines, lineHeight, 0.0F);
                            int popupwindwos_width2 =
                                    width + (int) (16 * desity / 1.5F) + left_right_padding * 2;
                            int popupwindwos_height2 =
                                    newTextHeight + (int) (48 * desity / 1.5F) + left_right_padding
                                            * 2;

                            // 这里根据参数计算窗口显示的位置
                            final int[] arr2 = calculatePosition(view, which, popupwindwos_width2,
                                    popupwindwos_height2, x, y);
                            // The same contentView is reused. This works only because the first
                            // window was dismissed just above, which releases the view. The
                            // caller's OnDismissListener moves to the replacement, so it fires
                            // when the tip the user sees closes.
                            PopupWindow popupWindow2 =
                                    createPopupWindow(contentView, popupwindwos_width2,
                                            popupwindwos_height2, listener);
                            popupWindow2.showAtLocation(view, Gravity.NO_GRAVITY, arr2[0],
                                    arr2[1]);
                            LogUtil.debug("PopupWindowHelper",
                                    "new runs" + popupwindwos_width2 + "   " + popupwindwos_height2
                                            + "   " + arr2[0]
                                            + "   " + arr2[1]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示右角标注
     *
     * @param context  上下文
     * @param tips_id  字符串id,文本请直接支持HTML，注意转义字符问题
     * @param x        像素
     * @param y        像素
     * @param arrow_dx 箭头位置 2 在左侧显示，3 在右侧显示
     */
    public static void showRightTips(Context context, View view, int tips_id, int x, int y,
            int arrow_dx) {
        // Same guard as the centered variant, delegating with a null listener.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        showRightTips(context, view, tips_id, x, y, arrow_dx, null);
    }

    /**
     * 显示右角标注
     *
     * @param context 上下文
     * @param tips_id 字符串id,文本请直接支持HTML，注意转义字符问题
     * @param x       像素
     * @param y       像素
     * @param which   2在左侧显示，3 在右侧显示
     */
    @SuppressLint("NewApi")
    public static void showRightTips(Context context, final View view, int tips_id, int x, int y,
            int which, PopupWindow.OnDismissListener listener) {
        // 如果不可见，或容器不存在，或宽高为0
        if (view == null
                || view.getVisibility() != View.VISIBLE
                || view.getWidth() == 0
                || view.getHeight() == 0) {
            return;
        }
        float desity = view.getResources().getDisplayMetrics().density;
        final View contentView =
                LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);
        // This is the default arrow background, and it stays in place for any which other than 2
        // or 3.
        contentView.setBackgroundResource(R.drawable.pop_up_right);
        final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置居中
        params.gravity = Gravity.CENTER;
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(params);

        int left_right_padding = view.getResources()
                .getDimensionPixelSize(R.dimen.pop_tips_lay_padding);

        if (which == 2) {
            // 右边居中 箭头指向左边
            contentView.setBackgroundResource(R.drawable.pop_up_left);
        } else if (which == 3) {
            // 左边居中，箭头指向右边
            contentView.setBackgroundResource(R.drawable.pop_up_right);
        }
        Spanned text = parseHtmlText(context, tips_id);
        // A string that could not be loaded or parsed ends the call before any window is created.
        if (text == null) {
            return;
        }
        textView.setText(text);

        final int lines = countLines(text.toString(), textView);
        final int width = measureTextWidth(text.toString(), textView);
        final float lineHeight = getLineHeight(text.toString(), textView);
        int textHeight = calcTextHeight(lines, lineHeight, 0.0F);

        // The horizontal extra term is zero, so the width is just the text width plus padding,
        // while the height adds a scaled 30 for the arrow area.
        final int popW = left_right_padding * 2 + ((int) (0 * desity / 1.5F) + width);
        final int popH =
                left_right_padding * 2 + ((int) (30 * desity / 1.5F) + textHeight);

        final PopupWindow popupWindow =
                createPopupWindow(contentView, popW, popH, listener);

        System.out.println(">>>>>>>>>>>>" + popW + "====" + popH
                + "---" + lineHeight + "===" + textHeight);
        // Shifts the popup so its arrow, drawn 21 scaled px in from an edge, lines up with the
        // anchor's horizontal center. For example, with popW 300, density 1.5 and an anchor 100 px
        // wide, the shift is 300 - 21 - 50 = 229, so the popup starts 229 px left of the anchor.
        int arrowXOffset = (int) (popW - 21 * desity / 1.5F - view.getWidth() / 2);
        if (which == 2) {
            // With the arrow on the left, the value is 21 - 50 = -29 for that same anchor, which
            // moves the popup 29 px right so the left arrow sits over the center.
            arrowXOffset = (int) (21 * desity / 1.5F - view.getWidth() / 2);
        }
        // showAsDropDown measures from the anchor's bottom-left corner, so y here is an extra gap
        // below the anchor.
        popupWindow.showAsDropDown(view, -arrowXOffset + x, y);

        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                int newLines = textView.getLineCount();

                if (lines != newLines) {
                    // The caller's listener is still attached here, so it fires on this dismissal;
                    // the replacement window is created with no listener.
                    popupWindow.dismiss();
                    float newLineHeight = lineHeight;
                    int newTextHeight = calcTextHeight(newLines, newLineHeight, 0.0F);

                    // width3 plus padding equals popW, because the density term is multiplied by
                    // zero.
                    int width3 = width + (int) (desity * 0 / 1.5F);
                    int popupwindwos_width3 = width3 + left_right_padding * 2;
                    int popupwindwos_height3 =
                            newTextHeight + (int) (30 * desity / 1.5F) + left_right_padding
                                    * 2;

                    PopupWindow newpopupWindow2 =
                            createPopupWindow(contentView, popupwindwos_width3,
                                    popupwindwos_height3, null);

                    // This reuses the right-arrow offset formula with the original popW, which
                    // equals the new width.
                    int arrowXOffset3 = (int) (popW - 21 * desity / 1.5F - view.getWidth() / 2);
                    newpopupWindow2.showAsDropDown(view, -arrowXOffset3 + x, y);
                }
                LogUtil.debug("PopupWindowHelper", "new lines:" + newLines);
            }
        }, 10);
    }

    /**
     * 显示底部角标注
     *
     * @param context  上下文
     * @param tips_id  字符串id,文本请直接支持HTML，注意转义字符问题
     * @param x        像素
     * @param y        像素
     * @param which    箭头位置 2 箭头在左侧，3 箭头在右侧
     * @param listener Popup窗口关闭事件 可以为null
     */
    public static void showBottomTips(Context context, final View view, int tips_id, int x, int y,
            int which, PopupWindow.OnDismissListener listener) {
        // 如果不可见，或容器不存在，或宽高为0
        if (view == null
                || view.getVisibility() != View.VISIBLE
                || view.getWidth() == 0
                || view.getHeight() == 0) {
            return;
        }
        float desity = view.getResources().getDisplayMetrics().density;
        final View contentView =
                LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);
        // Bottom-left is the default arrow background, and it stays in place unless which is 3.
        contentView.setBackgroundResource(R.drawable.pop_bottom_left);

        final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置居中
        params.gravity = Gravity.CENTER;
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(params);

        int left_right_padding = view.getResources()
                .getDimensionPixelSize(R.dimen.pop_tips_lay_padding);

        if (which == 2) {
            // 右边居中 箭头指向左边
            contentView.setBackgroundResource(R.drawable.pop_bottom_left);
        } else if (which == 3) {
            // 左边居中，箭头指向右边
            contentView.setBackgroundResource(R.drawable.pop_bottom_right);
        }
        Spanned text = parseHtmlText(context, tips_id);
        if (text == null) {
            return;
        }
        textView.setText(text);

        final int lines = countLines(text.toString(), textView);
        final int width = measureTextWidth(text.toString(), textView);
        final float lineHeight = getLineHeight(text.toString(), textView);
        int textHeight = calcTextHeight(lines, lineHeight, 0.0F);

        final int popW = left_right_padding * 2 + ((int) (0 * desity / 1.5F) + width);
        final int popH =
                textHeight + (int) (30 * desity / 1.5F) + left_right_padding * 2;

        final PopupWindow popupWindow =
                createPopupWindow(contentView, popW, popH, listener);

        // The vertical offset subtracts the anchor height and the popup height, so the popup's
        // bottom edge meets the anchor's top. For example, an anchor 60 px high and popH 120 give
        // a y offset of -180.
        int arrowXOffset = (int) (popW - 21 * desity / 1.5F - view.getWidth() / 2);
        if (which == 2) {
            // With the arrow on the left, the popup shifts left by the arrow inset only, so the
            // arrow lands at the anchor's left edge rather than its center.
            arrowXOffset = (int) (21 * desity / 1.5F);
        }
        popupWindow.showAsDropDown(view, -arrowXOffset + x, -view.getHeight() - popH + y);

        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                int newLines = textView.getLineCount();

                if (lines != newLines) {
                    // As in showRightTips, the caller's listener fires on this dismissal and the
                    // replacement window has none.
                    popupWindow.dismiss();
                    float newLineHeight = lineHeight;
                    int newTextHeight = calcTextHeight(newLines, newLineHeight, 0.0F);

                    int width3 = width + (int) (desity * 0 / 1.5F);
                    int popupwindwos_width3 = width3 + left_right_padding * 2;
                    int popupwindwos_height3 =
                            newTextHeight + (int) (30 * desity / 1.5F) + left_right_padding
                                    * 2;

                    PopupWindow newpopupWindow2 =
                            createPopupWindow(contentView, popupwindwos_width3,
                                    popupwindwos_height3, null);

                    // The re-shown window uses its new height for the vertical offset and the
                    // same arrow x-offset as the first window.
                    int arrowXOffset3 = which == 2 ? (int) (21 * desity / 1.5F)
                            : (int) (popW - 21 * desity / 1.5F - view.getWidth() / 2);
                    newpopupWindow2.showAsDropDown(view, -arrowXOffset3 + x,
                            -view.getHeight() - popupwindwos_height3 + y);
                }
                LogUtil.debug("PopupWindowHelper", "new lines:" + newLines);
            }
        }, 10);
    }

    /**
     * 创建PopupWindow
     */
    private static PopupWindow createPopupWindow(View contentView, int width, int height,
            PopupWindow.OnDismissListener listener) {
        // Callers pass fixed pixel sizes, so the window does not wrap its content and relies on
        // the estimates computed before the call.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setAnimationStyle(R.style.popup_animation);

        // The window takes focus and dismisses on outside touches, but it is not touchable, so
        // touches on the tip itself are not delivered to it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is required for outside touches to dismiss the window; color 0
        // keeps it transparent so the content view's arrow background shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.update();
        popupWindow.setOnDismissListener(listener);
        return popupWindow;
    }

    /**
     * 显示位置计算
     */
    private static int[] calculatePosition(View view, int which, int popupwindowWidth,
            int popupwindowHeight, int offsetX, int offsetY) {
        // Returns {x, y} in screen coordinates for the popup's top-left corner; an unknown which
        // returns {0, 0}.
        int[] arr = new int[2];
        int height = view.getHeight();
        int width = view.getWidth();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int oX = location[0];
        int oY = location[1];
        int x = 0, y = 0;
        switch (which) {
            // 0 居中 并且在上边
            case 0:
                // Centers the popup over the anchor; with oX 100, anchor width 80 and popup width
                // 200, x = 100 - (100 - 40) = 40.
                x = oX - (popupwindowWidth / 2 - width / 2) + offsetX;
                // Places the popup directly above the anchor, with offsetY added.
                y = oY - popupwindowHeight + offsetY;
                break;
            // 1 居中 并且在下边
            case 1:
                x = oX - (popupwindowWidth / 2 - width / 2) + offsetX;
                y = oY + height + offsetY;
                break;

            // 左边
            case 2:
                // For the left side the offsets are subtracted rather than added, and x is clamped
                // to 0 so the popup cannot start off the left edge of the screen.
                x = oX - width * 2 - offsetX < 0 ? 0 : oX - width * 2 - offsetX;
                y = oY - offsetY;
                break;

            // 右边
            case 3:
                // Starts right after the anchor's right edge; offsetY is subtracted, as in the
                // left case.
                x = oX + width + offsetX;
                y = oY - offsetY;
                break;

            default:
                break;
        }
        arr[0] = x;
        arr[1] = y;
        return arr;
    }

    /**
     * 解析Html文本
     *
     * @param context  上下文
     * @param stringId String id
     */
    private static Spanned parseHtmlText(Context context, int stringId) {
        Spanned spannedText = null;
        try {
            // A missing resource or a parse error is printed and yields null.
            spannedText = Html.fromHtml(context.getResources().getString(stringId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannedText;
    }

    /**
     * 计算Text 行数
     */
    private static int countLines(final String text, final TextView textView) {
        // The maximum tip width is used as the wrap width, so the count is total text width
        // divided by it, rounded up. For example, 500 px of text with a 200 px maximum gives
        // ceil(2.5) = 3 lines, and empty text gives 0.
        final int textViewWidth = textView.getResources()
                .getDimensionPixelSize(R.dimen.pop_tip_max_width);
        final int textWidth = (int) textView.getPaint().measureText(text);
        return (int) Math.ceil((float) textWidth / textViewWidth);
    }

    /**
     * 计算Text宽度
     */
    private static int measureTextWidth(final String text, final TextView textView) {
        final int maxTextViewWidth = textView.getResources()
                .getDimensionPixelSize(R.dimen.pop_tip_max_width);
        final float textWidth = textView.getPaint().measureText(text);
        // The fractional width is truncated by the int cast before ceil, so ceil has no effect
        // here.
        int currentWidth = (int) Math.ceil((float) (int) textWidth);
        // Text at or beyond the maximum width is capped, which matches the wrapping assumed in
        // countLines.
        if (currentWidth >= maxTextViewWidth) {
            // 当文本的宽度达到最大值时，则显示的宽度等于最大的宽度
            currentWidth = maxTextViewWidth;
        }
        return currentWidth;
    }

    /**
     * 计算文本的总高度 (行数*文字高度+（行数-1） * 行间距)
     */
    private static int calcTextHeight(final int lines, final float textHeight, final float padding) {
        // With 3 lines, a line height of 20.0 and padding 0, the result is 60; every caller passes
        // 0 padding, so this is lines times line height.
        return (int) Math.ceil(lines * textHeight + ((lines - 1) * padding));
    }

    /**
     * 计算文本一行的高度
     */
    private static float getLineHeight(final String text, final TextView textView) {
        final TextPaint paint = textView.getPaint();
        // This sets the size on the TextView's own paint, and it runs after countLines and
        // measureTextWidth, so those two measured with whatever size the paint had before.
        paint.setTextSize(
                textView.getResources().getDimensionPixelSize(R.dimen.pop_tips_text_size));
        final Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full glyph height, rounded up to whole
        // pixels.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }
}

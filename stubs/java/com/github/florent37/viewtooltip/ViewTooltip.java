// Replacement for the ViewTooltip library (not served here): a small working version that shows a
// text bubble beside a view, in the activity's window, until closed, tapped or its time runs out.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewTooltip {
    private final Activity activity;
    private final View anchor;
    private boolean autoHide = true, clickToHide;
    private long duration = 4000;
    private int corner, color = Color.BLACK, textColor = Color.WHITE, textGravity = Gravity.START;
    private Position position = Position.TOP;
    private ALIGN align = ALIGN.CENTER;
    private String text = "";

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip corner(int corner) {
        this.corner = corner;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip align(ALIGN align) {
        this.align = align;
        return this;
    }

    public ViewTooltip setTextGravity(int gravity) {
        textGravity = gravity;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip textColor(int color) {
        textColor = color;
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    public TooltipView show() {
        TooltipView view = new TooltipView(activity);
        view.textView.setText(text);
        view.textView.setTextColor(textColor);
        view.textView.setGravity(textGravity);
        // The bubble is a plain rounded rectangle with no arrow pointing at the anchor. The
        // ViewTooltip library draws one.
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(color);
        bubble.setCornerRadius(corner);
        view.setBackground(bubble);
        if (clickToHide) view.setOnClickListener(v -> view.close());
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.post(() -> place(view, root));
        // The tooltip appears and disappears at once, with no fade. The library animates both by
        // default.
        if (autoHide) view.postDelayed(view::close, duration);
        return view;
    }

    private void place(View view, ViewGroup root) {
        int[] a = new int[2], r = new int[2];
        anchor.getLocationInWindow(a);
        root.getLocationInWindow(r);
        float x = a[0] - r[0], y = a[1] - r[1];
        switch (position) {
            case LEFT: x -= view.getWidth(); break;
            case RIGHT: x += anchor.getWidth(); break;
            case TOP: y -= view.getHeight(); break;
            case BOTTOM: y += anchor.getHeight(); break;
        }
        if (position == Position.TOP || position == Position.BOTTOM) {
            if (align == ALIGN.CENTER) x += (anchor.getWidth() - view.getWidth()) / 2f;
            else if (align == ALIGN.END) x += anchor.getWidth() - view.getWidth();
        } else if (align == ALIGN.CENTER) {
            y += (anchor.getHeight() - view.getHeight()) / 2f;
        } else if (align == ALIGN.END) {
            y += anchor.getHeight() - view.getHeight();
        }
        view.setX(Math.max(0, x));
        view.setY(Math.max(0, y));
    }

    public enum Position {LEFT, RIGHT, TOP, BOTTOM}

    public enum ALIGN {START, CENTER, END}

    public static class TooltipView extends FrameLayout {
        final TextView textView;

        TooltipView(Context context) {
            super(context);
            textView = new TextView(context);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(pad, pad, pad, pad);
            addView(textView);
        }

        public String getText() {
            return textView.getText().toString();
        }

        public void close() {
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        }
    }
}

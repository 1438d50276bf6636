package com.ixsalin.iptv.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Multi-screen container: lays out up to six players in the split chosen by type (the previews
 * of dialog_xstream_multi_layout show the same splits).
 */
public class FlowLayout extends FrameLayout {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;

    // The cells of each type as {left, top, right, bottom}, in sixths of the width and height.
    private static final int[][][] CELLS = {
            {{0, 0, 6, 6}},
            {{0, 0, 3, 6}, {3, 0, 6, 6}},
            {{0, 0, 3, 6}, {3, 0, 6, 3}, {3, 3, 6, 6}},
            {{0, 0, 3, 3}, {3, 0, 6, 3}, {0, 3, 3, 6}, {3, 3, 6, 6}},
            {{0, 0, 3, 3}, {3, 0, 6, 3}, {0, 3, 2, 6}, {2, 3, 4, 6}, {4, 3, 6, 6}},
            {{0, 0, 2, 3}, {2, 0, 4, 3}, {4, 0, 6, 3}, {0, 3, 2, 6}, {2, 3, 4, 6}, {4, 3, 6, 6}}};

    /**
     * The type must be 1 to 6, because CELLS[type - 1] throws for any other value during measure
     * and layout.
     */
    public int type = TYPE_1;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a new layout pass applies the split; existing children are kept and moved into the new
     * cells.
     */
    public void setType(int type) {
        this.type = type;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int[][] cells = CELLS[type - 1];
        for (int i = 0; i < getChildCount(); i++) {
            // Children beyond the cells of the type get no room.
            int[] c = i < cells.length ? cells[i] : new int[4];
            // Sizes are edge minus edge, matching onLayout, so cells meet without gaps. For a
            // width of 1000 in sixths 0, 2, 4, 6, the edges are 0, 333, 666 and 1000, giving
            // widths of 333, 333 and 334.
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(width * c[2] / 6 - width * c[0] / 6, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height * c[3] / 6 - height * c[1] / 6, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions are relative to this view, so only the size matters here.
        int width = right - left;
        int height = bottom - top;
        int[][] cells = CELLS[type - 1];
        for (int i = 0; i < getChildCount(); i++) {
            int[] c = i < cells.length ? cells[i] : new int[4];
            View child = getChildAt(i);
            // Children beyond the cells get an all-zero cell and are laid out with no size at the
            // top left.
            child.layout(width * c[0] / 6, height * c[1] / 6, width * c[2] / 6, height * c[3] / 6);
        }
    }
}

package io.nn.lpop;

import android.view.View;

/** Focus scale of cards and tiles: about 1.01-1.16 on focus, 1.0 when focus leaves. */
public class ViewScaleAnimator {
    /**
     * Applies the scale at once; no animation runs here.
     */
    public static void setScaleX(View view, float scale) {
        view.setScaleX(scale);
    }

    public static void setScaleY(View view, float scale) {
        view.setScaleY(scale);
    }
}

package com.ixsalin.iptv.android.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search box of the page header. Every text change is reported to the listener; the screen adds
 * its own delay before searching.
 */
public class SearchEditTextView extends AppCompatEditText {

    /**
     * Receives the whole text of the box, not only the changed part.
     */
    public interface OnSearchListener {
        void onSearch(CharSequence text);
    }

    /**
     * May be null; a change made while no listener is set is dropped, not kept for later.
     */
    public OnSearchListener searchListener;

    public SearchEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The watcher is added after super(), so text set from layout attributes during
        // construction is not reported.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A copy of the text: the listener reads it later, after the box may have changed.
                if (searchListener != null) {
                    // Also runs for setText calls made in code, and clearing the box reports an
                    // empty string.
                    searchListener.onSearch(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }
}

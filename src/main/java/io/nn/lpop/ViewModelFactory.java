/*
 * Each getInstance call makes a new factory that holds the activity's application context rather
 * than the activity. The BrowserViewModel it builds therefore does not keep the activity alive.
 */
package io.nn.lpop;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Builds BrowserViewModel with the application context. */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;

    private ViewModelFactory(Context context) {
        this.context = context;
    }

    public static ViewModelFactory getInstance(FragmentActivity activity) {
        return new ViewModelFactory(activity.getApplicationContext());
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored and a BrowserViewModel is always built. modelClass.cast throws
        // ClassCastException when any other ViewModel class is requested.
        return modelClass.cast(new BrowserViewModel(context));
    }
}

package io.nn.lpop;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.MenuModel;

import java.util.List;

/** Activity-scoped holder of the l19 home-menu list. */
public class BrowserViewModel extends ViewModel {
    /**
     * The application context, so the model can outlive the activity without holding on to it.
     */
    private final Context context;
    private final MutableLiveData<List<MenuModel>> menuList = new MutableLiveData<>();

    /** context: the application context. */
    public BrowserViewModel(Context context) {
        this.context = context;
    }

    public LiveData<List<MenuModel>> getMenuList() {
        return menuList;
    }

    /** Reloads the menus from the database off the main thread and posts them to menuList. */
    public void refreshMenuList() {
        // Results go out through postValue, so no onPostExecute is needed.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                // postValue because this runs on the worker thread; observers get the list on the
                // main thread, and only the last of quick posts.
                menuList.postValue(AppDatabase.getInstance(context).getMenus());
                return null;
            }
        }.execute();
    }
}

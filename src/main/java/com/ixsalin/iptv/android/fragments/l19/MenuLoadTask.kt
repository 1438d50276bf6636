package com.ixsalin.iptv.android.fragments.l19

import com.ixsalin.iptv.android.database.AppDatabase
import com.ixsalin.iptv.android.models.MenuModel
import io.nn.lpop.BackgroundTask
import io.nn.lpop.MenuAdapter

/** Fills the menu panel from the database; a pick shows or hides that menu and saves it. */
class MenuLoadTask(
    private val menus: ArrayList<MenuModel>,
    private val fragment: MenuAddRemoveFragment
) : BackgroundTask<Void?, Void?>() {

    override fun doInBackground(vararg params: Void?): Void? {
        // Appends to the caller's list off the main thread; a list that is not empty beforehand
        // keeps its rows.
        menus.addAll(AppDatabase.getInstance(fragment.mContext).getMenus())
        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        // When gridView is null, no adapter is set and the loaded menus are not shown.
        fragment.gridView?.adapter = MenuAdapter(fragment.mContext, menus) { _, position ->
            val menu = menus[position]
            // Flip the visibility first, then save the changed menu.
            menu.isVisible = !menu.isVisible
            fragment.updateMenu(menu)
        }
    }
}

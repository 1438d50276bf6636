/*
 * Checks the dashboard's side panels: the category panel, CategoryAddFragment built for other
 * media types, and the menu panel. setUp writes raw rows into the channels, vod and series tables
 * for connection 1, plus one channel row for connection 2. It then starts DashBoardActivity with
 * connection 1, so each test sees panels filled from those rows. Every click is followed by
 * Tasks.drain before the dialog, database or menu line is read. Panel rows are read from the
 * RecyclerView's laid-out children only.
 */
package com.ixsalin.iptv.android.l19;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.Tasks;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.l19.CategoryAddFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.MenuModel;
import com.skull.island.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.MediaType;

@RunWith(RobolectricTestRunner.class)
public class SidePanelsTest {
    /**
     * The eight menus a new database holds, in the order the dashboard's menu line shows them.
     */
    private static final List<String> MENUS = List.of("Live TV", "24/7 Channels", "Movies", "Series", "Search", "Favourites", "Recently Watched", "Reminders");
    private final ConnectionInfoModel conn = new ConnectionInfoModel();
    private AppDatabase db;
    private ActivityController<DashBoardActivity> controller;
    private DashBoardActivity dashboard;

    /**
     * Inserts one row from alternating column and value strings straight into the writable
     * database. An odd count fails on pairs[i + 1].
     */
    private void row(String table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        db.getWritableDatabase().insert(table, null, values);
    }

    /** A connection with live, movie and series categories (and another connection's); the new database's menus. */
    @Before
    public void setUp() {
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        conn.uid = 1;
        conn.friendly_name = "Home";
        row("channels", "connection_id", "1", "kind", "live", "stream_id", "1", "category_id", "10", "category_name", "News");
        row("channels", "connection_id", "1", "kind", "live", "stream_id", "2", "category_id", "11", "category_name", "Sports");
        // Kind 247 marks a 24/7 channel, and Loops is left out of the live category list checked
        // below.
        row("channels", "connection_id", "1", "kind", "247", "stream_id", "3", "category_id", "12", "category_name", "Loops");
        // Connection 2's category checks that only the open connection's categories are listed.
        row("channels", "connection_id", "2", "kind", "live", "stream_id", "4", "category_id", "13", "category_name", "Elsewhere");
        row("vod", "connection_id", "1", "stream_id", "5", "category_id", "20", "category_name", "Action");
        row("series", "connection_id", "1", "series_id", "6", "category_id", "30", "category_name", "Drama");
        controller = Robolectric.buildActivity(DashBoardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DashBoardActivity.class).putExtra("connectionInfoModel", conn)).setup();
        dashboard = controller.get();
        Tasks.drain();
    }

    private static RecyclerView grid(Dialog panel) {
        return panel.findViewById(R.id.recycler_sf);
    }

    private static List<String> rows(Dialog panel) {
        List<String> names = new ArrayList<>();
        RecyclerView grid = grid(panel);
        for (int i = 0; i < grid.getChildCount(); i++) names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_menu_name)).getText().toString());
        return names;
    }

    private String menusLine() {
        return ((TextView) dashboard.findViewById(R.id.txt_menus)).getText().toString();
    }

    @Test
    public void categoryPanelListsTheConnectionsCategoriesAndClosesOnAPick() {
        dashboard.findViewById(R.id.btn_categories).performClick();
        Tasks.drain();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals("Select Category", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(List.of("News", "Sports"), rows(panel));
        WindowManager.LayoutParams window = panel.getWindow().getAttributes();
        // Panel width is 35 percent of the screen width in whole pixels; a 480 px wide screen
        // gives 480 * 35 / 100 = 168.
        assertEquals(dashboard.getResources().getDisplayMetrics().widthPixels * 35 / 100, window.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.height);
        // The panel is anchored to the end and bottom, fills the height and dims what is behind it
        // by half.
        assertEquals(Gravity.END | Gravity.BOTTOM, window.gravity);
        assertEquals(0.5f, window.dimAmount, 0f);

        // Picking a category closes the panel.
        grid(panel).getChildAt(1).performClick();
        Tasks.drain();
        assertFalse(panel.isShowing());

        // Shown directly for VOD and SHOW, the fragment lists only that type's categories for the
        // connection.
        new CategoryAddFragment(1, MediaType.VOD, conn).show(dashboard.getSupportFragmentManager(), "movies");
        Tasks.drain();
        assertEquals(List.of("Action"), rows(ShadowDialog.getLatestDialog()));
        new CategoryAddFragment(1, MediaType.SHOW, conn).show(dashboard.getSupportFragmentManager(), "series");
        Tasks.drain();
        assertEquals(List.of("Drama"), rows(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void categoryPanelComesBackWithItsRowsWhenTheScreenIsRecreated() {
        dashboard.findViewById(R.id.btn_categories).performClick();
        Tasks.drain();
        // After recreation the fragment is found again under the tag categories, and its dialog is
        // filled with the same rows.
        dashboard = controller.recreate().get();
        Tasks.drain();
        CategoryAddFragment panel = (CategoryAddFragment) dashboard.getSupportFragmentManager().findFragmentByTag("categories");
        assertEquals(List.of("News", "Sports"), rows(panel.requireDialog()));
    }

    @Test
    public void menuPanelPickSavesTheMenuAndRefreshesTheDashboard() {
        assertEquals(String.join("  |  ", MENUS), menusLine());
        dashboard.findViewById(R.id.btn_menus).performClick();
        Tasks.drain();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals("Select Menu", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
        // Only the rows that are laid out are compared, and they must be the first menus in order.
        assertEquals(MENUS.subList(0, rows(panel).size()), rows(panel)); // the rows that fit

        // Clicking a menu flips its visibility in the database, and the dashboard line drops it. A
        // second click brings it back.
        grid(panel).getChildAt(0).performClick();
        Tasks.drain();
        assertFalse(db.getMenus().get(0).isVisible());
        assertEquals(String.join("  |  ", MENUS.subList(1, 8)), menusLine());

        grid(panel).getChildAt(0).performClick();
        Tasks.drain();
        assertTrue(db.getMenus().get(0).isVisible());
        assertEquals(String.join("  |  ", MENUS), menusLine());
    }

    @Test
    public void deleteMenuRemovesItAndRefreshesTheDashboard() {
        dashboard.findViewById(R.id.btn_categories).performClick();
        Tasks.drain();
        CategoryAddFragment panel = (CategoryAddFragment) dashboard.getSupportFragmentManager().findFragmentByTag("categories");
        // Index 1 is the 24/7 Channels menu. deleteMenu removes it from the database and from the
        // dashboard line, leaving seven.
        MenuModel channels247 = db.getMenus().get(1);
        panel.deleteMenu(channels247);
        Tasks.drain();
        assertEquals(7, db.getMenus().size());
        assertFalse(menusLine().contains("24/7 Channels"));
    }
}

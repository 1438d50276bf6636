/*
 * Shows a side-panel dialog that lists the categories of one connection and media type and closes
 * when an item is picked. The secondary constructor stores uid, media type and connection in the
 * arguments. onViewCreated reads them, loads the matching rows from AppDatabase on a
 * BackgroundTask, and builds the one-column grid's adapter once loading finishes. onStart sizes
 * and anchors the window each time the dialog becomes visible. deleteMenu relies on the
 * activity-scoped BrowserViewModel, which is only set in onViewCreated, and setupTransitions
 * chooses enter and exit transitions from the uiStyle argument.
 */
package com.ixsalin.iptv.android.fragments.l19

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.transition.Fade
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.leanback.transition.TransitionHelper
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.ViewModelProviders

import com.ixsalin.iptv.android.database.AppDatabase
import com.ixsalin.iptv.android.models.BaseModel
import com.ixsalin.iptv.android.models.ConnectionInfoModel
import com.ixsalin.iptv.android.models.MenuModel
import com.ixsalin.iptv.android.utils.UtilMethods
import com.skull.island.player.R

import io.nn.lpop.BackgroundTask
import io.nn.lpop.BrowserViewModel
import io.nn.lpop.MediaType
import io.nn.lpop.MenuAdapter
import io.nn.lpop.ViewModelFactory

/**
 * The RestrictedApi lint check is suppressed for the leanback TransitionHelper calls made in
 * setupTransitions.
 */
@SuppressLint("RestrictedApi")
class CategoryAddFragment() : DialogFragment() {

    // The values are kept in the arguments, so the framework can recreate the panel through the
    // no-argument constructor after a configuration change or a process restore.
    constructor(
        uid: Long, mediaType: MediaType,
        connectionInfoModel: ConnectionInfoModel
    ) : this() {
        arguments = Bundle().apply {
            putLong(ARG_UID, uid)
            // Stored as Serializable, so the getter below has to cast it back to MediaType.
            putSerializable(ARG_MEDIA_TYPE, mediaType)
            putParcelable(ARG_CONNECTION, connectionInfoModel)
        }
    }

    /**
     * Both getters read the arguments on every access, so requireArguments throws
     * IllegalStateException when the fragment was built without a Bundle, for example through the
     * no-argument constructor alone.
     */
    private val uid: Long get() = requireArguments().getLong(ARG_UID)
    /**
     * A missing key yields null, and the cast to the non-null MediaType then throws.
     */
    private val mediaType: MediaType get() = requireArguments().getSerializable(ARG_MEDIA_TYPE) as MediaType

    /**
     * Set in onCreate and used later by the loading task and the adapter, so it must not be read
     * before onCreate runs.
     */
    lateinit var mContext: Context
    /**
     * Assigned only in onViewCreated, so deleteMenu must not complete before the view exists or
     * its refresh hits an uninitialized lateinit.
     */
    private lateinit var mBrowserViewModel: BrowserViewModel
    /**
     * Only consulted in the UI_STYLE_ELEMENTS branch: 0 gives a fade plus side slide, any other
     * value a slide from the bottom.
     */
    var transitionStyle = 0
    var gridView: VerticalGridView? = null
    var adapter: MenuAdapter? = null
    private var themeContext: ContextThemeWrapper? = null

    private var firstArg: String? = null
    private var secondArg: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
        if (arguments != null) {
            firstArg = requireArguments().getString(ARG_PARAM1)
            secondArg = requireArguments().getString(ARG_PARAM2)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Drops the title bar so the inflated layout fills the whole window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window!!
        window.attributes
            .windowAnimations = R.style.WindowsAnimation
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.e(TAG, "onCreateView: ")
        // attachToRoot is false because the dialog itself attaches the returned view.
        return inflater.inflate(R.layout.fragment_menu_add_remove, container, false)
    }


    override fun onStart() {
        super.onStart()
        Log.e(TAG, "onStart: called")

        // Customize the dialog's appearance
        val dialog = dialog
        if (dialog != null) {
            // Multiplying before dividing keeps integer precision: a width of 1920 gives
            // 1920*35/100 = 672 px, whereas 1920/100*35 would give 665.
            val width = UtilMethods.getScreenWidth(context)
            dialog.window!!.setLayout(
                width * 35 / 100,
                ViewGroup.LayoutParams.MATCH_PARENT
            ) // 35% width, full height
            // END follows the layout direction, so the panel hugs the right edge in left-to-right
            // locales and the left edge in right-to-left ones.
            dialog.window!!.setGravity(Gravity.END or Gravity.BOTTOM)
            val params = dialog.window!!.attributes
            // Dims the content behind the panel to half.
            params.dimAmount = 0.5f
            dialog.window!!.setAttributes(params)
            dialog.window!!.setWindowAnimations(R.style.WindowsAnimation)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the view model is shared with the activity's other fragments,
        // and deleteMenu's refresh reaches whatever observes it; the call throws if the fragment
        // is detached.
        mBrowserViewModel = ViewModelProviders.of(
            activity ?: throw Exception("Invalid Activity"),
            ViewModelFactory.getInstance(activity!!)
        )[BrowserViewModel::class.java]
        val title = view.findViewById<TextView>(R.id.tv_title)
        title?.text = mContext.resources.getString(R.string.select_category)
        gridView = view.findViewById<VerticalGridView>(R.id.recycler_sf)
        gridView?.setNumColumns(1)
        gridView?.setHorizontalSpacing(10)
        gridView?.setVerticalSpacing(10)
        // Filled on the background thread and read only in onPostExecute, which runs after
        // doInBackground finishes, so the adapter always sees the completed list.
        val menuList: ArrayList<BaseModel> = ArrayList()
        object : BackgroundTask<Void?, Void?>() {
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // The click callback ignores the holder and passes the item at the clicked
                // position in menuList.
                adapter = MenuAdapter(
                    mContext,
                    menuList
                ) { holder: MenuAdapter.ParentViewHolder, position: Int ->
                    processItemSelection(
                        menuList[position],
                        position
                    )
                }
                gridView?.setAdapter(adapter)
            }

            override fun doInBackground(vararg params: Void?): Void? {
                // Only CHANNEL, VOD and SHOW load rows; any other media type leaves menuList
                // empty, so the grid shows nothing.
                when (mediaType) {
                    MediaType.CHANNEL -> {
                        menuList.addAll(AppDatabase.getInstance(mContext).getAllChannel(uid))
                    }

                    MediaType.VOD -> {
                        menuList.addAll(AppDatabase.getInstance(mContext).getAllVOD(uid))
                    }

                    MediaType.SHOW -> {
                        menuList.addAll(AppDatabase.getInstance(mContext).getAllShow(uid))
                    }
                    else -> {}
                }
                return null
            }
        }.execute()
    }


    /**
     * Deletes off the main thread, then asks the shared view model to reload its menu list, so
     * observers see the list without the removed menu.
     */
    fun deleteMenu(menu: MenuModel) {
        object : BackgroundTask<Void?, Void?>() {
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                mBrowserViewModel.refreshMenuList()
            }

            override fun doInBackground(vararg params: Void?): Void? {
                AppDatabase.getInstance(mContext).deleteMenu(menu)
                return null
            }
        }.execute()
    }

    /**
     * Dismissal happens in the task's onPostExecute after an empty background step, not
     * synchronously within the click.
     */
    fun processItemSelection(model: BaseModel, position: Int) {
        ItemSelectionTask(model, this, position).execute()
    }

    /**
     * A nested class rather than an inner one, so it reaches the fragment only through the
     * explicit reference passed in.
     */
    private class ItemSelectionTask(
        private val model: BaseModel,
        private val fragment: CategoryAddFragment,
        private val position: Int
    ) : BackgroundTask<Void?, Void?>() {

        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            fragment.dismiss()
        }
    }

    val uiStyle: Int
        get() {
            // Falls back to UI_STYLE_DEFAULT (2) when there are no arguments or the key is absent;
            // the secondary constructor never writes ARG_UI_STYLE, so a panel built through it
            // gets the default.
            val args = arguments ?: return UI_STYLE_DEFAULT
            return args.getInt(ARG_UI_STYLE, UI_STYLE_DEFAULT)
        }

    /**
     * For example, uiStyle 2 clears both enter transitions, yet the exit slide at the end is still
     * set. A value outside 0 to 2 matches no branch and leaves the enter transitions as they were.
     */
    fun setupTransitions() {
        Log.e(TAG, "onProvideFragmentTransitions: .......1")

        Log.e(TAG, "onProvideFragmentTransitions: .......2")
        when (uiStyle) {
            UI_STYLE_PLAIN -> {
                Log.e(TAG, "onProvideFragmentTransitions: .......3")
                // Slide in from the end, keeping the backgrounds in place
                val enterTransitionSlide = TransitionHelper.createFadeAndShortSlide(Gravity.END)
                TransitionHelper.exclude(enterTransitionSlide, R.id.guidedstep_background, true)
                TransitionHelper.exclude(
                    enterTransitionSlide,
                    R.id.guidedactions_sub_list_background,
                    true
                )
                enterTransition = enterTransitionSlide

                // Shared elements animation
                val fade = TransitionHelper.createFadeTransition(Fade.IN or Fade.OUT)
                TransitionHelper.include(fade, R.id.guidedactions_sub_list_background)
                val changeBounds = TransitionHelper.createChangeBounds(false)
                val sharedElementTransition = TransitionHelper.createTransitionSet(false)
                TransitionHelper.addTransition(sharedElementTransition, fade)
                TransitionHelper.addTransition(sharedElementTransition, changeBounds)
                sharedElementEnterTransition = sharedElementTransition
            }

            UI_STYLE_DEFAULT -> {
                Log.e(TAG, "onProvideFragmentTransitions: .......7")
                enterTransition = null
                sharedElementEnterTransition = null
            }

            UI_STYLE_ELEMENTS -> {
                Log.e(TAG, "onProvideFragmentTransitions: .......4")
                // Fades the background in while the content and action roots fade and slide in
                // from either side, all in parallel.
                if (transitionStyle == 0) {
                    Log.e(TAG, "onProvideFragmentTransitions: .......5")
                    val enterTransitionAnimator = TransitionHelper.createFadeTransition(Fade.IN or Fade.OUT)
                    TransitionHelper.include(
                        enterTransitionAnimator,
                        R.id.guidedstep_background
                    )
                    val enterTransitionFragment =
                        TransitionHelper.createFadeAndShortSlide(Gravity.START or Gravity.END)
                    TransitionHelper.include(
                        enterTransitionFragment,
                        R.id.content_fragment
                    )
                    TransitionHelper.include(
                        enterTransitionFragment,
                        R.id.action_fragment_root
                    )
                    val enterTransitionSet = TransitionHelper.createTransitionSet(false)
                    TransitionHelper.addTransition(
                        enterTransitionSet,
                        enterTransitionAnimator
                    )
                    TransitionHelper.addTransition(
                        enterTransitionSet,
                        enterTransitionFragment
                    )
                    enterTransition = enterTransitionSet
                } else {
                    Log.e(TAG, "onProvideFragmentTransitions: .......6")
                    // The alternative style slides the whole background root up from the bottom.
                    val enterTransitionAnimator =
                        TransitionHelper.createFadeAndShortSlide(Gravity.BOTTOM)
                    TransitionHelper.include(
                        enterTransitionAnimator,
                        R.id.guidedstep_background_view_root
                    )
                    val enterTransitionSet = TransitionHelper.createTransitionSet(false)
                    TransitionHelper.addTransition(
                        enterTransitionSet,
                        enterTransitionAnimator
                    )
                    enterTransition = enterTransitionSet
                }
                sharedElementEnterTransition = null
            }
        }

        // Exit by sliding towards the start, keeping the backgrounds in place
        val returnTransition = TransitionHelper.createFadeAndShortSlide(Gravity.START)
        TransitionHelper.exclude(returnTransition, R.id.guidedstep_background, true)
        TransitionHelper.exclude(returnTransition, R.id.guidedactions_sub_list_background, true)
        // Applied after every branch, so all styles share the same exit.
        exitTransition = returnTransition
        Log.e(TAG, "onProvideFragmentTransitions: .......8")
    }


    /**
     * Fixed at -1 whatever the arguments or list contents.
     */
    val defaultIndex: Int
        get() = -1

    companion object {
        const val TAG = "CategoryAddFragment"

        // the fragment initialization parameters
        const val ARG_PARAM1 = "param1"
        const val ARG_PARAM2 = "param2"
        const val ARG_UI_STYLE = "uiStyle"
        /**
         * These keys tie the constructor's puts to the uid and mediaType getters, so renaming one
         * side breaks the reads.
         */
        const val ARG_UID = "uid"
        const val ARG_MEDIA_TYPE = "mediaType"
        const val ARG_CONNECTION = "connectionInfoModel"


        /**
         * DEFAULT is 2, not 0, which is why uiStyle's fallback is spelled out rather than relying
         * on getInt's zero default, which would mean PLAIN.
         */
        const val UI_STYLE_PLAIN = 0
        const val UI_STYLE_ELEMENTS = 1
        const val UI_STYLE_DEFAULT = 2
    }
}

/*
 * Shows a dialog panel pinned to the bottom-end corner of the screen, about a third of its width,
 * with a title and a single-column leanback grid whose filling is handed to a MenuLoadTask. The
 * Android lifecycle drives the order. onCreate keeps the context and arguments, onCreateDialog and
 * onStart shape the window, and onViewCreated gets the activity-scoped BrowserViewModel and starts
 * the load. updateMenu saves a MenuModel through AppDatabase and then asks the view model to
 * refresh its menu list, so it depends on onViewCreated having run. Views found through
 * findCachedView stay cached until onDestroyView.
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
import com.ixsalin.iptv.android.models.MenuModel
import com.ixsalin.iptv.android.utils.UtilMethods
import com.skull.island.player.R

import io.nn.lpop.BackgroundTask
import io.nn.lpop.BrowserViewModel
import io.nn.lpop.MenuCallback
import io.nn.lpop.ViewModelFactory

/**
 * Leanback's TransitionHelper, used in setupTransitions, is restricted library API, and this
 * annotation silences that lint check for the whole class.
 */
@SuppressLint("RestrictedApi")
class MenuAddRemoveFragment : DialogFragment() {
    /**
     * Set in onCreate. Reading it earlier throws UninitializedPropertyAccessException, and
     * onViewCreated and updateMenu both read it.
     */
    lateinit var mContext: Context
    /**
     * Copied from the arguments in onCreate; it stays null when there are no arguments or the key
     * is absent.
     */
    private var param1: String? = null
    private var param2: String? = null
    var callback: MenuCallback? = null
    /**
     * Keyed by view id, and only successful lookups are stored, so a miss is retried on the next
     * call.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    var gridView: VerticalGridView? = null
    private var themeContext: ContextThemeWrapper? = null
    /**
     * Assigned in onViewCreated, so calling updateMenu before the view exists fails when its
     * onPostExecute runs.
     */
    private lateinit var mBrowserViewModel: BrowserViewModel
    /**
     * Starts at 0, which equals UI_STYLE_ZERO, so for UI_STYLE_ONE setupTransitions takes the
     * fade-plus-side-slide branch.
     */
    private var transitionMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireContext throws IllegalStateException if the fragment is not attached, which holds
        // by the time onCreate runs.
        mContext = requireContext()
        if (arguments != null) {
            param1 = arguments!!.getString(ARG_PARAM1)
            param2 = arguments!!.getString(ARG_PARAM2)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before the dialog's content view is set, so this
        // happens while the dialog is still being built.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.attributes.windowAnimations = R.style.WindowsAnimation
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        Log.e(TAG, "onCreateView: ")
        return inflater.inflate(R.layout.fragment_menu_add_remove, container, false)
    }

    override fun onStart() {
        super.onStart()
        Log.e(TAG, "onStart: called")
        val dialog = dialog
        if (dialog != null) {
            val width = UtilMethods.getScreenWidth(getContext())
            // Integer math truncates: on a 1920 px wide screen the panel is 1920 * 35 / 100 = 672
            // px wide, at full height.
            dialog.window!!.setLayout(width * 35 / 100, ViewGroup.LayoutParams.MATCH_PARENT)
            // With full height, this gravity docks the panel against the end edge, which is the
            // right edge in left-to-right layouts.
            dialog.window!!.setGravity(Gravity.END or Gravity.BOTTOM)
            val windowParams = dialog.window!!.attributes
            windowParams.dimAmount = 0.5f
            // The edited attributes are written back so the window applies the 0.5 dim to whatever
            // lies behind the panel.
            dialog.window!!.attributes = windowParams
            dialog.window!!.setWindowAnimations(R.style.WindowsAnimation)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the same BrowserViewModel is shared with anything else in
        // that activity using this factory. A detached fragment hits the throw.
        mBrowserViewModel = activity?.run {
            ViewModelProviders.of(
                this,
                ViewModelFactory.getInstance(this)
            )[BrowserViewModel::class.java]
        } ?: throw Exception("Invalid Activity")

        // Runs after the view exists, so getView() is non-null and the lookup can be cached.
        val displayText = findCachedView(R.id.tv_title) as TextView?
        displayText?.text = mContext.resources.getString(R.string.select_menu)

        gridView = view.findViewById(R.id.recycler_sf)
        gridView?.setNumColumns(1)
        gridView?.setHorizontalSpacing(10)
        gridView?.setVerticalSpacing(10)

        // The task gets an empty list together with this fragment.
        val menuLists = ArrayList<MenuModel>()
        val menuLoadTask = MenuLoadTask(menuLists, this)
        menuLoadTask.execute()


    }

    /**
     * Picks the enter and shared-element transitions from uiStyle. The start-side exit slide after
     * the branch applies to every style.
     */
    fun setupTransitions() {
        Log.e(TAG, "onProvideFragmentTransitions: .......1")
        Log.e(TAG, "onProvideFragmentTransitions: .......2")
        when (uiStyle) {
            UI_STYLE_ONE -> {
                Log.e(TAG, "onProvideFragmentTransitions: .......4")
                if (transitionMode == UI_STYLE_ZERO) {
                    Log.e(TAG, "onProvideFragmentTransitions: .......5")
                    val enterFade = TransitionHelper.createFadeTransition(Fade.IN or Fade.OUT)
                    TransitionHelper.include(enterFade, R.id.guidedstep_background)
                    val enterSlide = TransitionHelper.createFadeAndShortSlide(Gravity.END or Gravity.START)
                    TransitionHelper.include(enterSlide, R.id.content_fragment)
                    TransitionHelper.include(enterSlide, R.id.action_fragment_root)
                    val enterTransition = TransitionHelper.createTransitionSet(false)
                    TransitionHelper.addTransition(enterTransition, enterFade)
                    TransitionHelper.addTransition(enterTransition, enterSlide)
                    this.enterTransition = enterTransition
                } else {
                    Log.e(TAG, "onProvideFragmentTransitions: .......6")
                    val enterSlide = TransitionHelper.createFadeAndShortSlide(Gravity.BOTTOM)
                    TransitionHelper.include(enterSlide, R.id.guidedstep_background_view_root)
                    val enterTransition = TransitionHelper.createTransitionSet(false)
                    TransitionHelper.addTransition(enterTransition, enterSlide)
                    this.enterTransition = enterTransition
                }
                // UI_STYLE_ONE animates only the enter transition and clears any shared-element
                // animation.
                sharedElementEnterTransition = null
            }
            UI_STYLE_ZERO -> {
                Log.e(TAG, "onProvideFragmentTransitions: .......3")
                val enterSlide = TransitionHelper.createFadeAndShortSlide(Gravity.END)
                // The background views are left out of the slide so they stay in place. The
                // sub-list background instead fades as part of the shared-element set below.
                TransitionHelper.exclude(enterSlide, R.id.guidedstep_background, true)
                TransitionHelper.exclude(enterSlide, R.id.guidedactions_sub_list_background, true)
                this.enterTransition = enterSlide
                val fadeInoutTransition = TransitionHelper.createFadeTransition(Fade.IN or Fade.OUT)
                TransitionHelper.include(fadeInoutTransition, R.id.guidedactions_sub_list_background)
                val changeTransition = TransitionHelper.createChangeBounds(false)
                val sharedElementTransition = TransitionHelper.createTransitionSet(false)
                TransitionHelper.addTransition(sharedElementTransition, fadeInoutTransition)
                TransitionHelper.addTransition(sharedElementTransition, changeTransition)
                sharedElementEnterTransition = sharedElementTransition
            }
            UI_STYLE_DEFAULT_UNUSED -> {
                Log.e(TAG, "onProvideFragmentTransitions: .......7")
                // Clears both enter animations; the exit slide is still set below.
                enterTransition = null
                sharedElementEnterTransition = null
            }
        }
        val exitSlide = TransitionHelper.createFadeAndShortSlide(Gravity.START)
        TransitionHelper.exclude(exitSlide, R.id.guidedstep_background, true)
        TransitionHelper.exclude(exitSlide, R.id.guidedactions_sub_list_background, true)
        exitTransition = exitSlide
        Log.e(TAG, "onProvideFragmentTransitions: .......8")
    }


    fun updateMenu(menuModel: MenuModel) {
        // Saving happens in doInBackground, and the refresh is requested from onPostExecute, so
        // the view model reloads only after saveMenu has returned.
        object : BackgroundTask<Void, Void>() {
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                mBrowserViewModel.refreshMenuList()
            }

            override fun doInBackground(vararg params: Void?): Void? {
                AppDatabase.getInstance(mContext).saveMenu(menuModel)
                return null
            }
        }.execute()
    }

    val uiStyle: Int
        get() {
            // With no arguments, or no ARG_UI_STYLE entry, this yields 2. Instances from
            // newInstance therefore report UI_STYLE_DEFAULT_UNUSED, and setupTransitions clears
            // their enter transitions.
            val extra = arguments ?: return UI_STYLE_DEFAULT_UNUSED
            return extra.getInt(ARG_UI_STYLE, UI_STYLE_DEFAULT_UNUSED)
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cache keeps findCachedView from returning views of a destroyed hierarchy
        // once a new view is created.
        clearViewCache()
    }

    // Looks a view up by id in the fragment's root view, caching what it finds
    fun findCachedView(id: Int): View? {
        // A hit is returned without touching getView(), so it is only as fresh as the current view
        // hierarchy.
        var view = viewCache[id]
        if (view == null) {
            // Before onCreateView or after onDestroyView the root is null, and the method returns
            // null without caching anything.
            val root = getView()
            if (root != null) {
                view = root.findViewById<View>(id)
                if (view != null) {
                    viewCache[id] = view
                }
            }
        }
        return view
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getInvalidId(): Int {
        // View.NO_ID is -1, the id a view has when none is assigned.
        return View.NO_ID
    }


    companion object {
        const val TAG = "MenuAddRemoveFragment"
        const val ARG_PARAM1 = "param1"
        const val ARG_PARAM2 = "param2"
        const val ARG_UI_STYLE = "uiStyle"
        const val UI_STYLE_ZERO = 0
        const val UI_STYLE_ONE = 1
        const val UI_STYLE_DEFAULT_UNUSED = 2

        /**
         * Only the two string arguments are stored; null values are kept as null entries and read
         * back as null in onCreate.
         */
        fun newInstance(param1: String?, param2: String?): MenuAddRemoveFragment {
            val fragment = MenuAddRemoveFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}

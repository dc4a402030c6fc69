/*
 * Shows the launcher's hidden apps in a drawer pane and switches that pane between two lists: a
 * hidden-only list built by AppDrawerAdapter, and a full list built by AllAppsAdapter for editing
 * which apps are hidden. Which adapter is in place decides the view model's hidden-only flag, the
 * edit button's icon and what the edit button does next. A lock on the hidden layout guards the
 * list; opening the pane calls requestUnlock, which clears the lock directly or after a biometric
 * prompt. Closing the pane calls resetState, which restores the hidden-only list and re-locks it.
 * A dropdown menu runs a second biometric prompt whose success flips the protection setting, and
 * an unlock that arrives before the view exists waits in pendingUnlock.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.biometric.BiometricPrompt
import androidx.cardview.widget.CardView
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.graphics.Rect
import com.bumptech.glide.Glide
import hu.lorvaza.newsfeedlauncher.AppUtils
import hu.lorvaza.newsfeedlauncher.CrashLogger
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.Toaster
import hu.lorvaza.newsfeedlauncher.animations.RevealAnimatorBuilder
import hu.lorvaza.newsfeedlauncher.utils.DebouncedClickListener
import java.lang.ref.WeakReference

class HiddenAppsGridFragment() : AppsGridFragment() {

    /**
     * Holds no state, so one instance serves every dialog; it only dismisses the dialog that was
     * clicked.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
        }
    }

    /**
     * Looks exactly two levels above the fragment's view and does nothing if that ancestor is not
     * a DrawerContainer or the view is gone.
     */
    private fun closeDrawer() {
        val parent = view?.parent?.parent
        if (parent is DrawerContainer) {
            parent.close()
        }
    }

    /**
     * Acts only while the full list is showing: it installs a fresh hidden-only adapter, reloads
     * the view model and broadcasts the change. The edit button is reset in every case, with
     * fromList choosing whether it animates; either way it ends on the edit icon.
     */
    private fun applyFilter(fromList: Boolean) {
        val context = requireContext()
        if (isFilterActive()) {
            val adapter = AppDrawerAdapter(requireActivity(), this, Color.WHITE)
            this.adapter = adapter
            val allAppsGrid = requireView().findViewById<AllAppsGrid>(R.id.list)
            allAppsGrid.setAdapter(adapter)
            updateFilterState()
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("app.BroadcastEvent.TYPE_APP_FILTER_UPDATED"))
        }
        updateEditButton(true, fromList)
    }

    /**
     * True while the full list is shown, which is the state that applyFilter reverts.
     */
    private fun isFilterActive(): Boolean = adapter is AllAppsAdapter

    /**
     * A missing view or layout counts as locked, so requestUnlock still goes ahead before the
     * layout exists.
     */
    private fun isLocked(): Boolean {
        val hiddenLayout: AllApps? = view?.findViewById(R.id.hidden_layout)
        return hiddenLayout?.locked ?: true
    }

    /**
     * Only ever sets the lock; with protection off it leaves the current lock state as it is.
     */
    private fun lockIfProtected() {
        if (appSettings.isHiddenAppsProtected()) {
            val hiddenLayout: AllApps? = view?.findViewById(R.id.hidden_layout)
            hiddenLayout?.locked = true
        }
    }

    /**
     * Uses the lazily created UnlockAuthCallback, so success unlocks the list and an error shows a
     * toast and closes the drawer.
     */
    private fun showBiometricPrompt() {
        val biometricPrompt = BiometricPrompt(
            requireActivity(),
            NewsFeedApplication.biometricExecutor(),
            authCallback
        )

        val promptInfo = BiometricPrompt.PromptInfo.Builder().apply {
            setTitle(resources.getString(R.string.locked))
            setDescription(resources.getString(R.string.all_apps_locked_description))
            setNegativeButtonText(resources.getString(R.string.cancel))
        }.build()

        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Swapping in AllAppsAdapter makes updateFilterState clear the hidden-only flag; the edit
     * button then animates from edit to check.
     */
    private fun showAllApps() {
        val activity = requireActivity() as Main
        val adapter = AllAppsAdapter(activity, (activity.application as NewsFeedApplication).appsProvider)
        this.adapter = adapter
        val allAppsGrid = requireView().findViewById<AllAppsGrid>(R.id.list)
        allAppsGrid.setAdapter(adapter)
        updateFilterState()
        updateEditButton(false, true)
    }

    /**
     * The prompt's wording is chosen from the current setting, and onAuthSuccess flips that same
     * setting, so the text and the outcome match. An exception from authenticate is logged and
     * shown as a toast.
     */
    private fun showProtectionPrompt() {
        val activity = requireActivity()
        val alreadyProtected = appSettings.isHiddenAppsProtected()
        val biometricPrompt = BiometricPrompt(
            activity,
            NewsFeedApplication.biometricExecutor(),
            ProtectionAuthCallback(this)
        )

        val promptInfo = if (alreadyProtected) {
            BiometricPrompt.PromptInfo.Builder().apply {
                setTitle(resources.getString(R.string.disable_biometric_protection_title))
                setDescription(resources.getString(R.string.disable_biometric_protection_description))
                setNegativeButtonText(resources.getString(R.string.cancel))
            }.build()
        } else {
            BiometricPrompt.PromptInfo.Builder().apply {
                setTitle(resources.getString(R.string.enable_biometric_protection_title))
                setDescription(resources.getString(R.string.enable_biometric_protection_description))
                setNegativeButtonText(resources.getString(R.string.cancel))
            }.build()
        }

        try {
            biometricPrompt.authenticate(promptInfo)
        } catch (e: Exception) {
            CrashLogger.log(e)
            Toaster.makeText(
                activity,
                "${resources.getText(R.string.error)} - ${e.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The hidden-only flag comes from the adapter's type, so this must run after the adapter is
     * assigned. For example, after showAllApps it becomes false.
     */
    private fun updateFilterState() {
        val hiddenAllAppsViewModel = viewModel as HiddenAllAppsViewModel
        hiddenAllAppsViewModel.setHiddenOnly(adapter !is AllAppsAdapter)
        hiddenAllAppsViewModel.reload()
    }

    /**
     * With drawAsCheck true and animate false, isCheck becomes false, so edit_to_check is shown
     * unstarted at its first frame, the edit icon. That matches where check_to_edit ends when it
     * is animated.
     */
    private fun updateEditButton(drawAsCheck: Boolean, animate: Boolean) {
        // Without animation the final state of the opposite drawable is shown
        val isCheck = if (animate) drawAsCheck else !drawAsCheck

        val button = requireView().findViewById<AppCompatImageButton>(R.id.button_edit)
        // Both drawables must be AnimatedVectorDrawable, or the cast throws.
        val drawable = (if (isCheck) {
            button.context.getDrawable(R.drawable.check_to_edit)
        } else {
            button.context.getDrawable(R.drawable.edit_to_check)
        }) as AnimatedVectorDrawable

        button.setImageDrawable(drawable)

        if (animate) {
            drawable.start()
        }
    }

    /**
     * Inflates against allApps without attaching so the card receives layout params it can cast.
     * The card is aligned right and placed just below the anchor: an anchor with top 24 and height
     * 48 gives a top margin of 72. Every call adds a new card.
     */
    private fun showDropdownMenu(anchorView: View) {
        val inflater = LayoutInflater.from(anchorView.context)
        val menu = inflater.inflate(
            R.layout.hidden_allapps_dropdown,
            allApps,
            false
        ) as CardView

        val layoutParams = menu.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.topMargin = (anchorView.top + anchorView.height)
        layoutParams.rightMargin = AppUtils.dpToPx(resources, 16)

        menu.layoutParams = layoutParams

        val isBiometricProtectionEnabled = appSettings.isHiddenAppsProtected()
        val textView = menu.findViewById<AppCompatTextView>(R.id.enable_protection)
        textView.text = if (isBiometricProtectionEnabled) {
            textView.resources.getString(R.string.disable_protection)
        } else {
            textView.resources.getString(R.string.enable_protection)
        }
        // Removes the card before prompting, so the menu is not left open behind the biometric
        // dialog.
        textView.setOnClickListener(
            DebouncedClickListener(true) {
                allApps?.removeView(menu)
                this.showProtectionPrompt()
            }
        )

        // prepare animation
        OneShotPreDrawListener.add(menu, RevealAnimationRunnable(
            menu,
            anchorView,
            menu
        ))

        // add to view
        allApps?.addView(menu)
    }

    /**
     * If the view is not available yet, the unlock is stored in pendingUnlock, and onViewCreated
     * applies it instead of locking.
     */
    private fun unlockApps() {
        val hiddenLayout = view?.findViewById<AllApps?>(R.id.hidden_layout)
        if (hiddenLayout != null) {
            hiddenLayout.locked = false
        } else {
            this.pendingUnlock = true
        }
    }

    /**
     * Called when the pane closes: it returns to the hidden-only list without animation and locks
     * again if protection is on.
     */
    fun resetState() {
        applyFilter(false)
        lockIfProtected()
    }

    /**
     * Closes the drawer after showing the error, so a failed unlock does not leave the locked pane
     * open.
     */
    fun onAuthError(errString: CharSequence) {
        Toaster.makeText(requireContext(), errString, Toast.LENGTH_LONG).show()
        closeDrawer()
    }

    /**
     * Handles errors from the protection prompt. When no biometrics are enrolled it shows a dialog
     * pinned to the bottom of the screen, and the window exists once show has run. Other errors
     * only show a toast, and the drawer stays open.
     */
    fun onAuthErrorCode(errorCode: Int, errString: CharSequence) {
        if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
            val dialog = AlertDialog.Builder(requireContext())
                .setCancelable(true)
                .setTitle(R.string.no_biometrics)
                .setMessage(R.string.no_biometrics_details)
                .setPositiveButton(R.string.ok, DismissClickListener)
                .create()

            dialog.show()
            requireView().requestLayout()
            dialog.window!!.setGravity(Gravity.BOTTOM)
        } else {
            Toaster.makeText(requireContext(), errString, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Toggles protection instead of setting a fixed value, which relies on the prompt having been
     * worded from the same current value.
     */
    fun onAuthSuccess(result: BiometricPrompt.AuthenticationResult) {
        Log.e(HiddenAppsGridFragment::class.java.simpleName, result.toString())
        appSettings.setHiddenAppsProtected(!appSettings.isHiddenAppsProtected())
    }

    /**
     * Does nothing when the list is already unlocked.
     */
    fun requestUnlock() {
        if (isLocked()) {
            if (appSettings.isHiddenAppsProtected()) {
                showBiometricPrompt()
            } else {
                unlockApps()
            }
        }
    }

    /**
     * Restores the hidden-only list before the base click handling; any exception is printed and
     * swallowed.
     */
    override fun onClick(view: View) {
        try {
            applyFilter(false)
            super.onClick(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.all_apps_slave, container, false)
    }

    /**
     * Removes the same paneListener instance that onViewCreated added, using the same two-level
     * parent lookup.
     */
    override fun onDestroyView() {
        val button = requireView().findViewById<ImageButton>(R.id.button_more)
        button?.setOnClickListener(null)
        (requireView().parent?.parent as? AppListSlidingPaneLayout)?.removePanelSlideListener(paneListener)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this view model is shared across the activity; the cast in
        // updateFilterState depends on this type.
        viewModel = ViewModelProvider(requireActivity()).get(HiddenAllAppsViewModel::class.java)
        val glide = Glide.with(this)
        val closeButton = requireView().findViewById<ImageButton>(R.id.button_close)
        glide.load(R.drawable.ic_close).into(closeButton)
        // Unlike closeDrawer, this walks every ancestor up to the content root and closes each
        // DrawerContainer it passes.
        closeButton.setOnClickListener {
            var parent: View? = it
            this.applyFilter(false)
            while (true) {
                parent = parent?.parent as View?
                if (parent == null || parent.id == android.R.id.content) {
                    break
                }
                if (parent is DrawerContainer) {
                    parent.close()
                }
            }
        }

        val editButton = requireView().findViewById<ImageButton>(R.id.button_edit)
        glide.load(R.drawable.edit_to_check).into(editButton)
        // Toggles between the two lists according to the adapter that is currently installed.
        editButton.setOnClickListener(DebouncedClickListener {
            if (adapter is AllAppsAdapter) {
                applyFilter(true)
            } else {
                showAllApps()
            }
        })

        val moreButton = requireView().findViewById<ImageButton>(R.id.button_more)
        glide.load(R.drawable.ic_more).into(moreButton)
        moreButton.setOnClickListener {
            showDropdownMenu(it)
        }

        // Bound to the view's lifecycle, so updates stop once the view is destroyed.
        viewModel.state.observe(
            viewLifecycleOwner,
            { state ->
                this.applyState(state)
            }
        )

        // The pane asks to be unlocked when it is slid open, and goes back to the locked hidden-only
        // list when it is closed (its container sits in the drawer's sliding pane layout).
        (view.parent?.parent as? AppListSlidingPaneLayout)?.addPanelSlideListener(paneListener)

        // A stored unlock takes precedence over the default re-lock and is consumed once.
        if (pendingUnlock) {
            pendingUnlock = false
            this.unlockApps()
        } else {
            lockIfProtected()
        }
    }

    /**
     * The base class's adapter is the hidden-only list in white, the same one applyFilter
     * installs.
     */
    override fun createAdapter(): AppDrawerAdapter {
        return AppDrawerAdapter(requireContext(), this, Color.WHITE)
    }

    /**
     * Runs once before the card's first draw, so the card's position is known; it reveals the card
     * from the anchor's bounds.
     */
    private class RevealAnimationRunnable(
        private val target: View,
        private val anchor: View,
        private val card: CardView
    ) : Runnable {

        override fun run() {
            try {
                val anim = RevealAnimatorBuilder(Rect(anchor.left, anchor.top, anchor.right, anchor.bottom), card, false)
                // The card is made visible just before the reveal starts; failures are printed and
                // the card is left as it is.
                card.visibility = View.VISIBLE
                anim.build().start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Holds the fragment only weakly, so a pending prompt does not keep it alive. Results are
     * passed to the main thread before they touch the fragment. A failed attempt is only logged,
     * because BiometricPrompt keeps the dialog open after it.
     */
    class ProtectionAuthCallback(
        fragment: HiddenAppsGridFragment
    ) : BiometricPrompt.AuthenticationCallback() {
        private val fragmentRef = WeakReference(fragment)

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            NewsFeedApplication.mainThreadExecutor().execute {
                fragmentRef.get()?.onAuthErrorCode(errorCode, errString)
            }
        }

        override fun onAuthenticationFailed() {
            Log.e(HiddenAppsGridFragment::class.java.simpleName, "onAuthenticationFailed()")
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            NewsFeedApplication.mainThreadExecutor().execute {
                fragmentRef.get()?.onAuthSuccess(result)
            }
        }

    }

    /**
     * Works like ProtectionAuthCallback, but success unlocks the list and an error closes the
     * drawer.
     */
    class UnlockAuthCallback(
        fragment: HiddenAppsGridFragment
    ) : BiometricPrompt.AuthenticationCallback() {
        private val fragmentRef = WeakReference(fragment)

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            NewsFeedApplication.mainThreadExecutor().execute {
                fragmentRef.get()?.onAuthError(errString)
            }
        }

        override fun onAuthenticationFailed() {
            Log.e(HiddenAppsGridFragment::class.java.simpleName, "onAuthenticationFailed()")
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            NewsFeedApplication.mainThreadExecutor().execute {
                fragmentRef.get()?.unlockApps()
            }
        }


    }

    /**
     * Created on the first unlock prompt and reused for every later one.
     */
    private val authCallback by lazy {
        UnlockAuthCallback(this)
    }

    /**
     * Created with the fragment, so the instance removed in onDestroyView is the one that was
     * added.
     */
    private val paneListener = object : AppListSlidingPaneLayout.PanelSlideListener {
        override fun onPanelSlide(slidingLayout: AppListSlidingPaneLayout, panel: View, slideOffset: Float) {}

        override fun onPanelOpened(panel: View) = requestUnlock()

        override fun onPanelClosed(panel: View) = resetState()
    }

    // Set when an unlock arrives while the view is not available
    private var pendingUnlock: Boolean = false

}

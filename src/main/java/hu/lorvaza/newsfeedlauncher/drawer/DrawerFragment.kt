/*
 * Shows the launcher drawer as a vertical list, feeding items from an activity-scoped view model
 * into a DrawerAdapter while the view is at least started. The binding exists only between
 * onCreateView and onDestroyView, so every binding access must fall in that window. A preference
 * observer pushes monochrome-favicon changes into the live adapter. An item's state callback saves
 * the item's data to settings and asks an enclosing DrawerLayout to refresh after a delay.
 */
package hu.lorvaza.newsfeedlauncher.drawer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.lifecycle.asFlow
import hu.lorvaza.newsfeedlauncher.databinding.DrawerBinding
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.layouts.DrawerLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.utils.applyFlags
import java.lang.ref.WeakReference

class DrawerFragment : Fragment() {

    private var _binding: DrawerBinding? = null
    /**
     * Throws if read outside the view lifetime; code that may run then should check _binding
     * instead.
     */
    private val binding: DrawerBinding
        get() = _binding!!
    private var adapter: DrawerAdapter? = null
    /**
     * Lazy so requireContext is only called on first use, after the fragment is attached.
     */
    private val settings = lazy { AppSettings.getInstance(requireContext()) }
    private var collectJob: Job? = null

    /**
     * Scoped to the activity, so the view model and its items outlive this fragment's view and are
     * reused when the view is recreated.
     */
    private val viewModel: DrawerViewModel by activityViewModels {
        val appCtx = requireContext().applicationContext as NewsFeedApplication
        DrawerViewModel.Factory(appCtx, appCtx.feedRepository)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DrawerBinding.inflate(inflater, container, false)
        this._binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared so the fragment does not keep the destroyed view hierarchy reachable.
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val prefs = AppSettings.getInstance(context)

        binding.drawerList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            applyFlags(
                paddingBottom = true,
                paddingStart = false
            )
        }

        setupAdapter(prefs)

        viewLifecycleOwner.lifecycleScope.launch {
            // Only the monochrome-favicon key is acted on; changes to any other key are ignored.
            prefs.observeKeys().collect {
                when (it) {
                    "pref_prefer_monochrome_favicons" -> {
                        adapter?.setMonochromeFavicons(prefs.monochromeFavicons)
                    }
                }
            }
        }
    }

    private fun setupAdapter(prefs: AppSettings) {
        val scope = viewLifecycleOwner.lifecycleScope

        // The adapter callback only holds the fragment weakly
        val reference = WeakReference(this)
        val newAdapter = DrawerAdapter(
            context = requireContext(),
            preferMonochromeFavicons = prefs.monochromeFavicons,
            scope = scope,
            onStateClicked = { item -> reference.get()?.applyState(item) }
        )

        adapter = newAdapter

        // Cancels an earlier collector so a replaced adapter stops receiving lists.
        collectJob?.cancel()
        collectJob = scope.launch {
            // Collection stops below STARTED and restarts on return; collectLatest drops a submit
            // still in progress when a newer list arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.items.asFlow().collectLatest(newAdapter::submitList)
            }
        }

        binding.drawerList.adapter = newAdapter
    }

    private fun applyState(item: DrawerItem) {
        settings.value.drawerItem = item.data
        // Walks exactly three parents up; if that ancestor is not a DrawerLayout, the setting is
        // still saved but no refresh happens.
        val drawer = binding.root.parent?.parent?.parent as? DrawerLayout ?: return
        // The refresh runs 300 ms later, posted on the drawer view.
        drawer.postDelayed({ drawer.refresh() }, 300L)
    }
}

/*
 * Shows a list of icon packs and returns the user's choice to the caller as IconData. The view
 * model's iconPacks flow fills the adapter, and a tap on an entry goes to onIconPackSelected. Some
 * entries finish the activity at once, while any other pack opens the icon chooser and passes on
 * its result. Every result travels in the "RESULT_ICON_DATA" extra, which IconPackResultContract
 * reads back.
 */
package hu.lorvaza.newsfeedlauncher.customization.iconPackList

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.customization.iconList.IconChooserActivity
import hu.lorvaza.newsfeedlauncher.layouts.RoundedRecyclerView
import icondata.IconData
import icondata.IconPackSelection
import iconpack.IconPackAdapter
import iconpack.IconPackViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import packs.IconPackEntry
import theme.ThemeUtil
import viewutils.applyInsets

class IconPackChooserActivity : BaseActivity() {

    private val viewModel: IconPackViewModel by viewModels()
    /**
     * A null result means the icon chooser was closed without a choice, so this activity stays
     * open and another pack can be picked.
     */
    private val iconChooserLauncher =
        registerForActivityResult(IconChooserActivity.IconResultContract()) { result ->
            result ?: return@registerForActivityResult
            finishWithIconData(result)
        }

    /**
     * The extra key must match the one parseResult reads, or the caller receives null.
     */
    private fun finishWithIconData(iconData: IconData) {
        val resultIntent = Intent()
        resultIntent.putExtra("RESULT_ICON_DATA", iconData)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Entries are told apart by their displayed title, compared with string resources. The global
     * entry yields IconData with both fields null, and the default entry yields the
     * "ICON_PACK_DEFAULT" package marker. Any other entry opens the icon chooser for its package.
     */
    private fun onIconPackSelected(button: IconPackEntry) {
        val title = button.title
        if (title == resources.getString(R.string.global)) {
            finishWithIconData(IconData(packageName = null, iconResId = null))
        } else if (title == resources.getString(R.string.default_iconpack_title)) {
            finishWithIconData(IconData(packageName = "ICON_PACK_DEFAULT", iconResId = null))
        } else {
            iconChooserLauncher.launch(IconPackSelection(button.packageName, button.title))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the theme is set before any views are created.
        ThemeUtil.applyTheme(this)
        super.onCreate(savedInstanceState)
        setScreenTitle(R.string.icon_pack_chooser_title)

        // The adapter only holds a weak reference so it does not keep the activity alive
        val reference = WeakReference(this)
        val adapter = IconPackAdapter(lifecycleScope) { button ->
            reference.get()?.onIconPackSelected(button)
        }

        val list = RoundedRecyclerView(this).apply {
            id = R.id.list
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Turning clipping off lets rows scroll under the inset padding that applyInsets adds
            // below.
            clipToPadding = false
            setHasFixedSize(true)
        }

        applyInsets(list, applyLeftInset = true, applyTopInset = true, applyRightInset = true)

        binding.container.addView(
            /* child = */ list
        )

        // Each list the flow emits replaces the adapter's contents, and collection ends when the
        // lifecycle scope is cancelled.
        lifecycleScope.launch {
            viewModel.iconPacks.collectLatest(adapter::submitList)
        }
    }

    class IconPackResultContract : ActivityResultContract<Unit, IconData?>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            return Intent(context, IconPackChooserActivity::class.java)
        }

        /**
         * Any result code other than RESULT_OK, or a missing intent, gives null. For example,
         * pressing back gives RESULT_CANCELED and therefore null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): IconData? {
            return if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.extras?.getParcelable("RESULT_ICON_DATA")
            } else null
        }
    }

    companion object
}

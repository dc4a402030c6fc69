/*
 * Lists the available icon packs and turns the user's choice into an activity result. Packs flow
 * from IconPackChooserViewModel through PackListObserver into IconPackAdapter, shown in a
 * RecyclerView built in code and added to the container layout. Picking the global entry returns
 * an empty intent, the default entry returns a marker package, and any other pack opens
 * IconChooserActivity for a result. onActivityResult forwards that result unchanged to this
 * activity's caller.
 */
package hu.lorvaza.newsfeedlauncher.customization

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.icons.IconPackItem
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener
import hu.lorvaza.newsfeedlauncher.settings.iconPackChooser.IconPackAdapter
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils
import java.lang.ref.WeakReference

class IconPackChooserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        setHeaderTitle(R.string.icon_pack_chooser_title)

        val headerLayout: ViewGroup = findViewById(R.id.headerLayout)
        val scrollListener = HeaderScrollListener(headerLayout)

        val weakThis = WeakReference(this)
        val adapter = IconPackAdapter(PackSelectionCallback(weakThis))

        // Built in code rather than inflated, then appended to the container found below.
        val recyclerView = RecyclerView(this).also {
            it.id = R.id.list
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.addOnScrollListener(scrollListener)
            it.clipToPadding = false
            it.setHasFixedSize(true)
            ViewUtils.setupList(it, true, true, true)
        }
        findViewById<LinearLayout>(R.id.container).addView(recyclerView)

        val viewModel = ViewModelProvider(this).get(IconPackChooserViewModel::class.java)
        viewModel.getPacks().observe(this, PackListObserver(adapter))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful pick carrying data is forwarded; a cancelled pick leaves this chooser
        // open so another pack can be tried.
        if (requestCode == REQUEST_CODE_ICON_PICK &&
            resultCode == Activity.RESULT_OK && data != null
        ) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * Holds the activity weakly, so a tap after the activity is collected is ignored.
     */
    private class PackSelectionCallback(
        private val weakThis: WeakReference<IconPackChooserActivity>
    ) : (IconPackItem) -> Unit {
        override fun invoke(packItem: IconPackItem) {
            onPackSelected(packItem)
        }

        private fun onPackSelected(packItem: IconPackItem) {
            val activity = weakThis.get() ?: return
            activity.handlePackSelection(packItem)
        }
    }

    private fun handlePackSelection(packItem: IconPackItem) {
        // Entries are told apart by comparing the display name with localized strings, so a real
        // pack whose name matches one of them is handled as that special entry.
        @Suppress("CascadeIf")
        if (packItem.name == resources.getString(R.string.global)) {
            // An OK result with no extras, carrying no pack package.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        } else if (packItem.name == resources.getString(R.string.default_iconpack_title)) {
            val intent = Intent()
            // The fixed string stands in place of a package name to mark the built-in pack.
            intent.putExtra("ICON_PACK_PACKAGE", "ICON_PACK_DEFAULT")
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            val intent = Intent(this, IconChooserActivity::class.java)
            intent.putExtra("ICON_PACK_PACKAGE", packItem.packageName)
            intent.putExtra("ICON_PACK_NAME", packItem.name)
            startActivityForResult(intent, REQUEST_CODE_ICON_PICK)
        }
    }

    companion object {

        /**
         * The only request code that onActivityResult acts on.
         */
        private const val REQUEST_CODE_ICON_PICK = 1620

    }

    private class PackListObserver(
        private val adapter: IconPackAdapter
    ) : Observer<List<IconPackItem>> {
        override fun onChanged(packs: List<IconPackItem>?) {
            submitPacks(packs)
        }

        private fun submitPacks(packs: List<IconPackItem>?) {
            // A null list is replaced with an empty one, so the adapter is cleared instead of
            // receiving null.
            adapter.setItems(packs ?: emptyList())
        }

    }

}

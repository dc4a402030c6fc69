/*
 * Shows a two-item dialog for one app: item 0 opens the chooser activity and item 1 resets the
 * icon at once. Either way, applyChoice turns the extras into a repository write on a TaskRunner
 * thread. It then drops the app's cached icon and reloads the app in the apps provider. The
 * fragment must come from newInstance, because the AppModel is rebuilt from the label, component
 * and user stored in its arguments.
 */
package hu.lorvaza.newsfeedlauncher.customization

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.icons.IconCache
import hu.lorvaza.newsfeedlauncher.models.AppModel

/**
 * One app's icon editor (long press, edit icon): change the icon through the icon pack chooser of
 * this package (its result: no extras for the global icon, ICON_PACK_PACKAGE "ICON_PACK_DEFAULT"
 * for the app's own icon, or ICON_PACK_PACKAGE and ICON_RES_NAME for a pack's drawable), or reset
 * it. The choice is kept by IconCustomizationRepository and the app's icon views are told
 * (TYPE_APP_UPDATED with pkgName).
 */
class IconCustomizationFragment : AppCompatDialogFragment() {

    /**
     * Opens the chooser with the activity's result registry: a tap on the list dismisses this
     * dialog, and a result sent to a destroyed fragment's launcher would be dropped.
     */
    private fun launchChooser() {
        // The application context outlives the dialog and is the NewsFeedApplication that
        // applyChoice casts to.
        val context = requireContext().applicationContext
        // A nullable var, so the callback can refer to its own launcher, which exists only once
        // register returns.
        var chooserLauncher: ActivityResultLauncher<Intent>? = null
        chooserLauncher = requireActivity().activityResultRegistry.register(
            "ICON_EDITOR_CHOOSER", ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            chooserLauncher?.unregister()
            // The launcher unregisters on its first result, which frees the key for the next
            // launch. A cancelled chooser changes nothing, and a missing result intent counts as
            // no extras, which means a reset.
            if (result.resultCode == Activity.RESULT_OK) {
                applyChoice(context, result.data ?: Intent())
            }
        }
        chooserLauncher.launch(Intent().setClassName(context, CHOOSER_CLASS))
    }

    /**
     * Built fresh on each read; the !! calls throw if the label, component or user is missing from
     * the arguments.
     */
    private val appModel: AppModel
        get() {
            val args = requireArguments()
            return AppModel(
                args.getString(ARG_LABEL)!!,
                args.getParcelable<ComponentName>(ARG_COMPONENT)!!,
                args.getParcelable<UserHandle>(ARG_USER)!!,
                null
            )
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val app = appModel
        val items = arrayOf(getString(R.string.icon_customization_change), getString(R.string.icon_customization_reset))
        return AlertDialog.Builder(requireContext())
            .setTitle(app.label)
            .setItems(items) { _, which ->
                if (which == 0) {
                    // The per-app icon pack chooser (customization.IconPackChooserActivity).
                    launchChooser()
                } else {
                    // An intent with no extras makes applyChoice reset the app's icon.
                    applyChoice(requireContext().applicationContext, Intent())
                }
            }
            .create()
    }

    private fun applyChoice(context: Context, data: Intent) {
        val app = appModel
        val application = context as NewsFeedApplication
        // Extras are read on the calling thread; only the repository, cache and provider work goes
        // to TaskRunner.
        val packPackage = data.getStringExtra("ICON_PACK_PACKAGE")
        val resName = data.getStringExtra("ICON_RES_NAME")
        TaskRunner.execute {
            val repository = application.iconCustomizationRepository
            when {
                packPackage == null -> repository.reset(app)
                // getActivityIcon throws NameNotFoundException if the component is no longer
                // installed.
                packPackage == "ICON_PACK_DEFAULT" ->
                    repository.setIcon(app, context.packageManager.getActivityIcon(app.componentName))
                // A pack drawable that cannot be found stores nothing, and a pack name without
                // ICON_RES_NAME matches no branch.
                resName != null ->
                    application.iconPackManager.getDrawable(packPackage, resName)?.let { repository.setIcon(app, it) }
            }
            // Runs after every branch, so the next read of the app's icon skips the stale cached
            // one.
            application.iconCache.invalidate(IconCache.createKey(app))
            application.appsProvider.reload(app)
        }
    }

    companion object {
        private const val ARG_LABEL = "label"
        private const val ARG_COMPONENT = "component"
        private const val ARG_USER = "user"
        /**
         * Named by string and opened with setClassName, which makes an explicit intent within this
         * package.
         */
        private const val CHOOSER_CLASS = "hu.lorvaza.newsfeedlauncher.customization.IconPackChooserActivity"

        @JvmStatic
        fun newInstance(appModel: AppModel): IconCustomizationFragment = IconCustomizationFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_LABEL, appModel.label)
                putParcelable(ARG_COMPONENT, appModel.componentName)
                putParcelable(ARG_USER, appModel.user)
            }
        }
    }
}

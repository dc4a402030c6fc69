/*
 * Lets the user browse directories and hand a chosen file path back to the caller. The starting
 * directory arrives as the launching intent's action string, and the chosen path is returned the
 * same way in a RESULT_OK intent. Tapping an entry either opens that directory through the view
 * model or finishes with the file's path. The back button moves up one level, or cancels when the
 * view model cannot go higher. Every state the view model emits refreshes the path label, the
 * loading spinner and the list.
 */
package hu.lorvaza.newsfeedlauncher.settings.backup.filemanager

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import hu.lorvaza.newsfeedlauncher.utils.FileUtils
import hu.lorvaza.newsfeedlauncher.utils.applySystemBarPadding
import hu.lorvaza.newsfeedlauncher.utils.isRtl
import hu.lorvaza.newsfeedlauncher.utils.requestInsets

import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.R

class FileBrowserActivity : AppCompatActivity() {

	private lateinit var viewModel: FileBrowserViewModel
	private val itemListener = object : FileListAdapter.OnItemClickListener {

		override fun onItemClick(item: String) {
			// Entries are names relative to the current directory, so the full path is built by
			// joining them with a slash.
			val newPath = "${viewModel.currentPath}/$item"

			if (FileUtils.isDirectory(newPath)) {
				viewModel.openPath(newPath)
			} else {
				finishWithPath(newPath)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		ThemeHelper.applyTheme(this)
		super.onCreate(savedInstanceState)
		viewModel = ViewModelProvider(this).get(FileBrowserViewModel::class.java)

		setContentView(R.layout.storage_file_browser)

		val adapter = FileListAdapter()
		adapter.setListener(itemListener)

		val customPathHeader = findViewById<LinearLayout>(R.id.custom_path_header)

		val topInset: Int
		// The layout's own margins are read once, so each insets pass adds to these values rather
		// than to a margin already grown by an earlier pass.
		val startMargin =
			(customPathHeader.layoutParams as? MarginLayoutParams)?.marginStart ?: 0
		topInset = (customPathHeader.layoutParams as? MarginLayoutParams)?.topMargin ?: 0

		customPathHeader.setOnApplyWindowInsetsListener { v, insets ->
			v.onApplyWindowInsets(insets)
			v.post {
				val lp = v.layoutParams as MarginLayoutParams
				lp.topMargin = topInset + insets.systemWindowInsetTop
				// In right-to-left layouts the start edge is the right one, so the right inset is
				// added there instead of the left.
				if (customPathHeader.isRtl) {
					lp.rightMargin = startMargin + insets.systemWindowInsetRight
				} else {
					lp.leftMargin = startMargin + insets.systemWindowInsetLeft
				}
				v.layoutParams = lp
			}
			insets
		}

		customPathHeader.requestInsets()

		val path = intent.action!!
		val listView = findViewById<RecyclerView>(R.id.storage_list_view)
		listView.setHasFixedSize(true)
		listView.layoutManager = LinearLayoutManager(this)
		listView.clipToPadding = false
		listView.adapter = adapter

		listView.applySystemBarPadding(true, true, true) {
			it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
			it.navigationBarColor = Color.TRANSPARENT
		}

		(findViewById<AppCompatImageView>(R.id.back_button)).setOnClickListener {
			handleBackPress()
		}

		viewModel.state.observe(this, object : Observer<FileBrowserViewModel.State> {
			override fun onChanged(state: FileBrowserViewModel.State) {
				val pathTextView = findViewById<AppCompatTextView>(R.id.path_chosen)
				pathTextView.text = state.path

				val loader = findViewById<ProgressBar>(R.id.files_loader)
				loader.visibility = if (state.loading) View.VISIBLE else View.GONE

				// Items and selection are set in a posted runnable, so they are applied after the
				// current layout pass.
				listView?.post {
					adapter.setItems(state.files)
					adapter.selection = state.selection
				}
			}
		})

		// A view model kept across recreation already holds a path, so the starting path is only
		// opened on first launch.
		if (viewModel.currentPath.isEmpty()) {
			viewModel.openPath(path)
		}
	}


	override fun onDestroy() {
		findViewById<ImageView>(R.id.back_button)?.setOnClickListener(null)
		super.onDestroy()
	}

	fun finishWithPath(path: String) {
		val result = Intent()
		result.action = path
		setResult(Activity.RESULT_OK, result)
		finish()
	}

	private fun handleBackPress() {
		// At the top level, back cancels the picker instead of navigating.
		if (!viewModel.canNavigateUp()) {
			setResult(Activity.RESULT_CANCELED)
			finish()
		} else {
			viewModel.goUp()
		}
	}
}

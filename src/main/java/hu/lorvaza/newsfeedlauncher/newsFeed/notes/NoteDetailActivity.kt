/*
 * Lets the user create or edit one note, with pin, share, save and delete controls. onCreate picks
 * the mode from the intent action and id. It then either asks NoteViewModel to load a stored note
 * or seeds the view model's LiveData with a fresh Note. The LiveData observer fills the fields,
 * enables save, wires delete, and shows a not-found dialog when it receives null. Text watchers
 * write each edit straight into the Note held by the view model, while field text is kept in the
 * instance-state bundle so a recreated activity shows the user's typing rather than the stored
 * values.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.notes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import hu.lorvaza.database.models.Note
import hu.lorvaza.newsfeedlauncher.AppUtils
import hu.lorvaza.newsfeedlauncher.ConfirmationDialog
import hu.lorvaza.newsfeedlauncher.ImeInsetsAnimationHelper
import hu.lorvaza.newsfeedlauncher.ImeInsetsHelper
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.databinding.NoteEditorBinding
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.utils.setPaddings
import java.lang.ref.WeakReference

class NoteDetailActivity : AppCompatActivity() {
    /**
     * Builds the only two intents onCreate acts on; the "CREATE"/"EDIT" action strings and the
     * "PARAM_ID" extra must match what onCreate reads.
     */
    companion object IntentFactory {
        fun createNewNoteIntent(context: Context): Intent =
            Intent(context, NoteDetailActivity::class.java).apply {
                this.action = "CREATE"
            }

        fun createEditIntent(context: Context, id: Long): Intent =
            Intent(context, NoteDetailActivity::class.java).apply {
                this.action = "EDIT"
                putExtra("PARAM_ID", id)
            }
    }

    private val viewModel: NoteViewModel by viewModels()
    /**
     * True only while the observer assigns note text to the fields, so updateTitle and
     * updateDescription ignore those programmatic changes.
     */
    private var loadingNote: Boolean = false
    private lateinit var binding: NoteEditorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before inflation, so whatever it sets on the activity is
        // in place when the layout is built.
        ThemeHelper.applyTheme(this)

        // The same check picks the inset helper at the end of onCreate: with animated insets the
        // window does not resize, otherwise it resizes for the keyboard.
        if (AppUtils.isImeAnimationSupported()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        super.onCreate(savedInstanceState)
        binding = NoteEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val intent = intent
        val intentAction = intent.action
        // -1 means no id was passed; an EDIT intent without an id is then handled as a new note.
        val noteId: Long = intent.getLongExtra("PARAM_ID", -1L)

        val titleView: AppCompatEditText = binding.titleView
        val description: AppCompatEditText = binding.description

        // Hide the keyboard when a touch lands outside both text fields
        binding.container.setInterceptDelegate { v, event ->
            if (AppUtils.isKeyboardVisible(v) && !AppUtils.isTouchInsideView(titleView, event) &&
                !AppUtils.isTouchInsideView(description, event)
            ) {
                AppUtils.hideKeyboard(this)
            }
            false
        }

        val backButton = binding.backButton
        backButton.setOnClickListener { onBackPressed() }

        backButton.setPaddings(left = true, right = true)

        // Only the in-memory Note and the icon change here; the pin state reaches storage only
        // through a later save.
        binding.pinButton.setOnClickListener {
            val note = viewModel.noteLiveData.value
            if (note != null) {
                val pinned = !note.isPinned
                note.isPinned = pinned
                updatePinButton(pinned)
            }
        }

        binding.shareButton.setOnClickListener {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, buildNoteText())
                type = "text/plain"
            }

            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        }

        // Restores the text typed before recreation; the watchers are attached further down, so
        // these appends do not fire them.
        if (savedInstanceState != null) {
            val titleState = savedInstanceState.getString("STATE_TITLE")
            titleView.editableText.apply {
                clear()
                append(titleState)
            }

            val descriptionState = savedInstanceState.getString("STATE_DESCRIPTION")
            description.editableText.apply {
                clear()
                append(descriptionState)
            }
        }

        viewModel.noteLiveData.observe(
            this,
            object : Observer<Note?> {
                override fun onChanged(note: Note?) {
                    if (note == null) {
                        showNoteNotFoundDialog()
                        return
                    }

                    updatePinButton(note.isPinned)

                    // Keeps the text watchers from writing back while the fields are filled
                    loadingNote = true

                    // Fields are filled from the note only on a fresh start; after recreation the
                    // restored text is kept even though the observer runs again.
                    if (savedInstanceState == null) {
                        titleView.text =
                            Editable.Factory.getInstance().newEditable(note.title)

                        description.text =
                            Editable.Factory.getInstance().newEditable(note.description)
                    }

                    loadingNote = false

                    // Save stays disabled (set below) until the observer receives a note, so it
                    // never acts before a note exists; it saves the note passed to this call and
                    // then closes the editor.
                    binding.saveButton.apply {
                        isEnabled = true
                        setOnClickListener {
                            viewModel.saveNote(note)
                            onBackPressed()
                        }
                    }

                    binding.deleteButton.apply {
                        // Deletion is offered only for a stored note; otherwise the button is
                        // removed from layout.
                        if (note.id != null) {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                showDeleteDialog(note)
                            }
                        } else {
                            visibility = View.GONE
                        }
                    }
                }
            }
        )

        binding.saveButton.apply {
            isEnabled = false

            setPaddings(bottom = true)
        }

        // Only an EDIT action with a valid id loads a note; any other action relabels the button
        // as create and starts a new, unsaved note (once: the view model keeps it across rotation).
        if (intentAction == "EDIT" && noteId != -1L) {
            binding.saveButton.text = getString(R.string.save)
            viewModel.loadNote(noteId)
        } else {
            binding.saveButton.text = getString(R.string.create)
            if (viewModel.noteLiveData.value == null) viewModel.noteLiveData.value = Note()
        }

        // The watchers hold the activity only weakly, and their calls are dropped once it has been
        // collected.
        val reference = WeakReference(this)
        titleView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Null text is treated as an empty title.
                val nonNullString = s?.toString() ?: ""
                reference.get()?.updateTitle(nonNullString)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        description.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Null text is treated as an empty description.
                val nonNullString = s?.toString() ?: ""
                reference.get()?.updateDescription(nonNullString)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        titleView.setPaddings(right = true, bottom = true)
        binding.descriptionWrapper.setPaddings(right = true, bottom = true)

        val container = binding.container
        // Uses the same support check as the soft-input mode chosen at the top of onCreate.
        if (AppUtils.isImeAnimationSupported()) {
            ImeInsetsAnimationHelper(this).setupAnimatedInsets(container)
        } else {
            ImeInsetsHelper(this).setupInsets(container)
        }

        // Any result from the not-found dialog closes the editor, whatever the bundle holds.
        supportFragmentManager.setFragmentResultListener(
            "REQ_NOT_FOUND",
            this,
            FragmentResultListener { _, _ -> onBackPressed() }
        )
    }

    private fun showDeleteDialog(note: Note) {
        // The listener is registered before the dialog is shown and replaces any earlier one for
        // "DELETION"; only RESULT 0 confirms, and a missing RESULT defaults to 1, so the note is
        // kept.
        supportFragmentManager.setFragmentResultListener("DELETION", this, FragmentResultListener { _, bundle ->
            if (bundle.getInt("RESULT", 1) == 0) {
                viewModel.deleteNote(note)
                onBackPressed()
            }
        })

        ConfirmationDialog.show(
            context = this,
            fragmentManager = supportFragmentManager,
            requestKey = "DELETION",
            titleResource = R.string.confirmation,
            messageResource = R.string.note_delete_confirmation,
            buttonTextResource = R.string.delete,
            cancelButtonResource = R.string.cancel,
            buttonColorResource = ContextCompat.getColor(this, R.color.danger)
        )
    }

    /**
     * Builds the shared text: title "Milk" and description "2 l" give "Milk\n\n2 l"; title "Milk"
     * with a blank description gives "Milk"; a blank title gives the description alone, which may
     * itself be empty.
     */
    private fun buildNoteText(): String {
        val titleInput = binding.titleView.editableText.toString()
        val descriptionInput = binding.description.editableText.toString()
        return if (titleInput.isNotBlank()) {
            if (descriptionInput.isNotBlank()) {
                "$titleInput\n\n$descriptionInput"
            } else {
                titleInput
            }
        } else {
            descriptionInput
        }
    }

    private fun updatePinButton(pinned: Boolean) {
        // Swaps the pin icon to match the state; it is called both when a note arrives and on each
        // toggle.
        Glide.with(binding.pinButton)
            .load(
                if (pinned) {
                    R.drawable.pin_filled
                } else {
                    R.drawable.pin_empty
                }
            )
            .into(binding.pinButton)
    }

    private fun showNoteNotFoundDialog() {
        // Hides the editor so only the message dialog remains; its result then triggers the
        // listener registered in onCreate.
        binding.container.visibility = View.GONE

        ConfirmationDialog.showMessage(
            fragmentManager = supportFragmentManager,
            requestKey = "REQ_NOT_FOUND",
            title = getString(R.string.warning),
            message = getString(R.string.note_not_found),
            cancelButtonText = getString(R.string.cancel)
        )
    }

    /**
     * Writes into the Note object held by the view model and does nothing when no note has arrived
     * yet.
     */
    private fun updateTitle(title: String) {
        if (!loadingNote) {
            viewModel.noteLiveData.value?.title = title
        }
    }

    private fun updateDescription(description: String) {
        if (!loadingNote) {
            viewModel.noteLiveData.value?.description = description
        }
    }

    /**
     * Drops the click listeners and the touch delegate before destruction, since each of them
     * captures this activity.
     */
    override fun onDestroy() {
        binding.apply {
            deleteButton.setOnClickListener(null)
            backButton.setOnClickListener(null)
            saveButton.setOnClickListener(null)
            pinButton.setOnClickListener(null)
            shareButton.setOnClickListener(null)
            container.setInterceptDelegate(null)
        }
        super.onDestroy()
    }

    /**
     * Saves the visible text that onCreate restores into the fields before the observer runs.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("STATE_TITLE", binding.titleView.editableText.toString())
        outState.putString("STATE_DESCRIPTION", binding.description.editableText.toString())
    }
}

/*
 * Lets subclasses supply only a layout id; the bottom sheet behaviour comes from
 * BottomSheetDialogFragment.
 */
package hu.lorvaza.newsfeedlauncher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A dialog sliding up from the bottom of the screen, showing the layout named by contentLayoutId.
 */
abstract class BottomDialogFragment : BottomSheetDialogFragment() {

    @get:LayoutRes
    abstract val contentLayoutId: Int

    /**
     * attachToRoot is false because the fragment adds the returned view itself; container only
     * supplies layout parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(contentLayoutId, container, false)
}

package hu.lorvaza.newsfeedlauncher.widgets.activities

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** Lays the colour swatches of the widget config screen out in one horizontal row. */
class ColorLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false)

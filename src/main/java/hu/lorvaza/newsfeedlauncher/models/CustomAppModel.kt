package hu.lorvaza.newsfeedlauncher.models

import android.graphics.drawable.Drawable

/**
 * An app shown with a label and an icon of the user's choice instead of the package manager's;
 * it stands for the same activity as [app].
 */
class CustomAppModel(
    val app: AppModel,
    label: String,
    icon: Drawable?
) : AppModel(label, app.componentName, app.user, icon)

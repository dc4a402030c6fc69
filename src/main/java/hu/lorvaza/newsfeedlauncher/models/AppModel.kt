/*
 * Holds one launcher entry's label, icon, component and user. Equality uses only component and
 * user, so subclasses with their own labels or icons equal the plain model of the same activity.
 */
package hu.lorvaza.newsfeedlauncher.models

import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.UserHandle

/**
 * One launchable activity of an installed app, for one user profile, with the label and icon
 * loaded from the package manager.
 */
open class AppModel(
    val label: String,
    val componentName: ComponentName,
    val user: UserHandle,
    val icon: Drawable?
) {
    val packageName: String
        get() = componentName.packageName

    override fun equals(other: Any?): Boolean =
        other is AppModel && componentName == other.componentName && user == other.user

    /**
     * Built from the same two fields as equals, which keeps hash-based sets and maps consistent.
     */
    override fun hashCode(): Int = 31 * componentName.hashCode() + user.hashCode()

    override fun toString(): String = "AppModel($label, ${componentName.flattenToShortString()}, $user)"
}

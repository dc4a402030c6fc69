/*
 * Holds one remembered body selector. removeTopElement clears it only while the given selector
 * still equals it, so a newer selector stored in the meantime survives.
 */
package hu.lorvaza.database

/**
 * Per-site article settings: the element Parser found to hold the article body, remembered so
 * that later pages of the same site skip the scoring.
 */
class ArticleConfig {

    var topElement: Selector? = null

    /** Forgets [selector] if it is still the remembered one. */
    fun removeTopElement(selector: Selector) {
        // Selector is a data class, so a selector with an equal name and value matches.
        if (topElement == selector) {
            topElement = null
        }
    }

    /** An attribute selector: [name] is the attribute ("id", "class") or "tag", [value] its value. */
    data class Selector(val name: String, val value: String)
}

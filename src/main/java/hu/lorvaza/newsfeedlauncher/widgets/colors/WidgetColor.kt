package hu.lorvaza.newsfeedlauncher.widgets.colors

/** A colour offered for tinting a widget or its text. */
class WidgetColor(val color: Int)

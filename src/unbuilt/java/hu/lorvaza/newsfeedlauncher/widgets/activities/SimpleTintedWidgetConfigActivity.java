/*
 * A widget configuration activity whose only specialisation is reporting SimpleTintedWidget as its
 * widget class.
 */
package hu.lorvaza.newsfeedlauncher.widgets.activities;

import unnamed.SimpleTintedWidget;

public final class SimpleTintedWidgetConfigActivity extends BaseWidgetConfigActivity {
	@Override
	public Class getWidgetClass() {
		return SimpleTintedWidget.class;
	}
}

package hu.lorvaza.fonts;

/**
 * Marks a view whose font is applied by FontAttributeHelper.
 */
public interface FontView {
}

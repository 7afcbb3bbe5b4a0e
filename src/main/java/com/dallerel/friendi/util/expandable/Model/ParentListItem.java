package com.dallerel.friendi.util.expandable.Model;

import java.util.List;

/**
 * getChildItemList may return null when the item has no children, so callers must check.
 */
public interface ParentListItem {

    /**
     * Retrieves the List of child items of this object, if it has any.
     * @return The List of child items or null
     */
    List<?> getChildItemList();

    /**
     * Returns whether this item should be expanded by default to show its children.
     * @return true if it should be expanded by default
     */
    boolean isInitiallyExpanded();

}

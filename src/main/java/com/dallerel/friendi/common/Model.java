package com.dallerel.friendi.common;

/**
 * An item of AllAdapter; the type picks the view holder.
 */
public interface Model {
    int getType();
}

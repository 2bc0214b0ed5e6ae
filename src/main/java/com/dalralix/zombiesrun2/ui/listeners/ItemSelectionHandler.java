package com.dalralix.zombiesrun2.ui.listeners;

/**
 * Generic callback that receives a selected item of type T.
 */
public interface ItemSelectionHandler<T> {

    public void onSelected(T item);

}

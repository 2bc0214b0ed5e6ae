package com.dalralix.listview;

import java.util.List;

/**
 * Listener for notification of list reordering.
 *
 * @param <T> the content of each row in the adapter.
 */
public interface ListChangeListener<T> {
  /**
   * Callback for list change events, i.e. when rows are moved within or removed from the adapter.
   *
   * @param orderedList a snapshot of the list as it was at the time the change occurred.
   */
  void onListChanged(List<T> orderedList);
}

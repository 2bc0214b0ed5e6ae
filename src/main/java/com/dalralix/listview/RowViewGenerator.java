package com.dalralix.listview;

import android.view.View;

/**
 * Creates wrapper view for a list entry.
 *
 * @param <T> the entry type.
 */
public interface RowViewGenerator<T> {
  /**
   * @return an empty view not yet populated with an entry.
   */
  View createView();

  /**
   * Populate a view with an entry.
   *
   * @param view a view instance created by this generator, but which has not yet been displayed.
   * @param contents the entry.
   */
  void updateView(View view, T contents);
}

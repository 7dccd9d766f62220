/*
 * Gives an AppCompat activity a list-screen helper: the layout must contain views with the ids
 * android.R.id.list and android.R.id.empty. The empty view is shown whenever the adapter has no
 * items.
 */
package com.dorrerex.carleton;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class ListActivity extends AppCompatActivity {

  private ListView listView;

  /**
   * This runs after onCreate, where a subclass sets its layout, so the views exist. Calling
   * setListAdapter before this point fails on a null listView.
   */
  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    listView = findViewById(android.R.id.list);
    View emptyView = findViewById(android.R.id.empty);
    listView.setEmptyView(emptyView);
  }

  public void setListAdapter(ListAdapter listAdapter) {
    listView.setAdapter(listAdapter);
  }

  /**
   * This looks the view up again instead of using the field, so it works before onPostCreate as
   * long as the layout is set.
   */
  public ListView getListView() {
    return findViewById(android.R.id.list);
  }

}

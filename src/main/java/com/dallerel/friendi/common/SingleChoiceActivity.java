/*
 * Lets a caller pick one entry from a list of strings: buildIntent packs the title, the entries
 * and the current choice into extras, onCreate reads them back, and a tap ends the screen with its
 * result.
 */
package com.dallerel.friendi.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerel.friendi.R;

/**
 * Shows a title and a single-choice list with the given item checked. A tap returns RESULT_OK
 * with the tapped position in the int extra "selectedItem"; Back returns RESULT_CANCELED.
 */
public class SingleChoiceActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ITEMS = "items";
    /**
     * This key is used both ways: it carries the initially checked index in and the tapped index
     * back out in the result.
     */
    private static final String EXTRA_SELECTED_ITEM = "selectedItem";

    public static Intent buildIntent(Context context, String title, String[] items, int selectedItem) {
        Intent intent = new Intent(context, SingleChoiceActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ITEMS, items);
        intent.putExtra(EXTRA_SELECTED_ITEM, selectedItem);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_choice);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String[] items = getIntent().getStringArrayExtra(EXTRA_ITEMS);
        // Defaults to 0, so the first entry is checked when the caller passed no choice.
        int selectedItem = getIntent().getIntExtra(EXTRA_SELECTED_ITEM, 0);

        // The title goes both to the window and to the layout's own title view.
        setTitle(title);
        TextView titleView = findView(R.id.singleChoiceTitle);
        titleView.setText(title);

        ListView listView = findView(R.id.singleChoiceList);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items));
        listView.setItemChecked(selectedItem, true);
        // position is the index in items, since the adapter shows them in array order; tapping the
        // already checked entry still returns RESULT_OK.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra(EXTRA_SELECTED_ITEM, position);
            setResult(Activity.RESULT_OK, result);
            finish();
        });
    }
}

/*
 * Builds the launcher list at run time from two parallel arrays. The row a person taps is used as
 * the index into GALLERIES, so the screen started is the one whose title sits at that row.
 */
package landator.bedroom.decoration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the six galleries and opens the one tapped.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Must keep the same order and length as TITLES, since onItemClick indexes this array by list
     * row.
     */
    private static final Class<?>[] GALLERIES = { Gallery84238.class, Gallery84239.class,
            Gallery84240.class, Gallery84241.class, Gallery84242.class, Gallery84243.class };

    private static final int[] TITLES = { R.string.Gallery84238_activity_title,
            R.string.Gallery84239_activity_title, R.string.Gallery84240_activity_title,
            R.string.Gallery84241_activity_title, R.string.Gallery84242_activity_title,
            R.string.Gallery84243_activity_title };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        // The list is the whole content view, with no layout file, so the tests reach it as the
        // first child of android.R.id.content.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, position 2 starts Gallery84240, the third title in the list.
        startActivity(new Intent(this, GALLERIES[position]));
    }
}

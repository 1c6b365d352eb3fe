package mobi.prirafen.appstofiretv.filechooser;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An AppCompatActivity with a list: the ListView android.R.id.list of its content view.
 */
public class ActionBarListActivity extends AppCompatActivity {

    protected ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
}

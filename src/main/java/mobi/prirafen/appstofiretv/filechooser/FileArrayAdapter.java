/*
 * Binds each Option to one row inflated from the given layout, filling the views file_icon,
 * file_name and file_data, so that layout must contain all three.
 */
package mobi.prirafen.appstofiretv.filechooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.prirafen.appstofiretv.R;

/**
 * Shows each Option with its icon, name and data text.
 */
public class FileArrayAdapter extends ArrayAdapter<Option> {
    /**
     * Kept because getView inflates rows itself instead of using ArrayAdapter's default
     * single-text binding.
     */
    private final int layoutId;

    public FileArrayAdapter(Context context, int layoutId, List<Option> objects) {
        super(context, layoutId, objects);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as is. Inflating with attachToRoot false leaves attaching the
        // row to the ListView.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        Option o = getItem(position);
        if (o != null) {
            ((ImageView) v.findViewById(R.id.file_icon)).setImageResource(o.getIcon());
            ((TextView) v.findViewById(R.id.file_name)).setText(o.getName());
            ((TextView) v.findViewById(R.id.file_data)).setText(o.getData());
        }
        return v;
    }
}

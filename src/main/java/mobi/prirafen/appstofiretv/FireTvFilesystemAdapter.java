/*
 * Shows each list entry, a JSON string with name, path and isDir fields, as a row with a name, a
 * path and an icon. The adapter reads straight from the list it was given, and getView parses the
 * string at the requested position each time a row is drawn.
 */
package mobi.prirafen.appstofiretv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterix.util.adbconnect.AdbUtils;

import java.util.List;

import mobi.prirafen.appstofiretv.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FireTvFilesystemAdapter extends ArrayAdapter<String> {

    private static final String TAG = "FireTvFilesystemAdapter";
    private final Context context;
    /**
     * This is the same list object the fragment passes in, so changes made to it in place show up
     * after notifyDataSetChanged.
     */
    private List<String> appsList = null;

    public FireTvFilesystemAdapter(Context context, int textViewResourceId, List<String> appsList) {
        super(context, textViewResourceId, appsList);

        this.context = context;
        this.appsList = appsList;
    }

    public int getCount() {
        return ((appsList != null) ? appsList.size() : 0);
    }

    public String getItem(int position) {
        return ((appsList != null) ? appsList.get(position) : null);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated without a parent, and only when no view is available for
            // reuse.
            view = layoutInflater.inflate(R.layout.apps_list_item, null);
        }

        TextView appName = (TextView) view.findViewById(R.id.app_name);
        TextView packageName = (TextView) view.findViewById(R.id.app_paackage);
        ImageView iconview = (ImageView) view.findViewById(R.id.app_icon);

        try {
            String listItem = appsList.get(position);
            Utils.log(TAG, "listItem="+listItem);

            String name = "";
            String path = "";
            // Null or empty entries, such as the trailing "" the fragment appends, keep this white
            // placeholder and an empty name and path.
            Drawable drawable = new ColorDrawable(Color.WHITE);
            if (listItem != null && !listItem.equals("")) {

                JSONObject json = new JSONObject(listItem);
                name = json.getString("name");
                path = removeRedundantSlash(json.getString("path"));

                int icon = Utils.getIcon(name);
                // The entry's type is consulted only when Utils.getIcon returns the gallery icon.
                // Directories other than the "..." parent entry then get the folder icon, and
                // names that AdbUtils.isApkFile accepts get the Android icon.
                if (icon == android.R.drawable.ic_menu_gallery) {
                    if (json.getBoolean("isDir") && !name.equals("...")) {
                        icon = R.mipmap.icon_folder;
                    } else if (AdbUtils.isApkFile(name)) {
                        icon = R.mipmap.android;
                    }
                }
                drawable = ContextCompat.getDrawable(context, icon);
            }

            Utils.log(TAG, "name="+name);
            appName.setText(name);

            Utils.log(TAG, "path="+path);
            packageName.setText(path);

            iconview.setImageDrawable(drawable);

        } catch (JSONException e) {
            Utils.log(TAG, "JSONException: "+e.getCause());
        } catch (Exception e) {
            Utils.log(TAG, "Exception: "+e.getCause());
        }

        return view;
    }

    /**
     * Collapses each "//" to "/" for display, so "/sdcard//Movies/" becomes "/sdcard/Movies/". A
     * trailing slash is kept, and null passes through unchanged.
     */
    private String removeRedundantSlash(String path) {
        if (path != null) {
            path = path.replace("//", "/");
        }
        return path;
    }

}

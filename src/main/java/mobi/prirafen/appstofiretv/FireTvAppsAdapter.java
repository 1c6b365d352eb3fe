/*
 * Shows each list entry, a string of the form name=package, as a row with the app name, its
 * package and an icon. getView splits the entry at "=" and looks the package up in App's icon map,
 * using a generic Android icon when it finds none. An empty entry gives a blank row with a white
 * icon. getCount and getItem read the list passed to the constructor and treat a null list as
 * empty.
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

import java.util.List;

import mobi.prirafen.appstofiretv.common.App;
import mobi.prirafen.appstofiretv.common.Utils;

public class FireTvAppsAdapter extends ArrayAdapter<String> {
	
	private static final String TAG = "FireTvAppsAdapter"; // No longer than 23 chars.

	private final Context      context;
	private       List<String> appsList = null;

	/******************************************************
	 * Array Adapter 
	 *****************************************************/

	public FireTvAppsAdapter(Context context, int textViewResourceId, List<String> appsList) {
		super(context, textViewResourceId, appsList);

		this.context  = context;
		// The caller's list is kept directly, so the rows follow changes to it once the adapter is
		// notified.
		this.appsList = appsList;
	}

	@Override
	public int getCount() {
		return this.appsList != null ? this.appsList.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return this.appsList != null ? this.appsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	// Returns the view for a specific item on the list
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only its texts and icon are rewritten below.
		View rowView = convertView;
		
		// Create a new view if the view is empty            
		if (rowView == null) {
			LayoutInflater l = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = l.inflate(R.layout.apps_list_item, null);	
		}

		// Retrieve the app in the list
		String appInfo = this.appsList.get(position);
        Utils.log(TAG, "appInfo=" + appInfo);

		// Set values for the app info in the layout
		if (appInfo != null) {
			TextView appName  = (TextView) rowView.findViewById(R.id.app_name);
			TextView packageName  = (TextView) rowView.findViewById(R.id.app_paackage);
			ImageView iconview = (ImageView) rowView.findViewById(R.id.app_icon);

            // Defaults shown for an entry without "=".
            String name = "no name found";
            String pkgName = "no package found";
            // "Notes=com.example.notes" gives name "Notes", and "=x" gives an empty name; "="
            // alone splits to an empty array, because trailing empty strings are dropped, so the
            // default stays.
            if (appInfo.contains("=") && (appInfo.split("=").length >0)) {
                name = appInfo.split("=")[0];
            }
            else if (appInfo.equals("")){
                name="";
                pkgName="";
            }

            Utils.log(TAG, "appName.setText(name): " + name);
            appName.setText(name);


            // "a=" splits to just ["a"], so the package keeps its default; "a=b=c" takes "b".
            if (appInfo.contains("=") && (appInfo.split("=").length > 1)) pkgName = appInfo.split("=")[1];
            Utils.log(TAG, "packageName.setText(pkgName): " + pkgName);
            packageName.setText(pkgName);

            if (appInfo.equals("")) {
                iconview.setImageDrawable(new ColorDrawable(Color.WHITE));
            }
            else {
                // The icon map is keyed by package name; a default package text finds no entry and
                // falls back to the generic icon.
                if (App.getPackageIcons().get(pkgName) != null)
                    iconview.setImageDrawable((Drawable) App.getPackageIcons().get(pkgName));
                else
                    iconview.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.android));
            }
        }
	    
	    return rowView;
	  }

}

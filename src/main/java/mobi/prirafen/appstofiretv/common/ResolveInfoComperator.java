/*
 * Orders ResolveInfo entries alphabetically by their user-visible label, ignoring case by
 * lowercasing both labels before comparing.
 */
package mobi.prirafen.appstofiretv.common;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

public class ResolveInfoComperator implements Comparator<ResolveInfo> {
	Context context;
	
	public ResolveInfoComperator (Context context) {
		this.context = context;
	}
	
	@Override
	public int compare(ResolveInfo lhs, ResolveInfo rhs) {
		// Both labels are loaded from the package manager on every comparison, so a sort repeats
		// these lookups many times per entry.
		return lhs.loadLabel(context.getPackageManager()).toString().toLowerCase().compareTo(rhs.loadLabel(context.getPackageManager()).toString().toLowerCase());
	}

}

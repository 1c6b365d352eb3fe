/*
 * Orders applications by the labels loaded through the given PackageManager, compared as lowercase
 * text with a French-locale Collator, so lists sort by displayed name.
 */
package mobi.prirafen.appstofiretv;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ApplicationInfoComparator implements Comparator<ApplicationInfo> {

    private final PackageManager packageManager;

    public ApplicationInfoComparator(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public int compare(ApplicationInfo applicationInfo, ApplicationInfo applicationInfo1) {
        Comparator<Object> comparator = Collator.getInstance(Locale.FRENCH);

        // Lowercasing first makes labels that differ only in case compare as equal.
        return comparator.compare(applicationInfo.loadLabel(packageManager).toString().toLowerCase(), applicationInfo1.loadLabel(packageManager).toString().toLowerCase());
    }
}

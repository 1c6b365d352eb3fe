/*
 * Shows the app name followed by a space and the version name in a text view, under a toolbar with
 * an up arrow, and records an "Info" screen view.
 */
package mobi.prirafen.appstofiretv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.Utils;

/**
 * Shows the app's name and version.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar exists only after setSupportActionBar, so these calls have to come after
        // it.
        getSupportActionBar().setTitle(getString(R.string.info));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        AnalyticsUtil.sendScreen("Info");

        TextView textInfo = (TextView) findViewById(R.id.textView_info);
        // The version text comes from Utils.getAppVersionName and is appended after a single
        // space.
        textInfo.setText(getString(R.string.app_name) + " " + Utils.getAppVersionName(this, InfoActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The home arrow goes back through onBackPressed, the menu item finishes directly, and
        // anything else is passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.zurueck:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}

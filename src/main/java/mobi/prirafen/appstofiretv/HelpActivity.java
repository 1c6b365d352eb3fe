/*
 * Sets up a toolbar with an up arrow, records a "Help" screen view, then loads the help address
 * into a WebView.
 */
package mobi.prirafen.appstofiretv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.Utils;

/**
 * Shows the web help. Links open in the same WebView.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so the
        // calls must keep this order.
        getSupportActionBar().setTitle(getString(R.string.help));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        AnalyticsUtil.sendScreen("Help");

        WebView webView = (WebView) findViewById(R.id.webView_help);
        // The client must be set before loadUrl so that it already handles the first page.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Utils.APPS2FIRE_HELP_LINK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The home arrow goes through onBackPressed, while the menu's own item finishes the
        // activity directly; ret stays true for both.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.zurueck:
                finish();
                break;
            default:
                // Any other item is left to the superclass, and its answer is returned.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}

/*
 * Provides the setup page where the user types, searches for or clears the device IP, which is
 * saved under Prefs.KEY_FIRETV_IP in the shared preferences file. The search button starts
 * DeviceSearchActivity for a result, and onActivityResult copies the returned "result" extra into
 * the text field; saving is a separate button press. A successful save also calls
 * AdbExecuter.killServer. The page shows a bundled help file in a WebView, chosen by language, and
 * hides the activity's reload menu item.
 */
package mobi.prirafen.appstofiretv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selterix.util.adbconnect.executer.AdbExecuter;

import mobi.prirafen.appstofiretv.common.AdMob;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.Utils;
import mobi.prirafen.appstofiretv.network.NetUtils;

import org.apache.commons.validator.routines.InetAddressValidator;

public class SetupFragment extends Fragment {
	private final static String TAG = "SetupFragment";

	private Activity activity;

	/**
	 * Same object as activity, held as a Context; both are set in onCreateView, and the click
	 * listeners rely on that having run.
	 */
	private Context context;

	private EditText textIpAdress;

	public SetupFragment() {
		// Required empty public constructor
	}

	public static SetupFragment newInstance() {
		return new SetupFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.fragment_setup, container, false);

		activity = getActivity();
		context = getActivity();

		// Without this call onPrepareOptionsMenu is not invoked for this fragment.
		setHasOptionsMenu(true);

		final SharedPreferences prefs = context.getSharedPreferences(Prefs.KEY_PREFSFILE, Context.MODE_PRIVATE);


		// get entered ip
		textIpAdress = (EditText) rootView.findViewById (R.id.editTextIpAddress);
		// Fills in the saved IP, or leaves the field empty when none has been stored.
		textIpAdress.setText(prefs.getString(Prefs.KEY_FIRETV_IP, ""));


		final ImageButton clearButton = (ImageButton) rootView.findViewById (R.id.buttonClear);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textIpAdress.setText("");
			}
		});


		ImageButton searchButton = (ImageButton) rootView.findViewById (R.id.buttonSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search starts only on Wi-Fi; otherwise an info dialog is shown instead.
				if (!NetUtils.isWifiConnected(context)) {
					Utils.showAlertDialog(context, R.string.info, R.string.wifiNotConnected);
				} else {
					// start activity and retrieve an ip if a device was found
					Intent intent = new Intent(context, DeviceSearchActivity.class);
					// Request code 1 is the code onActivityResult matches.
					startActivityForResult(intent, 1);
				}
			}
		});

		Button saveButton = (Button) rootView.findViewById (R.id.buttonSaveIp);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ip = textIpAdress.getText().toString();

				// check if a value has been entered
				if(ip == null || ip.trim().equals("") || !InetAddressValidator.getInstance().isValid(ip.replace(" ", ""))) {
					AnalyticsUtil.sendEvent("ui_action", "local ip not saved", ip);
					Utils.showAlertDialog(activity, R.string.error, R.string.notSaved);

				} else {
					// save the entered ip address
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(Prefs.KEY_FIRETV_IP, ip.replace(" ", ""));
					editor.apply();

					Utils.showToast(activity, getString(R.string.savedIp));
					AnalyticsUtil.sendEvent("ui_action", "local ip saved", ip);

					// disconnect from last device
					try {
						// Exceptions from killServer and hideKeyboard are swallowed; if killServer
						// throws, the keyboard stays open.
						AdbExecuter.killServer();
						Utils.hideKeyboard(context, rootView);
					} catch (Exception e) {
					}
				}
			}
		});


		String urlFile = "file:///android_asset/helpEN.html";
		// The German help file is used only when the lang resource equals "de"; every other value
		// keeps the English file.
		if("de".equals(getString(R.string.lang))) {
            urlFile = "file:///android_asset/helpDE.html";
		}


		WebView helpWebView = (WebView) rootView.findViewById(R.id.helpImages);
		if(helpWebView != null) {
			helpWebView.setWebViewClient(new WebViewClient(){
				// http and https links open outside through ACTION_VIEW and return true, so the
				// WebView does not load them; other URLs, such as asset links, return false and
				// load in place.
				@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean webLinkClicked = false;

					// external links
					if(url != null && (url.startsWith("http://") || url.startsWith("https://"))){
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						webLinkClicked = true;
					}

					return webLinkClicked;
				}
			});

			//Tell the WebView to load the url.
			helpWebView.loadUrl(urlFile);

            //Controls the pinch to zoom functionality
            helpWebView.getSettings().setBuiltInZoomControls(true);

			// start with 80%
			helpWebView.setInitialScale(80);
		}



		return rootView;
	}


	@Override
	public void onStart() {
		Utils.log(TAG, "onStart()");
		AnalyticsUtil.sendScreen("Setup");
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		Utils.log(TAG, "onResume()");

		AdMob adMob = new AdMob();
		adMob.showRemoveAds(this);

		super.onResume() ;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			//Make sure the request was successful
			if (resultCode == Activity.RESULT_OK) {
				// Expects the result intent to carry extras with a "result" string; the field is
				// filled but nothing is saved until the save button is pressed.
				textIpAdress.setText(data.getExtras().getString("result"));
			}
		}
	}

	/**
	 * The reload item comes from MainActivity's menu; it is hidden and disabled whenever the menu
	 * is prepared with this fragment attached.
	 */
	@Override
	public void onPrepareOptionsMenu (Menu menu) {
		// hide the reload application list button
		menu.findItem(R.id.reloadList).setVisible(false).setEnabled(false);
	}


}

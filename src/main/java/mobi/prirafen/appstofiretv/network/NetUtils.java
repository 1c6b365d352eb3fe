/*
 * Static helpers that answer questions about the device's network and about other hosts on it.
 * Connection checks ask ConnectivityManager, and the local Wi-Fi address comes from WifiManager
 * and can be cut down to its prefix up to the last dot. A host's hardware address is found by
 * matching its IP against the kernel ARP table. The first six hex digits of such an address are
 * then compared against per-vendor prefix lists from Macs to tell which vendor made a device. No
 * state is kept between calls beyond the constants.
 */
package mobi.prirafen.appstofiretv.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.prirafen.appstofiretv.common.Utils;

public class NetUtils 
{
		private static final String TAG = "NetUtils";

		// line of /proc/net/arp for the given ip, group 1 is the hardware address
		private static final String MAC_RE = "^%s\\s+0x1\\s+0x2\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$";
		
		private static final int BUF = 8 * 1024;
		/**
		 * Returned by getHardwareAddress when no ARP line matches, the ip is null or the file
		 * cannot be read, so callers always get a string and never null.
		 */
		private static final String NOMAC = "00:00:00:00:00:00";

		    /**
		     * Returns true as soon as any network reported by the ConnectivityManager is in state
		     * CONNECTED. A missing manager, a null array or no connected entry all give false.
		     */
		    public static boolean isNetworkAvailable(Context aContext) {
		    	// get Connectivity Manager object to check connection
		    	boolean ret = false;
		        ConnectivityManager connec = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		        if (connec != null){
		        	 NetworkInfo i = null;
		        	 NetworkInfo[] networkInfo = connec.getAllNetworkInfo();
		        	 if (networkInfo != null) {
		        		 for (NetworkInfo ni : networkInfo) {
		        			 i = ni;
		        			 if (i.getState()==NetworkInfo.State.CONNECTED)
		        			 {
		        				 Utils.log(TAG, "We are connected!");
			        	        ret = true;
			        	        break;
			        		}
		        		 }
		        	 }
		        }
		        if (ret == false) Utils.log(TAG, "Keine Connectivity");
				return ret;
		    }
		
	    /**
	     * Only the Wi-Fi network is checked; a null NetworkInfo, as on a device without Wi-Fi,
	     * counts as not connected.
	     */
	    public static boolean isWifiConnected(Context context)
		{
			boolean ret = true;
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			 if (mWifi != null && mWifi.isConnected())
				{
					Utils.log(TAG, "Wifi connected");
				}
				else
				{
					Utils.log(TAG, "Wifi not connected");
					ret = false;
				}
			return ret;
		}
	
		public static String getDottedDecimalIP( byte[] ipAddr) 
		{
			String ipAddrStr = "";
			for (int i=0; i<ipAddr.length; i++) 
			{
				if (i > 0) 
				{
					ipAddrStr += ".";
				}
				ipAddrStr += ipAddr[i]&0xFF;
			}
		
			return ipAddrStr;
		}

		public static String getFirstPartOfLocalIp(Context context) 
		{
			//first 3 parts of ip e.g.: 192.168.1.
			String ipFirst3PartsStr = "";
			try
			{
				String ip = getLocalIP(context);
				ip = ip.substring(0, ip.lastIndexOf(".") + 1);
				ipFirst3PartsStr = ip;
			}
			catch(Exception ex){}
			return ipFirst3PartsStr;
		}

		private static String getLocalIP(Context context) 
		{
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// WifiManager reports the address as an int, which Formatter.formatIpAddress renders
			// in dotted form.
			String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
			return ip;
		}
		  
		/**
		 * A vendor name not listed below keeps the empty list, so it always gives false. The MAC
		 * is upper-cased, its colons are removed and its first six hex digits are looked up, e.g.
		 * "aa:bb:cc:11:22:33" gives "AABBCC". A null or shorter-than-six string gives false.
		 */
		private static boolean isVendor(String mac, String vendor )
		{
			boolean isVendorF = false;

			List<String> vendorMacs = new ArrayList<String>();
			if (vendor.equals("Samsung"))
				vendorMacs = Macs.getSamsungMacs();
			else if (vendor.equals("Amazon"))
				vendorMacs = Macs.getAmazonMacs();
			else if (vendor.equals("Sony"))
				vendorMacs = Macs.getSonyMacs();
			else if (vendor.equals("Google"))
				vendorMacs = Macs.getGoogleMacs();
			else if (vendor.equals("Apple"))
				vendorMacs = Macs.getAppleMacs();
			else if (vendor.equals("Huawei"))
				vendorMacs = Macs.getHuaweiMacs();
			else if (vendor.equals("Nvidia"))
				vendorMacs = Macs.getNvidiaMacs();
			else if (vendor.equals("AVM GmbH"))
				vendorMacs = Macs.getAVMFritzBoxMacs();

			Utils.log(TAG, "mac=" + mac);
			if (mac != null && mac.length() >= 6)
			{
				String comp = mac.toUpperCase().replace(":","").substring(0, 6);
				Utils.log(TAG, "mac to compare=" + comp);

				if (vendorMacs.contains(comp))
				{
					//gefunden
					Utils.log(TAG, "isAmazonDevice=true");
					isVendorF = true;
				}
				else Utils.log(TAG, "isAmazonDevice=false");
			}
			return isVendorF;
		}
		  
		/**
		 * Each isXxxDevice wrapper passes the vendor key that isVendor maps to a prefix list, so
		 * the key must match the string there exactly.
		 */
		public static boolean isAmazonDevice(String mac) 
		{
			return isVendor(mac, "Amazon");
		}
		
		public static boolean isSamsungDevice(String mac) 
		{
			return isVendor(mac, "Samsung");		
		}

		public static boolean isSonyDevice(String mac) 
		{
			return isVendor(mac, "Sony");		
		}

		public static boolean isAppleDevice(String mac) 
		{
			return isVendor(mac, "Apple");		
		}

		public static boolean isGoogleDevice(String mac) 
		{
			return isVendor(mac, "Google");		
		}

		public static boolean isHuaweiDevice(String mac) 
		{
			return isVendor(mac, "Huawei");		
		}

		public static boolean isNvidiaDevice(String mac) 
		{
			return isVendor(mac, "Nvidia");		
		}

		public static boolean isAvmGmbHDevice(String mac) 
		{
			return isVendor(mac, "AVM GmbH");		
		}

		/**
		 * Scans /proc/net/arp line by line and returns the hardware address from the first line
		 * the pattern matches for this ip.
		 */
		public static String getHardwareAddress(String ip) 
		{
			  String hw = NetUtils.NOMAC;
			  String line ="";
			  BufferedReader bufferedreader = null;
				try
				{
					if (ip != null)
					{
						String patternStr = String.format(NetUtils.MAC_RE, 
														ip.replace(".", "\\.") );
					    Pattern pattern = Pattern.compile( patternStr );
					    Matcher matcher;
					    bufferedreader = new BufferedReader(
					                new FileReader("/proc/net/arp"), BUF);
					    while ((line = bufferedreader.readLine()) != null) 
					    {
							matcher = pattern.matcher(line);		
					        if (matcher.matches()) 
					        {
					        	hw = matcher.group(1);
					        	break;
							}
					    }
					}
					else
					{
						Log.e(TAG, "ip is null");
					}
				} 
				catch (IOException e) 
				{
					Log.e(TAG, "Can't open/read file ARP: " + e.getMessage());
				} 
				finally
				{
					// Closing here releases the file handle on every path, including after the
					// early break or an IOException.
					try
					{
						if(bufferedreader!=null)
						{
							bufferedreader.close();
						}
					} 
					catch (IOException e) 
					{
						Log.e(TAG, e.getMessage());
					}
				}
			  return hw;
		}
}

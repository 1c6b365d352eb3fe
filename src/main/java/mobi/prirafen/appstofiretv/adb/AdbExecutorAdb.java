/*
 * Runs adb client commands as a local process at /system/bin/adb and returns the captured output
 * lines. Each public operation builds an argument list (binary, subcommand, arguments) and passes
 * it to execute. execute starts the process, reads the merged stdout and stderr to end of stream,
 * waits for exit and hands each line to AdbUtils.addNonSystemAppsNames. listFilesystem follows the
 * same steps but parses lines with AdbUtils.addJsonObjects and then sorts the result. No state is
 * kept between calls, since every method builds its own lists, so operations can be called in any
 * order.
 */
package mobi.prirafen.appstofiretv.adb;

import android.util.Log;

import com.selterix.util.adbconnect.AdbUtils;
import com.selterix.util.adbconnect.executer.IAdbExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import mobi.prirafen.appstofiretv.R;
import mobi.prirafen.appstofiretv.common.AnalyticsUtil;
import mobi.prirafen.appstofiretv.common.App;
import mobi.prirafen.appstofiretv.common.Utils;

public class AdbExecutorAdb implements IAdbExecutor {
	private static final String CONNECT = "connect";
	private static final String DEVICES = "devices";

	/**
	 * Absolute path of the adb binary; every command list starts with it, so ProcessBuilder runs
	 * it directly without a shell in between.
	 */
	private static final String CMD_ADB = "/system/bin/adb";

	private static final String INSTALL = "install";
	private static final String UNINSTALL = "uninstall";

	private static final String SHELL = "shell";

	private static final String MONKEY = "monkey";

	private static final String TAG = "AdbExecutorAdb";

	private static final String PULL = "pull";

	private static final String PUSH = "push";

	public AdbExecutorAdb() {
	}

	@Override
	public List<String> connect(String addressIp) {
		List<String> result = new ArrayList<String>();
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(CONNECT);
		commands.add(addressIp);

		result = execute(commands);

		return result;
	}

	@Override
	public List<String> getConnectedDevices() {
		List<String> result = new ArrayList<String>();
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(DEVICES);

		result = execute(commands);

		return result;
	}

	@Override
	public List<String> install(String appPath) {
		List<String> result = new ArrayList<String>();
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(INSTALL);
		// Flags r, d and g in one argument for adb install: replace an installed app, allow a
		// downgrade, grant runtime permissions.
		commands.add("-rdg");
		commands.add(appPath);

		result = execute(commands);

		return result;
	}

	@Override
	public List<String> uninstall(String pkgName) {
		List<String> result = new ArrayList<String>();
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(UNINSTALL);
		commands.add(pkgName);

		result = execute(commands);

		return result;
	}

	@Override
	public List<String> download(String filePath, String pathToDownload) {
		List<String> result = new ArrayList<String>();
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(PULL);
		commands.add(filePath);
		commands.add(pathToDownload);

		result = execute(commands);
		return result;
	}

	@Override
	public List<String> uploadFile(String filePath, String uploadTo) {
		List<String> result = new ArrayList<String>();
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(PUSH);
		commands.add(filePath);
		commands.add(uploadTo);

		result = execute(commands);
		return result;
	}

	@Override
	public List<String> launch(String packageName) {
		List<String> result = new ArrayList<String>();
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(SHELL);
		// monkey is limited to this package (-p) and the launcher category (-c) with an event
		// count of 1, so a single event starts the app's launcher activity; LaunchAppOnFireTv
		// inspects the text monkey prints.
		commands.add(MONKEY);
		commands.add("-p");
		commands.add(packageName);
		commands.add("-c");
		commands.add("android.intent.category.LAUNCHER");
		commands.add("1");

		result = execute(commands);

		return result;
	}

	@Override
	public List<String> getPackageList() {
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(SHELL);
		commands.add("pm");
		commands.add("list");
		commands.add("packages");
		// -f adds the APK path to each package line.
		commands.add("-f");

		return execute(commands);
	}

	@Override
	public List<String> listDirectory(String directoryPath) {
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(SHELL);
		commands.add("ls");
		commands.add(directoryPath);

		return execute(commands);
	}

	@Override
	public List<String> start(String fileName) {
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(SHELL);
		commands.add("am");
		commands.add("start");
		commands.add("-t");
		// Both the MIME type and the data URL are derived from the file name by AdbUtils, so am
		// start picks an app that handles that type.
		commands.add(AdbUtils.getMimeType(fileName));
		commands.add("-d");
		commands.add(AdbUtils.getFileUrl(fileName));

		return execute(commands);
	}

	@Override
	public List<String> remove(String fileName) {
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(SHELL);
		commands.add("rm");
		// -r also removes directories with their contents, not only single files.
		commands.add("-r");
		commands.add(fileName);

		return execute(commands);
	}

	@Override
	public List<String> rename(String oldName, String newName) {
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add(SHELL);
		commands.add("mv");
		commands.add(oldName);
		commands.add(newName);

		return execute(commands);
	}

	@Override
	public List<String> killServer() {
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add("kill-server");
		return execute(commands);
	}

	@Override
	public List<String> getLocalAdbVersion() {
		List<String> commands = new ArrayList<String>();
		commands.add(CMD_ADB);
		commands.add("version");
		return execute(commands);
	}

	/**
	 * Shared runner for the single-step commands. The result list receives only what
	 * AdbUtils.addNonSystemAppsNames adds for each line; this method adds nothing itself. On any
	 * failure it returns the lines gathered so far, possibly an empty list, and never null or an
	 * exception, which ConnectToFireTv relies on when it treats empty output as a silent failure.
	 */
	public List<String> execute(List<String> commands) {
		List<String> result = new ArrayList<String>();
		try {
			Utils.log(TAG, "ADB commands=" + commands);
			ProcessBuilder pb = new ProcessBuilder(commands);
			// Merging stderr into stdout puts adb error messages, such as a failed connect, into
			// the same lines callers search, and leaves only one stream to drain.
			pb.redirectErrorStream(true);
			Process p = pb.start();

			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			Utils.log(TAG, "new BufferedReader(new InputStreamReader(p.getInputStream()));");

			String line;
			// The output is read to end of stream before waitFor; waiting first could stall if the
			// child filled the pipe buffer with nobody reading it.
			while ((line = in.readLine()) != null) {
				AdbUtils.addNonSystemAppsNames(line, result);
			}
			in.close();
			// The exit code is not checked; success or failure is judged only from the output
			// text.
			p.waitFor();

			Utils.log(TAG, "result after command: " + result);

		} catch (IOException e) {
			// Raised by starting the process or reading its output; the user is told adb is
			// unavailable only when a main activity is registered, and the failed command goes to
			// analytics.
			Log.e(TAG, "IOException: " + e);
			// The nested catch keeps a failing dialog or analytics call from escaping, so the
			// partial result is still returned.
			try {
				Utils.log(TAG, "MainActivity: " + App.getMainActivity());
				if (App.getMainActivity() != null) {
					Utils.showAlertDialogRunOnUiThread(App.getMainActivity(), R.string.error, R.string.adbNotAvailable);
				}
				AnalyticsUtil.sendEvent("error", "IOException: " + commands, e.getMessage());
			} catch (Exception ee) {
				Log.e(TAG, "Cannot show showAlertDialog", ee);
			}
		} catch (Exception e) {
			// Other exceptions, including InterruptedException from waitFor, are only logged.
			Log.e(TAG, "Exception: " + e);
		}
		return result;
	}

	@Override
	public boolean setDebug(boolean isDebug) {
		// Debug mode is not supported here; the flag is ignored and false is returned.
		return false;
	}

	/**
	 * Works like execute, but ls -la output is turned into entries by AdbUtils.addJsonObjects with
	 * the directory as context. sortAndAddDirUp runs afterwards even when the command failed, so
	 * an empty listing still passes through it.
	 */
	@Override
	public List<String> listFilesystem(String directory) {
		List<String> result = new ArrayList<String>();

		// read file list
		List<String> commandsFiles = new ArrayList<String>();
		commandsFiles.add(CMD_ADB);
		commandsFiles.add(SHELL);
		commandsFiles.add("ls");
		commandsFiles.add("-la");
		commandsFiles.add(AdbUtils.getPathWithSlash(directory));

		try {
			Utils.log(TAG, "ADB commands=" + commandsFiles);
			ProcessBuilder pb = new ProcessBuilder(commandsFiles);
			pb.redirectErrorStream(true);
			Process p = pb.start();

			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			Utils.log(TAG, "new BufferedReader(...): " + in);

			String line;
			while ((line = in.readLine()) != null) {
				Utils.log(TAG, "line=" + line);
				AdbUtils.addJsonObjects(directory, line, result);
			}
			in.close();
			p.waitFor();

			Utils.log(TAG, "result after command: " + result);

		} catch (IOException e) {
			Log.e(TAG, "IOException: " + e);
			try {
				Utils.log(TAG, "Activity:" + App.getMainActivity());
				Utils.showAlertDialogRunOnUiThread(App.getMainActivity(), R.string.error, R.string.adbNotAvailable);
				AnalyticsUtil.sendEvent("error", "IOException: " + commandsFiles, e.getMessage());
			} catch (Exception ee) {
				Log.e(TAG, "Cannot show showAlertDialog", ee);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e);
		}

		// sort and add directory up
		AdbUtils.sortAndAddDirUp(directory, result);

		return result;
	}

	/**
	 * No observers are kept; registering or removing one has no effect, so nothing is ever
	 * notified.
	 */
	@Override
	public void addObserver(Observer observer) {
	}

	@Override
	public void deleteObserver(Observer observer) {
	}

}

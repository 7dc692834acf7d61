/*
 * Application subclass that keeps a static application context, starts Flurry analytics at launch
 * and builds file paths to the dictionary database, either inside the "database" Play asset pack
 * or in the app's OBB folder on external storage.
 */
package utils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

public class SAOLApplication extends Application
{
	public static final String assetPackName = "database";
	public static final String databaseName = "main.27.se.nortetra.saol.obb";
	/**
	 * Set in onCreate; the static path helpers all read it, so they only work after onCreate has
	 * run.
	 */
	private static Context applicationContext;

	@Override
	public void onCreate ()
	{
		super.onCreate();

		applicationContext = this;

		new FlurryAgent.Builder()
			.withDataSaleOptOut(true)
			.withLogEnabled(true)
			.withCaptureUncaughtExceptions(true)
			.withContinueSessionMillis(TimeUnit.SECONDS.toMillis(10))
			.withLogLevel(Log.VERBOSE)
			.build(this, "YOUR_FLURRY_API_KEY");
	}

	public static Context getAppContext ()
	{
		return applicationContext;
	}

	public static String getAbsoluteAssetPackPath (String fileName)
	{
		AssetPackLocation assetPackLocation = AssetPackManagerFactory.getInstance(getAppContext()).getPackLocation(assetPackName);
		// A null location means the asset pack is not available on the device, and callers get
		// null instead of a path.
		if (assetPackLocation == null) {
			return null;
		}
		String packLoc = assetPackLocation.assetsPath();

		String absFilename = packLoc;
		if (fileName != null) {
			absFilename = FilenameUtils.concat(packLoc, fileName);
		}

		return absFilename;
	}

	public static String getAbsoluteAssetPackPath ()
	{
		return getAbsoluteAssetPackPath(null);
	}

	public static String getAbsoluteOBBPackPath ()
	{
		String appPackageName = getAppContext().getPackageName();
		// Gives <external storage>/Android/obb/<package>/main.27.se.nortetra.saol.obb; Locale.US
		// keeps the formatting independent of the device locale.
		return String.format(Locale.US, "%s/Android/obb/%s/%s", Environment.getExternalStorageDirectory(), appPackageName, databaseName);
	}

	public static String getAbsoluteDatabasePath ()
	{
		return getAbsoluteAssetPackPath(databaseName);
	}
}

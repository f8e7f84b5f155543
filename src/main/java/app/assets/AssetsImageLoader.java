/*
 * Unpacks image archives bundled in the app's assets into local storage once, and records in
 * shared preferences how many succeeded so that later calls skip the work. preloadLocalImages
 * checks that stored value and then calls loadLocalImage for eight archive/destination pairs: four
 * image kinds, each with an English and a Chinese suffix. loadLocalImage opens the asset, falling
 * back to the other language's archive if that fails, and hands the stream to
 * ZipFileUtil.saveZipFile. Each successful save increments the static zipCount. deleteOldSource
 * wipes the whole storage root that those saves write under.
 */
package app.assets;

import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.utils.LogUtil;
import com.weltaria.api.utils.StorageUtil;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetsImageLoader {
	
	public static String zhSuffix = "_zh";
	public static String enSuffix = "_en";
	public static String zipSuffix = ".zip";
	private static String bannerName = "banner";
	private static String insertName = "insert";
	private static String splashName = "splash";
	private static String feedName = "feed";
	/**
	 * Static and never reset, so it counts successful saves across every call in the process.
	 */
	private static int zipCount;
	
    
    public static void preloadLocalImages(Context context) {
		String loadNum = SharedPreferencesUtil.getInstance().getString("key_assets_zip", null);
		LogUtil.log("ComAssetsFile", "initLocalImg loadNum : " + loadNum);
		// Any non-empty stored value skips the preload, including "0" from a run where no archive
		// was saved.
		if(!TextUtils.isEmpty(loadNum)) {
			return;
		}
		
		// For example, "banner" + "_en" + ".zip" opens the asset "banner_en.zip" and unpacks it
		// under the name "ban_en".
		loadLocalImage(context, bannerName+enSuffix+zipSuffix, "ban"+enSuffix);
		loadLocalImage(context, bannerName+zhSuffix+zipSuffix, "ban"+zhSuffix);
		loadLocalImage(context, insertName+enSuffix+zipSuffix, "itst"+enSuffix);
		loadLocalImage(context, insertName+zhSuffix+zipSuffix, "itst"+zhSuffix);
		loadLocalImage(context, splashName+enSuffix+zipSuffix, "splash"+enSuffix);
		loadLocalImage(context, splashName+zhSuffix+zipSuffix, "splash"+zhSuffix);
		loadLocalImage(context, feedName+enSuffix+zipSuffix, "feeds"+enSuffix);
		loadLocalImage(context, feedName+zhSuffix+zipSuffix, "feeds"+zhSuffix);
		
		LogUtil.log("ComAssetsFile", "initLocalImg loadZipCount : " + zipCount);
		// Saved even when the count is zero, which marks the preload as done.
		saveLoadCount(String.valueOf(zipCount));
	}
	
	public static void saveLoadCount(String count) {
		SharedPreferencesUtil.getInstance().setString("key_assets_zip", count);
	}
	
	/**
	 * Removes the storage root recursively, which includes the zip and document folders that
	 * ZipFileUtil builds there; any exception is only logged.
	 */
	public static void deleteOldSource() {
		try {
			String rootDir = StorageUtil.getRootPath();
			File dbtFile = new File(rootDir);
			ZipFileUtil.deleteRecursively(dbtFile);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log("ComAssetsFile", "deleteOldSource e : "+e);
		}
	}
	
	private static void loadLocalImage(Context context, String zipName, String pathName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(zipName);
		} catch (IOException e) {
			LogUtil.log("ComAssetsFile", "loadLocalImg error 1 : "+e.getMessage());
		}
		if(is == null) {
			// Fall back to the other language's archive
			if(zipName.contains(enSuffix)) {
				// replaceAll takes a regex, but "_en" and "_zh" hold no special characters and so
				// match literally. For example, "splash_en.zip" becomes "splash_zh.zip", while
				// pathName stays "splash_en", so the fallback archive's images land under the
				// original language's name.
				zipName = zipName.replaceAll(enSuffix, zhSuffix);
			} else if(zipName.contains(zhSuffix)) {
				zipName = zipName.replaceAll(zhSuffix, enSuffix);
			}
			try {
				is = context.getAssets().open(zipName);
			} catch (Exception e) {
				LogUtil.log("ComAssetsFile", "loadLocalImg error 2 : "+e.getMessage());
			}
		}
		// Both archive names failed to open, so nothing is saved or counted.
		if(is == null)
			return;
		// Closed here too, for when saving stops before the copy that closes it.
		try (InputStream zip = is) {
			// zipCount grows only when both the copy and the extraction finish.
			if(ZipFileUtil.saveZipFile(pathName, false, zip))
				zipCount++;
		} catch (IOException e) {
			LogUtil.log("ComAssetsFile", "loadLocalImg error 3 : "+e.getMessage());
		}
	}

}

/*
 * Utility methods for the update flow: network checks, the app icon as a bitmap, screen density,
 * locating and checking the downloaded APK, and starting the system installer. getApkFile and
 * isApkMd5Valid both build the path as getDownloadDir plus getApkFileName, so the file checked is
 * the same one located for the download. installApk builds its intent with buildInstallIntent and
 * starts it from the application context.
 */
package app.update.stats;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.common.utils.LogUtil;
import com.weltaria.common.utils.Md5Util;
import com.tallara.appupdate.data.UpdateApp;

import java.io.File;
import java.util.List;

public class UpdateUtils {

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) UserAppHelper.curApp()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // No active network gives false rather than an error.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(){
        return NetworkUtil.getInstance()
                .isNetworkAvailable(UserAppHelper.curApp());
    }

    public static View inflateView(Context context , int layout){
        return View.inflate(context, layout, null);
    }

    public static Bitmap getAppIconBitmap() {
        Context context = UserAppHelper.curApp();
        try {
            Drawable iconDraw = context.getPackageManager()
                    .getApplicationIcon(context.getPackageName());
            // The bitmap matches the drawable's intrinsic size and keeps an alpha channel unless
            // the icon is opaque. A drawable with no intrinsic size makes createBitmap throw
            // IllegalArgumentException, and null is returned.
            Bitmap bitmap = Bitmap.createBitmap(iconDraw.getIntrinsicWidth(),
                    iconDraw.getIntrinsicHeight(),
                    iconDraw.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            iconDraw.setBounds(0, 0, iconDraw.getIntrinsicWidth(), iconDraw.getIntrinsicHeight());
            iconDraw.draw(canvas);
            return bitmap;
        }catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取屏幕分辨率密度
     *
     * @param c Context
     * @return 屏幕分辨率密度
     */
    public static float getDensity(Context c) {
        DisplayMetrics dm = getDisplayMetrics(c);
        return dm.density;
    }

    /**
     * @param c Context
     * @return DisplayMetrics
     * @see android.util.DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics(Context c) {
        Resources res = c.getResources();
        return res.getDisplayMetrics();
    }

    /**
     * 获取更新包名
     *
     * @param app 更新包app
     * @return 更新包名 xxx.apk
     */
    @NonNull
    public static String getApkFileName(UpdateApp app) {
        String fileName;
        String apkFileUrl = app.getApkFileUrl();
        // The last path segment of the URL is used, for example app-release.apk. A URL without a
        // slash keeps the whole string, and a segment that does not end in .apk, such as one with
        // a query string, falls back to temp.apk.
        fileName = apkFileUrl.substring(apkFileUrl.lastIndexOf("/") + 1);
        if (!fileName.endsWith(".apk")) {
            fileName = "temp.apk";
        }
        return fileName;
    }

    /**
     * get App's name
     * @param c Context
     * @return app Name
     */
    public static String getAppName(Context c) {
        String appName = "";
        PackageInfo packageInfo = getPackageInfo(c);
        if (packageInfo != null) {
            appName = packageInfo.applicationInfo.loadLabel(c.getPackageManager()).toString();
        }
        return appName;
    }

    /**
     * apk 是否合法，即apk包是否已经下载完成。
     */
    public static boolean isApkMd5Valid(UpdateApp updateApp) {
        // An empty expected MD5 always counts as invalid.
        if (TextUtils.isEmpty(updateApp.getNewMd5())) return false;

        String downloadDir = UpdateUtils.getDownloadDir();
        String name = downloadDir.concat(File.separator + UpdateUtils.getApkFileName(updateApp));
        File file = new File(name);
        if (!file.exists()) return false;

        String fileMd5;
        try {
            fileMd5 = Md5Util.getFileMd5(name);
        } catch (Exception e){
            e.printStackTrace();
            // A hashing failure leaves an empty hash, which never equals the non-empty expected
            // value, so the result is false.
            fileMd5 = "";
        }
        // Hex digests are compared ignoring case.
        return fileMd5.equalsIgnoreCase(updateApp.getNewMd5());
    }

    /**
     * 根据手机分辨率从DP转成PX
     */
    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the cast rounds to the nearest value for positive input: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dp * UpdateUtils.getDensity(context) + 0.5f);
    }

    /**
     * 调起系统安装界面安装 apk
     */
    public static void installApk(File file) {
        try {
            //这是调起系统安装应用的界面
            final Context applicationContext = UserAppHelper.curApp();
            Intent intent = buildInstallIntent(applicationContext, file);
            // A null intent means it could not be built, and the install is skipped without
            // notice.
            if(intent == null){
                return;
            }
            //确认有可处理该 Intent 的 Activity
            List<ResolveInfo> activities = applicationContext.getPackageManager().queryIntentActivities(intent, 0);
            // Starting only when some activity resolves the intent avoids
            // ActivityNotFoundException; otherwise nothing happens.
            if (activities.size() > 0) {
                LogUtil.log("Update-installApp", "install 1111  : ");
                applicationContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("Update-installApp", "install fail  : " + e.getMessage());
        }
    }

    /**
     * 获取 apk 安装包存储文件
     */
    public static File getApkFile(UpdateApp updateApp) {
        final String apkName = UpdateUtils.getApkFileName(updateApp);
        String pathDir = UpdateUtils.getDownloadDir().concat(File.separator + apkName);
        return new File(pathDir);
    }

    /**
     * 获取 apk 保存路径
     */

    public static String getDownloadDir(){
        String downLoadPath = "";
        // The external cache dir is used when storage is mounted and the dir exists; otherwise the
        // internal cache dir is used, so a path is always returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && UserApp.curApp().getExternalCacheDir() != null) {//外拓存路径不存在则使用内部存储路径
            downLoadPath = UserApp.curApp().getExternalCacheDir().getAbsolutePath();
        }
        return TextUtils.isEmpty(downLoadPath) ? UserApp.curApp().getCacheDir().getAbsolutePath()
                : downLoadPath;
    }

    /**
     * 获取当前应用的 PackageInfo
     *
     * @param context context
     * @return PackageInfo，获取失败时为 null
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static Intent buildInstallIntent(Context context,File file) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because installApk starts the intent from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, file URIs cannot be handed to other apps, so a FileProvider
                // content URI with read permission is passed instead. The authority is the package
                // name plus .fileProvider. getUriForFile throws if no provider is set up for it or
                // the file is outside its paths, which lands in the catch and yields null.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                        .getPackageName() + ".fileProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                // Before N, the plain file URI is passed.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

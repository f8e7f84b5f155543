/*
 * Hands an APK file to the installer only while the requester reports a pending install; the
 * completion log line is written in both cases.
 */
package app.update.colleague;

import com.weltaria.common.utils.LogUtil;

import java.io.File;

import app.update.core.UpdateApi;
import app.update.stats.UpdateUtils;

public class InstallColleague extends BaseColleague {


    public InstallColleague(UpdateApi requester) {
        super(requester);
    }

    public void install(File file) {
        if(requester.hasPendingInstall()) {
            LogUtil.info("Update-InstallColleague", "去安装");
            UpdateUtils.installApk(file);
        }
        LogUtil.info("Update-InstallColleague", "去安装完成");
    }
}

/*
 * Downloads an update APK from the URL in params[0] into localPath on a background thread,
 * resuming a partial file when it can. Resuming depends on DownloadPrefs: the stored file name and
 * the byte count saved after every written chunk must both match the file on disk. Otherwise the
 * file is rewritten from byte zero. Start, progress, completion and failure are all reported
 * through the DownloadCallback from inside doInBackground, so they run on the background thread.
 * The task's own result is always null.
 */
package app.update.stats;

import android.os.AsyncTask;
import android.os.Build;

import com.weltaria.common.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import app.update.callback.DownloadCallback;

public class DownloadFileTask extends AsyncTask<String, Integer, String> {

    private final String localPath;
    private final DownloadCallback listener;

    public DownloadFileTask(String localPath, DownloadCallback listener) {
        this.localPath = localPath;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... params) {
        LogUtil.log("Update-DownloadFileTask", "下载地址:" + params[0]);
        LogUtil.log("Update-DownloadFileTask", "本地APK地址:" + localPath);
        listener.onDownloadStart();
        HttpURLConnection connection = null;
        BufferedInputStream in = null;
        RandomAccessFile rf = null;
        try {
            File apkFile = new File(localPath);
            if(! apkFile.exists()){
                if(!apkFile.getParentFile().exists()){
                    apkFile.getParentFile().mkdirs();
                }
                apkFile.createNewFile();
                // saveDownloadFileName also zeroes the saved length, so a newly created file
                // always downloads from the start.
                DownloadPrefs.getInstance()
                        .saveDownloadFileName(apkFile.getName());
            }else {
                LogUtil.log("Update-DownloadFileTask","本地已有文件长度..>" +apkFile.length());
                final String downloadFileName = DownloadPrefs.getInstance()
                        .getDownloadFileName();
                // A stored name that differs from this file, including the empty name left by
                // clearDownloadState, resets the saved length to 0. The existing bytes are then
                // not resumed and are truncated below.
                if(!apkFile.getName().equals(downloadFileName)) {
                    DownloadPrefs.getInstance()
                            .saveDownloadFileName(apkFile.getName());
                }
            }
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);

            long downloadedLength = DownloadPrefs.getInstance()
                    .getDownloadLength();
            long lastDownloadLength =0;
            // 本地文件长度与记录一致时断点续传
            if ((downloadedLength > 0) && (downloadedLength == apkFile.length())) {
                LogUtil.log("Update-DownloadFileTask","本地已有文件，从 "+ downloadedLength+" 处开始下载......>");
                // The Range header asks for the bytes from the saved offset onward; for example,
                // 1000 saved bytes gives bytes=1000-.
                connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
                lastDownloadLength = downloadedLength;
            }
            connection.connect();
            // A server that ignores the Range sends the whole file again: write it from the start.
            if (lastDownloadLength > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                lastDownloadLength = 0;
            }

            long contentLength;
            // On resume the response length covers only the remaining bytes, so the offset is
            // added back: 1000 resumed plus 500 sent gives a total of 1500. getContentLengthLong
            // is used on Android newer than M, and the int version otherwise.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                contentLength = connection.getContentLengthLong() + lastDownloadLength;
            }else {
                contentLength = connection.getContentLength() + lastDownloadLength;
            }
            LogUtil.log("Update-DownloadFileTask","需要下载文件总长度:" +contentLength);


            in = new BufferedInputStream(connection.getInputStream());
            rf = new RandomAccessFile(apkFile,"rw");

            byte[] buffer = new byte[1024 * 4];
            int len;
            float progress;
            // Truncating to the start offset drops anything past it before writing continues at
            // that offset, or drops the whole file when lastDownloadLength is 0.
            rf.setLength(lastDownloadLength);
            rf.seek(lastDownloadLength);
            while ((len = in.read(buffer)) != -1) {
                // Cancellation becomes an IOException so it takes the same failure path, and the
                // saved length still matches the bytes written.
                if (isCancelled()) throw new IOException("download cancelled");
                lastDownloadLength += len;
                // Percent of the total; with a total of 1500, reaching 1250 bytes gives about
                // 83.3.
                progress = lastDownloadLength * 100.0f / contentLength;
                publishProgress((int) progress);
                listener.onProgress(progress, contentLength);
                rf.write(buffer,0,len);
                LogUtil.log("Update-DownloadFileTask", "已下载长度...>" + lastDownloadLength
                        + "<.progress.>" + progress);
                // The length is saved only after its chunk is written, so it is never larger than
                // the file and the resume check can match next time.
                DownloadPrefs.getInstance().saveDownloadLength(lastDownloadLength);
            }
            LogUtil.log("Update-DownloadFileTask", "更新包下载成功:" + localPath);
            // Clearing the name and length makes the next run start a fresh download, even though
            // the finished file is still on disk.
            DownloadPrefs.getInstance().clearDownloadState();
            listener.onDownloadComplete(apkFile);

        } catch (IOException e) {
            e.printStackTrace();
            listener.onDownloadFailed(e.getMessage());

        }finally {
            if (connection != null) {
                // Cleanup runs on both success and failure; errors while closing are also sent to
                // onDownloadFailed.
                connection.disconnect();
            }
            if(rf != null){
                try {
                    rf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onDownloadFailed(e.getMessage());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onDownloadFailed(e.getMessage());
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

}

/*
 * Sends GET requests through the shared Volley queue and runs file downloads. sendGetRequest
 * appends params as a query string and relays the Volley reply or error text to a
 * ResponseCallback. downloadFile starts a DownloadFileTask, whose reference cancelDownload later
 * uses to stop it.
 */
package app.update.colleague;

import androidx.annotation.NonNull;

import app.update.callback.DownloadCallback;
import app.update.callback.ResponseCallback;
import app.update.core.UpdateApi;
import app.update.stats.DownloadFileTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.UserApp;

import java.io.File;
import java.util.Map;

public class NetworkColleague extends BaseColleague {


    /**
     * Task started by the latest downloadFile call; cleared to null once cancelled.
     */
    private DownloadFileTask downloadTask;

    public NetworkColleague(UpdateApi requester) {
        super(requester);
    }

    public void cancelDownload() {
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /**
     * 发送Get请求
     */
    public void sendGetRequest(@NonNull String url, @NonNull final Map<String, String> params,
                               @NonNull final ResponseCallback callback) {
        StringBuffer stringBuffer = new StringBuffer(url);
        // Keys and values are appended as given, without URL encoding. For example, {a=1, b=2}
        // yields url?a=1&b=2, in the map's iteration order. The trailing '&' is removed after the
        // loop.
        if (!params.isEmpty()) {
            stringBuffer.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey());
                stringBuffer.append("=");
                stringBuffer.append(entry.getValue());
                stringBuffer.append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        RequestQueue queue = VolleySingleton.getInstance(UserApp.curApp()).getRequestQueue();
        StringRequest request = new StringRequest(stringBuffer.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error.toString());
            }
        }) {
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        // Timeout of 1200 ms, no retries and a backoff multiplier of 0, so a slow server surfaces
        // as onError after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(1200, 0, 0));
        queue.add(request);
    }

    /**
     * 下载文件
     */
    public void downloadFile(@NonNull String url, @NonNull String dirPath,
                             @NonNull String fileName, @NonNull final DownloadCallback callback) {
        // The path joins dirPath and fileName with the platform separator; "/d" and "a.apk" give
        // "/d/a.apk". Each new call replaces the task that cancelDownload acts on.
        String destFilePath = dirPath + File.separator + fileName;
        downloadTask = new DownloadFileTask(destFilePath, callback);
        downloadTask.execute(url);
    }

}

/*
 * Downloads a file named in a JSON request and opens a share sheet for it. fetchAndShare reads
 * "url" and "fileName" and hands them to downloadInBackground, which runs downloadFile on a new
 * thread. downloadFile streams the HTTP body into the app's external Downloads folder and reports
 * through DownloadCallback. On success the path is posted back to the UI thread, where shareFile
 * wraps it in a FileProvider URI and starts a chooser that also offers a save-to-downloads entry.
 * Failures at each stage are logged rather than rethrown.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.cocos.game.AppActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;


public abstract class FileShare {

    /**
     * Malformed JSON or a non-object root ends the call silently with nothing downloaded; a
     * missing key becomes an empty string, which later fails either the URL parse or the file-name
     * check and is reported through onError.
     */
    public static void fetchAndShare(String json, final AppActivity activity) {
        Log.i("DemoApp", "downloadAndSend 1");
        JsonObject node = null;
        try {
            node = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        Log.i("DemoApp", "downloadAndSend 2");
        String fileName = "";
        String url = "";
        if(node != null){
            JsonElement urlNode = node.get("url");
            url = urlNode != null ? urlNode.getAsString() : "";
            JsonElement fileNameNode = node.get("fileName");
            fileName = fileNameNode != null ? fileNameNode.getAsString() : "";
        }
        Log.i("DemoApp", "downloadAndSend 3 f:" + url + "," + fileName);
        // The callbacks run on the download thread, so the success path switches to the UI thread
        // before starting the chooser activity.
        downloadInBackground(activity, url, fileName, new DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                Log.i("DemoApp", "downloadAndSend 4");
                // 通过runOnUiThread切换到UI线程执行
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i("DemoApp", "downloadAndSend 5");
                            shareFile(activity, filePath, "wx");
                            Log.i("DemoApp", "downloadAndSend 6");
                        } catch (Exception e) {
                            Log.e("downloadAndSend", e.getMessage());
                            }
                    }
                });
                }
                @Override
            public void onError(String errorMessage) {
                Log.e("downloadAndSend", errorMessage);
            }
        });
    }

    // IO线程下载文件
    public static void downloadInBackground(final Context context, final String fileUrl, final String fileName, final DownloadCallback callback) {
        // Each call starts its own thread, so several requests download in parallel and may finish
        // in any order.
        new Thread(() -> downloadFile(fileUrl, context, fileName, callback)).start();
    }

    // 获取MIME类型
    private static String getMimeType(String filePath) {
        // Takes the text after the last dot and lowercases it, so "/x/Report.PDF" gives "pdf";
        // with no dot, lastIndexOf gives -1 and the whole path is used, which normally falls
        // through to the wildcard type.
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
        switch (extension) {
            case "pdf":
                return "application/pdf";
            case "doc":
            case "docx":
                return "application/msword";
            case "xls":
            case "xlsx":
                return "application/vnd.ms-excel";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            default:
                return "*/*";
        }
    }

    // 下载文件（在IO线程中执行）
    private static void downloadFile(String fileUrl, Context context, String fileName, DownloadCallback callback) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read each time out after 15 seconds; the timeout surfaces as an
            // exception and is reported through onError.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            // Only a 200 response writes a file; redirects and every other code go to onError with
            // the code.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File outputDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS); // 保存到应用专属目录
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                File file = new File(outputDir, fileName);
                // Resolves the target and requires it to lie inside the download folder: a
                // fileName of "../a.pdf" canonicalises to the parent directory and is rejected,
                // and an empty name resolves to the folder itself, which lacks the trailing
                // separator and is rejected too.
                String basePath = outputDir.getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    callback.onError("Download failed: invalid file name " + fileName);
                    return;
                }
                try (InputStream is = conn.getInputStream();
                     FileOutputStream fos = new FileOutputStream(file)) {

                    // Copies in 4 KB chunks until read returns -1 at end of stream; an existing
                    // file with the same name is overwritten.
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    callback.onSuccess(file.getAbsolutePath());
                }
            } else {
                callback.onError("Download failed: " + conn.getResponseCode());
            }
        } catch (Exception e) {
            // Any exception, such as a bad URL or an I/O error mid-copy, becomes one onError
            // message, and a partly written file is left in place.
            callback.onError("Download failed: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // 分享文件，并附带保存到下载的选项
    public static void shareFile(Context context, String filePath, String type) {
        try {

            File file = new File(filePath);
            // The authority is the package name plus ".fileprovider" and must match a FileProvider
            // declared for the app; otherwise getUriForFile throws and the error is only logged.
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);


            Intent saveIntent = new Intent(Intent.ACTION_SEND);
            saveIntent.setType(getMimeType(filePath));
            saveIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Grants the receiving app temporary read access to the content URI; without it the
            // target could not open the file.
            saveIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // 设置下载文档UI的包名
            saveIntent.setPackage("com.android.providers.downloads.documents");
            saveIntent.putExtra(Intent.EXTRA_TITLE, "保存到下载");

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(getMimeType(filePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The chooser lists the normal share targets, and EXTRA_INITIAL_INTENTS adds the save
            // intent as an extra entry at the front.
            Intent chooserIntent = Intent.createChooser(shareIntent, "分享文件");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{saveIntent});

            context.startActivity(chooserIntent);
        } catch (Exception e) {
                Log.d("DemoApp", "shareFile error: " + e);
        }
    }

    // 下载回调
    public interface DownloadCallback {
        /**
         * Receives the absolute path of the saved file; like onError, it is called on the download
         * thread.
         */
        void onSuccess(String filePath);

        void onError(String errorMessage);
    }
}

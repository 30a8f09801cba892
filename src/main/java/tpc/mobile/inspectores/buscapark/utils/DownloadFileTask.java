/*
 * Downloads the URL in params[0] into the file named by params[1] in the public Downloads folder,
 * behind a non-cancelable horizontal progress dialog from 0 to 100. The worker thread stores any
 * failure text in error and returns null. onPostExecute, on the UI thread, dismisses the dialog
 * and calls onError or setResult with the file's absolute path. A cancelled task only dismisses
 * the dialog and reports nothing to the listener.
 */
package tpc.mobile.inspectores.buscapark.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Descarga una URL a un archivo (execute(url, nombreDeArchivo)) mostrando el progreso.
 */
public class DownloadFileTask extends AsyncTask<String, Integer, String> {

    private final ProgressDialog progress;
    private OnDownloadListener listener;
    private String error;

    public DownloadFileTask(Context context, String title, String msg) {
        progress = new ProgressDialog(context);
        progress.setTitle(title);
        progress.setMessage(msg);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        progress.setCancelable(false);
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    @Override
    protected String doInBackground(String... params) {
        File file = FileUtils.getDownloadFile(params[1]);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
            // Any status other than 200, redirects included, ends the task with "HTTP " plus the
            // code as the error, before the file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + conn.getResponseCode();
                return null;
            }
            // getContentLength is -1 when the server sends no length; then no progress is
            // published and the bar stays at 0.
            int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                // isCancelled is checked once per read, so cancelling stops the copy within one
                // buffer and leaves the bytes already written in the file.
                while ((read = in.read(buffer)) != -1 && !isCancelled()) {
                    out.write(buffer, 0, read);
                    total += read;
                    // The percentage is computed in long, so total * 100 cannot overflow; for
                    // example, 4096 of 16384 bytes gives 25.
                    if (length > 0)
                        publishProgress((int) (total * 100 / length));
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progress.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        progress.dismiss();
        if (listener == null)
            return;
        // error takes priority, so setResult only ever receives the path of a finished download.
        if (error != null)
            listener.onError(error);
        else
            listener.setResult(result);
    }

    @Override
    protected void onCancelled(String result) {
        progress.dismiss();
    }

    public interface OnDownloadListener {
        void setResult(String result);

        void onError(String errorMsg);
    }
}

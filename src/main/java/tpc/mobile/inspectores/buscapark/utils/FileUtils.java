package tpc.mobile.inspectores.buscapark.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * Archivo de la carpeta de descargas donde DownloadFileTask guarda lo que baja.
     */
    static File getDownloadFile(String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result is ignored; mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * Abre el instalador de paquetes con el apk descargado.
     */
    public static void openApkFile(Context context, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is looked up by the same name that DownloadFileTask saved it under.
        intent.setDataAndType(Uri.fromFile(getDownloadFile(fileName)), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

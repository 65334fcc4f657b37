package fr.ixvorix.intranet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Prise de photo de l'incident et traitement de l'image.
 */
public class GraphicsTools {

    /**
     * Code de requête attendu par DeclarationIncidentActivity.onActivityResult.
     */
    public static final int REQUEST_CODE_PHOTO = 1;

    /**
     * Lance l'appareil photo, qui écrit l'image dans un fichier du dossier Pictures de
     * l'application.
     *
     * @return le chemin du fichier de la photo
     */
    public static String launchPhotoPicture(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp gives each photo its own file name.
        File file = new File(dir, "incident_" + System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Uri content:// du FileProvider : un Uri file:// est refusé hors de l'application
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write into the file behind the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
        // Returned before the camera runs; the file exists only once a photo is taken.
        return file.getAbsolutePath();
    }

    /**
     * Décode l'image et la réduit pour que son plus grand côté fasse size pixels (une image plus
     * petite n'est pas agrandie).
     *
     * @return l'image, ou null si le fichier ne se décode pas
     */
    public static Bitmap getBitmap(Context context, String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        // Sous-échantillonnage tant que l'image reste au moins deux fois plus grande que size
        int sampleSize = 1;
        // size must be at least 1. For 4000x3000 and size 1000: 2000 and 1000 pass, 500 stops, so
        // sampleSize is 4.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        // Fresh options so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= size) {
            return bitmap;
        }
        // Exact fit: 1000x750 with size 800 gives ratio 0.8, so 800x600.
        float ratio = (float) size / max;
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap may return the same bitmap; recycle only a replaced one.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Taille, en caractères, de l'image encodée en base64.
     */
    public static int sizeOfBitmap64(Bitmap bitmap) {
        // The whole image is compressed and encoded just to measure it.
        return convertBitmapToBase64String(bitmap).length();
    }

    /**
     * L'image en JPEG encodée en base64, sans retour à la ligne.
     */
    public static String convertBitmapToBase64String(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG; the base64 text is 4 × ceil(n / 3) characters for n
        // bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;

import config.AppConfig;
import app.common.RequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Logica per l'invio della richiesta e il salvataggio dei loghi del canali
 */

public class ChannelLogoLoader {
    /**
     * Logos are cached as icona_canale_<id>.png in an app-private directory, one directory per
     * mode, so day and night variants can coexist. The same file name is the last path part of the
     * download URL.
     */
    private Context context;
    // directory
    private File cacheDir;

    private boolean nightMode;

    /**
     * Instantiates a new Channel logo loader.
     *
     * @param context the context
     */
    public ChannelLogoLoader(Context context, boolean nightMode){
        // Without a context, cacheDir stays null, and showIcon then shows the placeholder without
        // touching disk or network.
        if (context==null) {
            cacheDir = null;
            return;
        }
        this.nightMode=nightMode;
        this.context=context;
        ContextWrapper cw = new ContextWrapper(this.context);
        if (this.nightMode) {
            cacheDir = cw.getDir("loghiCanaliNightModeDir", Context.MODE_PRIVATE);
        } else {
            cacheDir = cw.getDir("loghiCanaliDir", Context.MODE_PRIVATE);
        }


    }

    //Immagine letta dal file logo salvato in locale

    /**
     * Load photo from local directory bitmap.
     *
     * @param filename the filename
     * @return the bitmap
     */
    private Bitmap loadBitmap(String filename){
        // Returns null when the file is absent. BitmapFactory also returns null for an undecodable
        // file, so a damaged cache file leads to a new download.
        Bitmap choosenImage;
        long start = AppConfig.debug?System.nanoTime():0;
        try
        {
            File f=new File(cacheDir, filename);
            FileInputStream in = new FileInputStream(f);
            choosenImage = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (FileNotFoundException e)
        {
            if (AppConfig.debug) Log.d("File not locally stored", filename);
            choosenImage=null;
        }
        catch (IOException e)
        {
            choosenImage=null;
        }
        return choosenImage;

    }

    //metodo salvataggio del logo nella memoria.
    /**
     * Save photo to local directory string.
     *
     * @param bitmapImage     the bitmap image
     * @param nomeFile the nome file
     * @return the string
     */
    private String saveBitmap(Bitmap bitmapImage, String nomeFile){

        // PNG is lossless, so the quality value 100 is ignored. Errors are swallowed, and the
        // return value is the directory path, not the file path.
        File mypath=new File(cacheDir, nomeFile);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100 , fos);

            // finishing
            fos.close();

        } catch (Exception e) {
            if (AppConfig.debug) e.printStackTrace();
        }
        return cacheDir.getAbsolutePath();
    }

    //Funzione che scala l'immagine del logo all'altezza indicata, se più alta.
    //Il risultato è una bitmap scalata proporzionalmente

    /**
     * Scale drawable bitmap drawable.
     *
     * @param context the context
     * @param bitmap  the bitmap
     * @param pxh     the pxh
     * @return the bitmap drawable
     */
    public static BitmapDrawable scaleDrawable(Context context, Bitmap bitmap, int pxh){
        // Only shrinks, never enlarges. Example: a 200x100 bitmap with pxh 50 gives scale 0.5 and
        // a 100x50 result. The width is truncated by the int cast.
        BitmapDrawable resizedStartIcon;
        long start = AppConfig.debug?System.nanoTime():0;
        if (pxh<bitmap.getHeight()) {
            // resize icons
            double scale = (double)pxh/(double)bitmap.getHeight();
            int pxw = (int)(bitmap.getWidth()*scale);
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, pxw, pxh, false);
            resizedStartIcon=new BitmapDrawable(context.getResources(), resized);
        } else {
            resizedStartIcon = new BitmapDrawable(context.getResources(), bitmap);
        }
        if (AppConfig.debug) Log.d("Image scale time",Long.toString((System.nanoTime()-start) / 1000000)+" ms");
        return resizedStartIcon;
    }

    /**
     * Clear cache
     */
    public void clearCache(){
        // Deletes only files with the logo prefix, and only from this instance's mode directory;
        // a loader without a context has none.
        if (cacheDir == null) return;
        String[] children = cacheDir.list();
        for (String s : children) {
            if (s.startsWith("icona_canale_")) {
                try {
                    File arq = new File(cacheDir, s);
                    boolean deletado = arq.delete();
                    if (AppConfig.debug) {
                        if (deletado)
                            Log.d("melronia", "File deleted: " + s);
                        else
                            Log.d("melronia", "File NOT deleted: " + s);
                    }
                } catch (Exception e) {
                    if (AppConfig.debug) Log.d("melronia", e.getMessage());
                }
            }
        }
    }

    /**
     * Gets "bitmap" of icon, loading from local or download
     * @param idCanale the id canale
     * @return icon
     */
    public Bitmap getChannelIcon(int idCanale)  {
        //si dichiara la bitmap finale
        Bitmap bmp;

        // cacheDir is null when no context was given:
        // returns the placeholder immediately
        if (cacheDir==null) {
            return ((BitmapDrawable) AppController.getAppContext().getResources().getDrawable(R.drawable.no_tv)).getBitmap();
        }

        //nome del file
        String nomeLocaleLogo ="icona_canale_" + idCanale + ".png";
        // riempe la variabile con il bitmap trovato in locale
        bmp = loadBitmap(nomeLocaleLogo);
        // qui non c'è l'immagine (bmp == null)
        if (bmp==null) {
            //chiamata a metodoDownload del logo del canale
            downloadIcon(null, nomeLocaleLogo);
            // returns image from drawables
            return ((BitmapDrawable) context.getResources().getDrawable(R.drawable.no_tv)).getBitmap();
        }

        return bmp;
    }


    /**
     * Carica l'icona dalla memoria dell'app e visualizza nella listview
     */
    public void showIcon(ImageView imageView, int idCanale)  {
        //si dichiara la bitmap finale
        Bitmap bmp;

        // controlla se la cache disponibile
        if (cacheDir==null) {
            imageView.setImageResource(R.drawable.no_tv);
            return;
        }

        //nome del file
        String nomeLocaleLogo ="icona_canale_" + idCanale + ".png";
        // riempe la variabile con il bitmap trovato in locale
        bmp = loadBitmap(nomeLocaleLogo);
        // qui non c'è l'immagine (bmp == null)
        if (bmp==null) {
            // placeholder icon temporary
            imageView.setImageResource(R.drawable.no_tv);
            //chiamata a metodoDownload del logo del canale
            downloadIcon(imageView, nomeLocaleLogo);
        } else {
            imageView.setImageBitmap(bmp);
        }
    }


    /**
     * Scarica il logo del canale dal web
     * @param imageView          the image view to update, or null
     * @param nomeLocaleLogo     the logo file name
     */
    public void downloadIcon(final ImageView imageView, final String nomeLocaleLogo) {
        // The base URL depends on night mode. For example, id 5 requests
        // <base>fi/icona_canale_5.png.
        String url;
        if (nightMode) {
            url = AppConfig.getNightLogoUrl() + "fi/" + nomeLocaleLogo;
        } else {
            url = AppConfig.getLogoUrl() + "fi/" + nomeLocaleLogo;
        }
        // A max width and height of 0 keep the original size. RGB_565 has no alpha channel, so the
        // saved PNG has no transparency.
        ImageRequest imgRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {

                // copia la risposta (bitmap)
                final Bitmap myImage = response;
                if (imageView!=null) {
                    imageView.setImageBitmap(myImage);
                }
                saveBitmap(myImage,nomeLocaleLogo);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (imageView!=null) {
                    imageView.setImageResource(R.drawable.no_tv);
                }
                // Lost connectivity is not reported to analytics; other errors are.
                if (!(error instanceof NoConnectionError)) {
                    AnalyticsTracker.logContentError("volley_image_error","volley error image: " + error.getMessage());
                }
            }
        });
        // Volley grows the timeout by its own size at each retry: 7, 14, 28 and 56 s, about 105 s
        // in total.
        imgRequest.setRetryPolicy(new DefaultRetryPolicy(7000,3,1.0f));
        // Tagged "img", so all logo requests share a single tag.
        RequestManager.getInstance(AppController.getAppContext()).addRequest(imgRequest, "img");
    }


}

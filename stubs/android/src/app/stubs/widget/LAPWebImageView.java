// Stands in for the maker's web image view (a library no registry serves): an ImageView that
// loads the picture at a URL through OkHttp off the main thread and shows it.
package app.stubs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LAPWebImageView extends AppCompatImageView {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Decoded pictures by URL, shared by all views, so rebinding a row does not fetch again. */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The URL this view shows or is loading; a result for any other URL is dropped. */
    private String url;

    public LAPWebImageView(Context context) {
        super(context);
    }

    public LAPWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LAPWebImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImage(Context context, String url) {
        loadImage(context, url, null);
    }

    /**
     * Shows the picture at url. The placeholder shows until it has arrived, and stays when there
     * is no URL or the picture cannot be loaded.
     */
    public void loadImage(Context context, final String url, Drawable placeholder) {
        if (url != null && url.equals(this.url)) {
            return;
        }
        this.url = url;
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        setImageDrawable(placeholder);
        if (url == null || url.trim().length() == 0) {
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap == null) {
                    return;
                }
                CACHE.put(url, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(LAPWebImageView.this.url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setImageResource(int resId) {
        url = null;
        super.setImageResource(resId);
    }

    private static Bitmap fetch(String url) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.w("LAPWebImageView", "image " + url + ": HTTP " + response.code());
                return null;
            }
            byte[] bytes = body.bytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException | IllegalArgumentException e) {
            Log.w("LAPWebImageView", "image " + url + ": " + e);
            return null;
        }
    }
}

/*
 * Adds to the guarded activity a frame for a single fragment and the media requests web pages
 * make. A request method stores its upload target when it has one, then startRequest fires a
 * system intent with its own request code; onActivityResult sorts the answer by that code and
 * broadcasts it, while a chosen image first goes through a background upload. uploadUrl survives
 * recreation through the saved state, and every finished data update is forwarded to
 * onSessionChanged.
 */
package app.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.config.ConfigManager;
import app.config.ImageUploader;
import app.guard.GuardedActivity;
import app.navigation.BaseFragment;
import app.resources2.Ids;
import app.resources2.Layouts;
import app.support.BroadcastAction;
import app.support.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Activity base with the screen frame (content layout, detail frame for one fragment) and the
 * media requests of web pages: barcode scan, image upload, file and content choice. Each request
 * goes to the system through an intent; its answer goes out as a MEDIA_REQUEST_COMPLETED
 * broadcast with the extras "type", "success", "uri", "uploaded", "post_string" and "upload_url".
 */
public abstract class MediaCaptureActivity extends GuardedActivity {

    /**
     * Distinct request codes let onActivityResult tell the four requests apart; results for any
     * other code pass the switch untouched.
     */
    private static final int REQUEST_SCAN_BARCODE = 0x4d01;
    private static final int REQUEST_IMAGE_UPLOAD = 0x4d02;
    private static final int REQUEST_FILE_CHOOSER = 0x4d03;
    private static final int REQUEST_SELECT_CONTENT = 0x4d04;
    /**
     * Bundle key that carries uploadUrl across activity recreation while a scanner or picker is in
     * front.
     */
    private static final String UPLOAD_URL_STATE_KEY = "MEDIA_UPLOAD_URL_STATE_KEY";

    /**
     * Where the result of the running barcode scan or image choice goes.
     */
    private String uploadUrl;
    private BroadcastAction.ActionReceiver updateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the restored target is already set for anything that runs
        // during it.
        if (savedInstanceState != null) {
            uploadUrl = savedInstanceState.getString(UPLOAD_URL_STATE_KEY);
        }
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed in onDestroy, so the activity gets update
        // results for its whole life.
        updateListener = BroadcastAction.DATASOURCE_UPDATE_COMPLETED.registerReceiver(this, new BroadcastAction.MessageReceiver() {
            @Override
            public void onMessage(ConfigManager.UpdateResult updateResult, String title, String message, boolean maintenance) {
                onSessionChanged(updateResult, title, message, maintenance);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastAction.unregisterReceiver(this, updateListener);
        updateListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a result arriving in a recreated activity would find uploadUrl null and
        // the image upload would report failure.
        outState.putString(UPLOAD_URL_STATE_KEY, uploadUrl);
    }

    /**
     * Activities that show one fragment (see {@link #showFragment}) return true.
     */
    protected boolean hasDetailLayout() {
        return false;
    }

    /**
     * True puts the fragment straight into the window's content instead of the detail frame.
     */
    protected boolean usesSimpleLayout() {
        return false;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // The frame is inflated only for single-fragment activities that do not use the window
        // content directly; its root gets fragmentContainer so showFragment can find it.
        if (hasDetailLayout() && !usesSimpleLayout()) {
            inflateLayout(Layouts.fragment_container).setId(Ids.fragmentContainer);
        }
    }

    /**
     * Makes the layout the activity's content and reports each change of its size to
     * {@link #onContainerLayoutChanged}.
     */
    protected View inflateLayout(int layoutId) {
        // Inflating against the content view with attachToRoot false gives the root its layout
        // params, and setContentView then attaches it.
        View content = getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(android.R.id.content), false);
        setContentView(content);
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only size changes count, not moves: a view going from left 0, right 100 to left
                // 10, right 110 keeps width 100 and triggers no call.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    onContainerLayoutChanged(view, right - left, bottom - top);
                }
            }
        });
        return content;
    }

    protected void onContainerLayoutChanged(View content, int width, int height) {
    }

    /**
     * Shows the fragment under the tag in the detail frame, replacing the one shown before.
     */
    protected void showFragment(BaseFragment fragment, String tag) {
        // replace drops the fragment already in that container; commit runs the change later and
        // throws if issued after the state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(usesSimpleLayout() ? android.R.id.content : Ids.fragmentContainer, fragment, tag)
                .commit();
    }

    /**
     * Called with each finished data update (DATASOURCE_UPDATE_COMPLETED): its result, and for a
     * failed one the message, its detail and whether the server is in maintenance.
     */
    protected void onSessionChanged(ConfigManager.UpdateResult updateResult, String title, String message,
                                    boolean maintenance) {
    }

    /**
     * Scans a barcode with a scanner app; the page gets it as "barcode=..." posted to uploadUrl.
     */
    public void startBarcodeScanner(String uploadUrl) {
        // Stored before starting because the answer arrives later in onActivityResult, which reads
        // the field instead of a parameter.
        this.uploadUrl = uploadUrl;
        startRequest(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN_BARCODE, "scan_barcode");
    }

    /**
     * Lets the user pick an image, which is then uploaded to uploadUrl.
     */
    public void pickImageForUpload(String uploadUrl) {
        this.uploadUrl = uploadUrl;
        startRequest(contentIntent("image/*"), REQUEST_IMAGE_UPLOAD, "image_upload");
    }

    /**
     * File and content choice use the same intent and differ only in request code and type name,
     * which is how listeners tell them apart.
     */
    public void pickFile() {
        startRequest(contentIntent("*/*"), REQUEST_FILE_CHOOSER, "file_chooser");
    }

    public void pickContent() {
        startRequest(contentIntent("*/*"), REQUEST_SELECT_CONTENT, "select_content");
    }

    private static Intent contentIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    private void startRequest(Intent intent, int requestCode, String type) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.logThrowable(e);
            sendResult(resultIntent(type, false));
        }
    }

    private static Intent resultIntent(String type, boolean success) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("success", success);
        return intent;
    }

    private void sendResult(Intent intent) {
        BroadcastAction.MEDIA_REQUEST_COMPLETED.sendIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result counts only with RESULT_OK and an intent; a cancelled picker yields a failure
        // broadcast of its type.
        boolean success = resultCode == RESULT_OK && data != null;
        switch (requestCode) {
            case REQUEST_FILE_CHOOSER:
            case REQUEST_SELECT_CONTENT:
                Intent result = resultIntent(requestCode == REQUEST_FILE_CHOOSER ? "file_chooser" : "select_content", success);
                if (success) {
                    result.putExtra("uri", data.getData());
                }
                sendResult(result);
                break;
            case REQUEST_SCAN_BARCODE:
                String code = success ? data.getStringExtra("SCAN_RESULT") : null;
                // Success follows the scanned text, not the result code alone: RESULT_OK without
                // SCAN_RESULT still reports failure.
                Intent scan = resultIntent("scan_barcode", code != null);
                if (code != null) {
                    try {
                        // Form-encodes the code, so a scan of A B&1 becomes barcode=A+B%261.
                        scan.putExtra("post_string", "barcode=" + URLEncoder.encode(code, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Logger.logThrowable(e);
                    }
                    scan.putExtra("upload_url", uploadUrl);
                    // The scan itself is not uploaded here; uploaded stays false and the receiver
                    // gets post_string with upload_url instead.
                    scan.putExtra("uploaded", false);
                }
                sendResult(scan);
                break;
            case REQUEST_IMAGE_UPLOAD:
                // An upload needs a picked uri and a stored target; lacking either, a failure
                // broadcast goes out without starting the task.
                if (success && data.getData() != null && uploadUrl != null) {
                    uploadImage(data.getData(), uploadUrl);
                } else {
                    sendResult(resultIntent("image_upload", false));
                }
                break;
        }
    }

    private void uploadImage(final Uri uri, final String url) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    // Reads the whole image into memory in 8 KB chunks until read signals the end.
                    while ((read = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, read);
                    }
                    String name = uri.getLastPathSegment() == null ? "image" : uri.getLastPathSegment();
                    // Only HTTP 200 counts as uploaded; any other status code, even another 2xx,
                    // reports failure.
                    return ImageUploader.uploadBytes(MediaCaptureActivity.this, bytes.toByteArray(), name, url) == HttpURLConnection.HTTP_OK;
                } catch (IOException | RuntimeException e) {
                    Logger.logThrowable(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean uploaded) {
                Intent result = resultIntent("image_upload", uploaded);
                result.putExtra("uri", uri);
                result.putExtra("uploaded", uploaded);
                result.putExtra("upload_url", url);
                sendResult(result);
            }
        }.execute();
    }
}

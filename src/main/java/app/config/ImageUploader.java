package app.config;

import android.content.Context;

import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file as a multipart form (part "file") with the session cookies of HttpFetcher.
 */
public final class ImageUploader {

    private ImageUploader() {
    }

    /**
     * Returns the HTTP status of the answer; throws when no answer arrives.
     */
    public static int uploadBytes(Context context, byte[] data, String fileName, String url) throws IOException {
        String type = URLConnection.guessContentTypeFromName(fileName);
        RequestBody file = RequestBody.create(data, MediaType.get(type != null ? type : "application/octet-stream"));
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, file)
                .build();
        try (Response response = HttpFetcher.client(Timeout.LONG, false)
                .newCall(HttpFetcher.request(context, url).post(body).build()).execute()) {
            return response.code();
        }
    }

}

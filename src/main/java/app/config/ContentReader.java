/*
 * Reads an OkHttp response body into a String, enforcing an optional byte limit and reporting
 * progress as 50, then proportional steps, then 100. fetchContent rejects error statuses and
 * declared lengths that break the limit. It then wraps the body in a CountingInputStream and, for
 * gzip content, a GZIPInputStream. readStream decodes UTF-8 and checks that the bytes actually
 * received match the declared length.
 */
package app.config;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

class ContentReader {

    static class ContentLengthException extends Exception {
        public ContentLengthException(String message) {
            super(message);
        }
    }

    static class FetchResult {
        private final String content;
        private final long length;

        private FetchResult(final String content, final long length) {
            this.content = content;
            this.length = length;
        }

        public long getLength() {
            return length;
        }

        public String getContent() {
            return content;
        }
    }

    FetchResult fetchContent(final Response response, final long contentLength, final HttpFetcher.ProgressListener progressListener)
            throws ContentLengthException, IOException {
        // Any status of 300 or more, redirects included, closes the body and fails with an
        // IOException holding message and code, e.g. "Not Found (404)".
        if (response.code() >= 300) {
            final ResponseBody body = response.body();
            if (body != null) {
                body.close();
            }
            throw new IOException(response.message() + " (" + response.code() + ')');
        }

        final ResponseBody body = response.body();
        if (body == null) {
            // A missing body is not an error: the content is null and the length is -1.
            return new FetchResult(null, -1);
        }

        final long receivedContentLength = body.contentLength();
        // A contentLength of 0 or less means no limit. With a limit, the body must declare a
        // length from 1 up to the limit: with a limit of 5000, a declared 6000 fails, and so does
        // -1 (unknown length).
        final boolean hasContentLength = contentLength > 0;
        if (hasContentLength && (receivedContentLength <= 0 || receivedContentLength > contentLength)) {
            body.close();
            throw new ContentLengthException("max content length (" + contentLength + ") mismatch: " + receivedContentLength);
        }

        InputStream inputStream = body.byteStream();
        // The counter sits below any GZIPInputStream, so it counts bytes as received, the same
        // unit as the declared length; it exists only when a limit applies.
        CountingInputStream countingInputStream = hasContentLength ? new CountingInputStream(inputStream) : null;
        if (countingInputStream != null) {
            inputStream = countingInputStream;
        }

        // Decompression happens only when contentType() renders exactly as "application/x-gzip"; added
        // parameters or different casing skip it.
        final InputStream contentStream = body.contentType() != null && body.contentType().toString().equals("application/x-gzip")
                ? new GZIPInputStream(inputStream) : inputStream;
        progressListener.onProgress(50);

        final float totalLength = receivedContentLength;
        final String contentString = readStream(contentStream, countingInputStream, receivedContentLength, hasContentLength, new HttpFetcher.ProgressListener() {
            @Override
            public void onProgress(final int current) {
                // readStream reports twice the number of chars read so far, and this turns it into
                // a percentage of the declared length, capped at 100. Example: a declared length
                // of 1000 with 300 chars read gives 600 / 1000, reported as 60. Without a known
                // length only the 50 and 100 steps are sent.
                if (totalLength > 0) {
                    final float progress = current / totalLength;
                    progressListener.onProgress(Math.round(Math.min(progress, 1.0F) * 100.0F));
                }
            }
        });
        progressListener.onProgress(100);
        return new FetchResult(contentString, receivedContentLength);
    }

    private String readStream(InputStream inputStream, final CountingInputStream countingInputStream, final long contentLength, final boolean hasContentLength, final HttpFetcher.ProgressListener progressListener) throws ContentLengthException, IOException {
        // The declared length becomes the StringBuilder's initial capacity, so it must fit an int;
        // unknown or zero lengths start at 4096 chars.
        if (contentLength > Integer.MAX_VALUE) {
            throw new ContentLengthException("invalid content length: " + contentLength);
        }
        final int length = (int) contentLength;
        final int initialCapacity = length <= 0 ? 4096 : length;
        final StringBuilder content = new StringBuilder(initialCapacity);
        final char[] buffer = new char[1024];

        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int totalRead = 0;
            int bytesRead;
            while ((bytesRead = reader.read(buffer)) != -1) {
                // Progress is reported before the chunk is added, so the first report is 0.
                progressListener.onProgress(totalRead * 2);
                content.append(buffer, 0, bytesRead);
                totalRead += bytesRead;
                // Checked after each chunk, so an over-long body stops early instead of being read
                // to the end; countingInputStream is non-null whenever hasContentLength is true.
                if (hasContentLength && countingInputStream.getBytesRead() > contentLength) {
                    throw new ContentLengthException("expected content length (" + contentLength + ") exceeded: " + countingInputStream.getBytesRead());
                }
            }
        } finally {
            inputStream.close();
        }

        // With a limit, the byte count must equal the declared length exactly, so a body that ends
        // short fails too.
        if (hasContentLength && countingInputStream.getBytesRead() != contentLength) {
            throw new ContentLengthException("expected content length (" + contentLength + ") mismatch: " + countingInputStream.getBytesRead());
        }

        return content.toString();
    }
}

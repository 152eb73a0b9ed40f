package com.ixvivel.game.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Static HTTP helpers. sendRequest always flushes and closes the caller's output stream, so a
 * stream can be used for only one request.
 */
public final class HttpHelper {
    public interface ProgressListener {
        void onProgress(int p);
    }

    /**
     * Returns false if dest cannot be opened. The file stream is closed by sendRequest whether or
     * not the download succeeds.
     */
    public static boolean downloadFile(final String url, final File dest, ProgressListener progressListener) {
        boolean res = false;
        try {
            res = sendRequest("GET", url, (String) null, null, new FileOutputStream(dest), progressListener);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String fetchText(final String url, final String headers) {
        ByteArrayOutputStream Out = new ByteArrayOutputStream();
        // Returns null on any error or any status other than 200. The body is decoded with the
        // platform default charset.
        return sendRequest("GET", url, headers, null, Out, null) ? Out.toString() : null;
    }

    public static String postRequest(final String url, final String headers, final String postdata) {
        ByteArrayOutputStream Out = new ByteArrayOutputStream();
        // postdata must not be null, or getBytes throws before any request is made.
        return sendRequest("POST", url, headers, new ByteArrayInputStream(postdata.getBytes()), Out, null) ? Out.toString() : null;
    }

    /**
     * Returns true only for status 200 once the whole body has been copied. Exceptions are
     * printed, not thrown, so callers see only false.
     */
    public static boolean sendRequest(final String method, final String url, final String headers, ByteArrayInputStream in, OutputStream output, ProgressListener progressListener) {
        boolean res = false;
        HttpURLConnection conn = null;
        GZIPOutputStream gzipos = null;
        boolean postEncoded = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setDoOutput(in != null ? true : false);
            conn.setDoInput(true);
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setInstanceFollowRedirects(true);
            conn.addRequestProperty("Accept-Encoding", "gzip");
            Locale lo = Locale.getDefault();
            // For example, Locale.US gives "en-US,en;q=0.5".
            conn.addRequestProperty("Accept-Language", lo.getLanguage() + "-" + lo.getCountry() + "," + lo.getLanguage() + ";q=0.5");
            if (headers != null) {
                // There is one header per line, as "Name: value". A line without ": ", or with a
                // second ": " in the value, is silently dropped.
                for (final String header : headers.split("\n")) {
                    final String[] keyval = header.split(": ");
                    if (keyval.length == 2) {
                        conn.addRequestProperty(keyval[0], keyval[1]);
                        // A gzip Content-Encoding header makes this method compress a POST body
                        // itself, so callers pass the body uncompressed.
                        if (keyval[0].equalsIgnoreCase("Content-Encoding") && keyval[1].equalsIgnoreCase("gzip")) {
                            postEncoded = true;
                        }
                    }
                }
            }
            if ("POST".equalsIgnoreCase(method)) {
                if (in != null && postEncoded) {
                    try {
                        final ByteArrayOutputStream gzipBAOS = new ByteArrayOutputStream();
                        gzipos = new GZIPOutputStream(gzipBAOS);
                        byte[] buffer = new byte[1024 * 1024];
                        int readcount;
                        while ((readcount = in.read(buffer)) != -1) {
                            gzipos.write(buffer, 0, readcount);
                        }
                        gzipos.flush();
                        // Closing writes the gzip trailer; without it, toByteArray would return a
                        // truncated stream.
                        gzipos.close();
                        in = new ByteArrayInputStream(gzipBAOS.toByteArray());
                    } catch (final Exception e) {
                        // a failed compression is ignored and the request goes on
                    } finally {
                        if (gzipos != null) {
                            try {
                                gzipos.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            conn.connect();
            if (in != null) {
                OutputStream os = conn.getOutputStream();
                byte[] buffer = new byte[1024 * 1024];
                int readcount;
                while ((readcount = in.read(buffer)) != -1) {
                    os.write(buffer, 0, readcount);
                }
                os.flush();
                os.close();
            }
            // Other 2xx codes such as 204 also count as failure.
            final int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is;
                final String contentEncoding = conn.getContentEncoding();
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    is = new GZIPInputStream(conn.getInputStream());
                } else {
                    is = conn.getInputStream();
                }
                // This is -1 when the server sends no length.
                final int length = conn.getContentLength();
                byte[] buffer = new byte[1024 * 1024];
                int offset = 0;
                int per = 0;
                int readcount;
                while ((readcount = is.read(buffer)) != -1) {
                    output.write(buffer, 0, readcount);
                    if (progressListener != null && length > 0 && !(is instanceof GZIPInputStream)) {
                        offset += readcount;
                        // The long multiply keeps offset*100 from overflowing past about 21 MB.
                        // For example, 512 KiB of 2 MiB gives 25.
                        int tmp = (int) (offset * 100L / length);
                        // The listener fires only when the whole percent changes.
                        if (tmp != per) {
                            progressListener.onProgress(per = tmp);
                        }
                    }
                }
                is.close();
                conn.getHeaderFields();
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                output.flush();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

}

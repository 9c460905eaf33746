/*
 * The constructor sets every header and opens the output stream. Each addFormField or addFilePart
 * then writes one boundary-delimited part to it: text goes through mWriter and file bytes go
 * straight to mOutputStream. finish writes the closing boundary, reads the status and body, and
 * disconnects. Calls must come in that order, and finish only once, because it closes the writer
 * and the stream under it.
 */
package com.quavidor.classic.apiclient;

import android.text.TextUtils;

import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.utils.ClassicUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data POST over HttpURLConnection: form fields and files are added one by
 * one, and {@link #finish()} sends the request and returns the server's reply. It blocks, so it
 * must run off the main thread. Like GsonRequest, it sends the stored access token and the app
 * version headers.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String mBoundary;
    private final String mCharset;
    private final HttpURLConnection mHttpConn;
    private final OutputStream mOutputStream;
    private final PrintWriter mWriter;

    /**
     * Opens the connection and starts the request body.
     */
    public MultipartUtility(String requestURL, String charset) throws IOException {
        mCharset = charset;
        // Built once per request and used for every part and for the closing line, so all parts of
        // one body share it.
        mBoundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        mHttpConn = (HttpURLConnection) url.openConnection();
        mHttpConn.setUseCaches(false);
        mHttpConn.setDoOutput(true);
        mHttpConn.setDoInput(true);
        mHttpConn.setRequestMethod("POST");
        mHttpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
        // Headers are set here because HttpURLConnection refuses request properties once
        // getOutputStream below has connected.
        String accessToken = ClassicUtil.getAccessToken(ClassicApplication.getContext());
        if (!TextUtils.isEmpty(accessToken)) {
            mHttpConn.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
        String versionName = ClassicUtil.getApplicationVersionName(ClassicApplication.getContext());
        if (versionName != null) {
            mHttpConn.setRequestProperty("versionName", versionName);
            mHttpConn.setRequestProperty("version", versionName);
        }
        mHttpConn.setRequestProperty("platform", "android");

        mOutputStream = mHttpConn.getOutputStream();
        // Autoflush only acts on println, printf and format, so the append calls below flush by
        // hand.
        mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        // Each part is two dashes and the boundary, its headers, a blank line and then the value,
        // with every line ended by CRLF.
        mWriter.append("--").append(mBoundary).append(LINE_FEED);
        mWriter.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        mWriter.append("Content-Type: text/plain; charset=").append(mCharset).append(LINE_FEED);
        mWriter.append(LINE_FEED);
        mWriter.append(value).append(LINE_FEED);
        mWriter.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        mWriter.append("--").append(mBoundary).append(LINE_FEED);
        mWriter.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        mWriter.append("Content-Type: ").append(contentTypeOf(fileName)).append(LINE_FEED);
        mWriter.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        mWriter.append(LINE_FEED);
        // The headers must leave the writer's buffer before the raw file bytes go to the stream
        // beneath it, or they would land after the file.
        mWriter.flush();

        // The file is copied in 4 KB chunks, so it never has to fit in memory, and the input is
        // closed even if a read or write fails.
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                mOutputStream.write(buffer, 0, bytesRead);
            }
            mOutputStream.flush();
        }
        // CRLF ends the file data so the next boundary starts on its own line.
        mWriter.append(LINE_FEED);
        mWriter.flush();
    }

    /**
     * Ends the body, sends the request and reads the reply.
     *
     * @return the reply body
     * @throws IOException if the request fails or the server does not answer 2xx
     */
    public String finish() throws IOException {
        // The closing delimiter has two trailing dashes; closing the writer also closes the output
        // stream, so nothing more can be added.
        mWriter.append("--").append(mBoundary).append("--").append(LINE_FEED);
        mWriter.close();

        try {
            int status = mHttpConn.getResponseCode();
            // Only 200 to 299 pass; a 404, for example, throws here before any body is read.
            if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(mHttpConn.getInputStream(), mCharset))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a reply of several lines comes back joined
                    // into one string.
                    response.append(line);
                }
            }
            return response.toString();
        } finally {
            // Runs on success and on every failure, so the connection is released either way.
            mHttpConn.disconnect();
        }
    }

    private static String contentTypeOf(String fileName) {
        // The guess comes from the extension, for example image/jpeg for photo.jpg; unknown
        // extensions fall back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type != null ? type : "application/octet-stream";
    }
}

/*
 * Streams a multipart/form-data POST over HttpURLConnection. The constructor opens the connection
 * and its output stream, so each part is sent as it is added. Callers add fields and files and
 * call finish last. finish writes the closing boundary, reads the whole response body into a byte
 * array and disconnects.
 */
package app.net.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MultipartUploader {

    private final String tagName = "multipartentity";
    private final long startTime = System.currentTimeMillis();
    private final URL url;
    private final String boundary;
    public final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUploader(URL url) throws IOException {
        this.url = url;
        // The boundary is a run of dashes followed by the current time in milliseconds. Every part
        // and the closing marker reuse it.
        boundary = "---------------------------" + System.currentTimeMillis();
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(60_000);
        connection.setReadTimeout(60_000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // A chunk length of 0 selects the default chunk size, so the body is streamed without a
        // known Content-Length.
        connection.setChunkedStreamingMode(0);
        // INITIALIZE STREAM & WRITER
        this.outputStream = connection.getOutputStream();
        // With autoFlush, PrintWriter flushes on println but not on append, so the part methods
        // must flush the writer themselves before raw bytes go to outputStream.
        this.writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
    }

    // ADD FILE - need to define where the file is and what name it should have
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append("\r\n");
        // pass a parameter of form name and then file name
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(fileName).append("\"").append("\r\n").append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName)).append("\r\n").append("Content-Transfer-Encoding: binary").append("\r\n").append("\r\n");
        // Flushing the writer and then the stream puts the part headers on the wire ahead of the
        // file bytes, which are written directly to outputStream.
        writer.flush();
        outputStream.flush();
        try (FileInputStream fileInputStream = new FileInputStream(uploadFile)) {

            byte[] buffer = new byte[4096];
            long total = uploadFile.length(); // total file size
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        }

        // FILE SENT, NOW WE REQUIRE A NEW LINE
        writer.append("\r\n");
    }

    // ADD FORM FIELDS - normal text fields in the form
    public void addFormField(String name, String value) {
        // The text is appended but not flushed here. It reaches the stream at the next flush or at
        // finish.
        writer.append("--").append(boundary).append("\r\n").append("Content-Disposition: form-data; name=\"").append(name).append("\"").append("\r\n").append("Content-Type: text/plain; charset=").append("UTF-8").append("\r\n").append("\r\n").append(value).append("\r\n");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public byte[] finish() throws IOException {
        // CLOSE THE MULTIPART FORM
        writer.append("--").append(boundary).append("--").append("\r\n");
        writer.close();
        // getResponseCode completes the request. The status is not checked here, and
        // getInputStream throws IOException for error statuses.
        connection.getResponseCode();
        try (InputStream inputStream = connection.getInputStream()) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int bytesRead;
            byte[] buffer = new byte[4096];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return outputStream.toByteArray();
        } finally {
            // disconnect runs even when reading the response fails.
            connection.disconnect();
        }
    }
}

/*
 * Measures a network link and turns it into a Quality. run pings a host for a round-trip time,
 * then downloads from and uploads to the StatsUrl setting, each for at most ten seconds and about
 * one megabyte, one after another on the calling thread. The volatile cancel flag, set by cancel()
 * from another thread, is polled inside the transfer loops and turns their result into
 * Bandwidth.CANCELLED. I/O failures in the transfers are logged and reported as NO_BANDWIDTH
 * rather than thrown.
 */
package com.veltenix.appli.cybenex;

import android.util.Log;

import com.veltenix.appli.utils.SpeedTestTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Random;

public class Stats {
    private static final String TAG = Stats.class.getName();

    /**
     * Both sizes are decimal megabytes; the download size is sent to the server as the requested
     * byte count.
     */
    private static final long NB_BYTES_TO_UPLOAD = 1 * 1000 * 1000; // 1MB
    private static final long NB_BYTES_TO_DOWNLOAD = NB_BYTES_TO_UPLOAD; // 1MB
    private static final int DURATION_IN_SECONDS = 10; // 10 s.
    /**
     * Serves both as the buffer and chunk size in bytes and as the progress-log interval in
     * milliseconds.
     */
    private static final int UPDATE_THRESHOLD = 300; // ms
    private static final Random rand = new Random();
    private static final DecimalFormat mDecimalFormater = new DecimalFormat("##.##");
    /**
     * Volatile so a cancel() call from another thread is seen by the running loops; nothing resets
     * it, so an instance stays cancelled.
     */
    private volatile boolean cancel = false;

    public void cancel() {
        cancel = true;
    }


    public Quality run() {
        // Latency is truncated to whole milliseconds and only stored in each Bandwidth; it does
        // not affect the transfer timing.
        double latency = getLatency();

        Bandwidth download = download((long) latency);
        Bandwidth upload = upload((long) latency);

        Quality quality = new Quality(download,upload);
        Log.i(TAG,"Quality: " + quality.getLevel().toString() + " Latency: " + latency);
        return quality;
    }

    private Bandwidth download(long latency) {
        Log.i(TAG,"Start download");
        InputStream inputStream = null;
        try {
            byte[] buffer = new byte[UPDATE_THRESHOLD];
            URL url = new URL(SpeedTestTask.setting("StatsUrl") + "/speedtest/download?bytes=" + NB_BYTES_TO_DOWNLOAD);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setUseCaches(false);
            inputStream = urlConnection.getInputStream();
            // Timing starts after the connection and response stream are open, so connection setup
            // is left out of the rate.
            long startTime = System.currentTimeMillis();
            long timer = System.currentTimeMillis();
            long duration = 0;
            int totalReadBytes = 0; // Total number of bytes downloaded
            int dlBytes = 0;
            int read;
            // The loop ends after ten seconds, at end of stream, or on cancel; read is evaluated
            // before the cancel test, so one more chunk may be read after cancel() is called.
            while (((System.currentTimeMillis() - startTime) < (DURATION_IN_SECONDS * 1000))
                    && ((read = inputStream.read(buffer)) != -1) && !cancel) {
                totalReadBytes += read;
                dlBytes += read;
                // About every 300 ms this logs the rate of the bytes read since the last reset,
                // then starts a new interval.
                if (duration >= UPDATE_THRESHOLD) {
                    Bandwidth b = new Bandwidth(0, dlBytes, duration);
                    Log.i(TAG,"Downloaded "
                            + totalReadBytes + " bits of " + NB_BYTES_TO_DOWNLOAD + " ("
                            + mDecimalFormater.format(b.getKiloBytesPerSecond()) + " KB/s) "
                            + (int) (((totalReadBytes / (double) NB_BYTES_TO_DOWNLOAD) * 100.0d))+"%");
                    timer = System.currentTimeMillis();
                    dlBytes = 0; // reset
                }

                duration = System.currentTimeMillis() - timer;
            }
            if (cancel) {
                return Bandwidth.CANCELLED;
            } else {
                // The final rate uses all bytes over the whole loop, e.g. 1,000,000 bytes in 4,000
                // ms gives 8,000,000/4000*1000/1024 = 1953 kbit/s.
                duration = System.currentTimeMillis() - startTime;
                Bandwidth bandwidth = new Bandwidth(latency, totalReadBytes, duration);
                Log.i(TAG, "Downloaded " + totalReadBytes + " @ "
                        + bandwidth.getKiloBytesPerSecond() + " KB/s");
                return bandwidth;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return Bandwidth.NO_BANDWIDTH;
    }

    private Bandwidth upload(long latency) {
        try {
            Log.i(TAG,"Start upload.");
            File uploadFile = new File("speedtest");
            String boundary = Long.toHexString(System.currentTimeMillis());
            URL url = new URL(SpeedTestTask.setting("StatsUrl") + "/speedtest/upload");
            URLConnection conn = url.openConnection();
            ((HttpURLConnection) conn).setChunkedStreamingMode(UPDATE_THRESHOLD);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream output = conn.getOutputStream();
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);
            // Writes the multipart part header for a form field named file and flushes it before
            // random bytes go straight to output, because both writers share one stream.
            writer.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(uploadFile.getName()).append("\"")
                    .append("\r\n")
                    .append("Content-Type: ")
                    .append(URLConnection.guessContentTypeFromName(uploadFile.getName()))
                    .append("\r\n")
                    .append("Content-Transfer-Encoding: binary")
                    .append("\r\n")
                    .append("\r\n")
                    .flush();
            // Only the body data is timed, not the header, trailer or server response.
            long startTime = System.currentTimeMillis();
            long uploadSize = sendData(output, DURATION_IN_SECONDS);
            if (uploadSize == -1) {
                return Bandwidth.CANCELLED;
            }
            long duration = System.currentTimeMillis() - startTime;
            output.flush();

            // Closes the part and then the whole multipart body before the response is requested.
            writer.append("\r\n").flush();
            writer.append("--").append(boundary).append("--").append("\r\n").flush();

            Log.i(TAG, String.valueOf(((HttpURLConnection) conn).getResponseCode()));
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            Log.i(TAG,response.toString());

            Bandwidth bandwidth = new Bandwidth(latency, uploadSize, duration);
            Log.i(TAG,"Uploaded " + uploadSize + " @ "
                    + bandwidth.getKiloBytesPerSecond() + " KB/s");
            return bandwidth;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return Bandwidth.NO_BANDWIDTH;
        } catch (IOException e) {
            e.printStackTrace();
            return Bandwidth.NO_BANDWIDTH;
        }
    }

    /**
     * Writes 300 random bytes per chunk until time seconds pass, NB_BYTES_TO_UPLOAD is reached, or
     * cancel is set, and returns the byte count or -1 on cancel. The size is checked before each
     * write, so 3,333 chunks make 999,900 bytes and a 3,334th is sent, for 1,000,200.
     */
    private long sendData(OutputStream outputStream, long time) throws IOException {
        long startTime = System.currentTimeMillis();
        long ulBytes = 0;
        long timer = 0;
        long duration = 0;
        int subBytes = 0;
        while ((System.currentTimeMillis() - startTime) < (time * 1000)
                && ulBytes < NB_BYTES_TO_UPLOAD
                && !cancel) {
            byte[] bytesArrayToBeWritten = new byte[UPDATE_THRESHOLD];
            rand.nextBytes(bytesArrayToBeWritten);
            ulBytes += bytesArrayToBeWritten.length;
            outputStream.write(bytesArrayToBeWritten);
            outputStream.flush();
            subBytes += bytesArrayToBeWritten.length;
            if (duration >= UPDATE_THRESHOLD) {
                Bandwidth b = new Bandwidth(0, subBytes, duration);
                Log.i(TAG,"Uploaded "
                        + ulBytes + " bits  ("
                        + mDecimalFormater.format(b.getKiloBytesPerSecond()) + " KB/s) ");
                timer = System.currentTimeMillis();
                subBytes = 0; // reset
            }
            duration = System.currentTimeMillis() - timer;
        }

        if (cancel) {
            return -1;
        } else {
            return ulBytes;
        }
    }


    /**
     * Runs ping once through a shell and parses the number between "time=" and " ms", e.g.
     * "time=23.4 ms" gives 23.4. Any exception, such as a failed exec or unparsable text, is
     * logged and 0.0 is returned.
     */
    private Double getLatency(){

        Double avgRtt = 0.0D;
        try {
            Process process = Runtime.getRuntime().exec("sh");

            InputStream is = process.getInputStream();

            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("ping -c 1 www.google.com\n");
            os.writeBytes("exit\n");
            os.flush();
            // Closing stdin after exit lets the shell end, so the read loop below reaches end of
            // stream.
            os.close();

            int bytesRead;
            byte[] buffer = new byte[4096];
            String cmdResult = "";

            while ((bytesRead = is.read(buffer)) > 0) {
                cmdResult += new String(buffer, 0, bytesRead);
            }

            // extract the round-trip time from the "time=xxx ms" part of the ping output
            String stats = cmdResult.substring(cmdResult.indexOf("time=") + 5);
            avgRtt = Double.parseDouble(stats.substring(0, stats.indexOf(" ms")));


        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
        return avgRtt ;
    }
}

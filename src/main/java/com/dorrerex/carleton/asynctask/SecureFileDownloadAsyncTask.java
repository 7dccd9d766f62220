package com.dorrerex.carleton.asynctask;

import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import kotlin.text.Charsets;

/**
 * Downloads files using the cookies stored for the URL
 */
public class SecureFileDownloadAsyncTask extends AsyncTask<String, Integer, File> {
    /**
     * Buffer size for each read; progress is published at most once per read, so once per 4096
     * bytes or fewer.
     */
    private static final int sByteAmount = 4096;

    /**
     * All events raised by this class
     */
    public interface SecureFileDownloadAsyncTaskCallback {
        void fileDownloadAsyncTaskDownloadProgress(int progress);

        void fileDownloadAsyncTaskFinished(File file);

        void fileDownloadAsyncTaskSaveFailed();
    }

    /**
     * Instance variables
     */
    private SecureFileDownloadAsyncTaskCallback mCallback;
    private File mOutputFile;

    /**
     * Constructor that initializes the SecureFileDownloadAsyncTaskCallback
     *
     * @param callback called when the file is downloaded or updated
     */
    public SecureFileDownloadAsyncTask(SecureFileDownloadAsyncTaskCallback callback) {
        mCallback = callback;
    }

    // Initializes download
    @Override
    protected File doInBackground(String... url) {
        // Exit if no URL was given
        if (url.length <= 0) {
            return null;
        }

        // Only the first URL is used and any further arguments are ignored.
        String urlText = url[0];

        // Get cookie
        String cookieString = CookieManager.getInstance().getCookie(urlText);

        // Variables
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = null;

        try {
            // Create a connection with the host
            URL urlAddress = new URL(urlText);
            connection = (HttpURLConnection) urlAddress.openConnection();

            // Add the cookie to make the request
            connection.addRequestProperty("Cookie", cookieString);
            connection.connect();

            // Any status other than 200 returns null, which onPostExecute reports as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // This will be useful to display download percentage, might be -1
            // if server doesn't return content length
            int fileLength = connection.getContentLength();

            // Open an input stream to the connection
            inputStream = connection.getInputStream();

            // Open an output stream to save into the output file
            File outputFile = getFile(urlText);
            File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The check uses canonical paths because the decoded name can contain separators. For
            // example "..%2F..%2Fx" decodes to "../../x", which resolves outside Downloads. Such
            // names throw FileNotFoundException, which onPostExecute reports as a save failure.
            if (!isInDirectory(downloadsFolder, outputFile)) {
                throw new FileNotFoundException(outputFile.getPath());
            }
            // Set only after the directory check, so onCancelled deletes only files inside
            // Downloads.
            mOutputFile = outputFile;
            outputStream = new FileOutputStream(mOutputFile);

            // Initialize counter
            long total = 0;
            int count;

            // Read until the end of the stream
            byte data[] = new byte[sByteAmount];

            count = inputStream.read(data);
            while (count != -1) {
                // Allow cancelling
                if (isCancelled()) {
                    // mOutputFile is already set here, so onCancelled removes the partly written
                    // file.
                    return null;
                }
                total += count;
                if (fileLength > 0) // only if total length is known
                {
                    // total is a long so that total * 100 cannot overflow an int. For example,
                    // 2048 of 8192 bytes gives 25. A length of -1 (unknown) or 0 publishes no
                    // progress.
                    int percentFinished = (int) (total * 100 / fileLength);
                    publishProgress(percentFinished);
                }

                outputStream.write(data, 0, count);

                count = inputStream.read(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A download that broke off is not a finished file: the part written is removed.
            if (mOutputFile != null) {
                mOutputFile.delete();
                mOutputFile = null;
            }
        } finally {
            // Close the streams to avoid memory leaks and disconnect from host
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return mOutputFile;
    }

    /**
     * Makes the output file in the downloads directory
     *
     * @param url the complete URL
     * @return the new output file
     * @throws UnsupportedEncodingException
     */
    private File getFile(String url) throws UnsupportedEncodingException {
        String filename = getFilename(url);

        // Get the path to the default downloads folder
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // Add the filename to the downloads folder path
        return new File(downloadsFolder, filename);
    }

    /**
     * The trailing separator stops a sibling such as "Downloads2" from matching "Downloads". The
     * directory itself also fails the check.
     */
    private static boolean isInDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Removes unwanted characters in the filename
     * All special URL characters will be decoded into a readable file name
     *
     * @param urlText the complete URL
     * @return the filename
     */
    public static String getFilename(String urlText) {
        String[] split = urlText.split("/");

        // Last part should be the answer
        if (split.length > 0) {
            // Get last part of URL
            String fileName = split[split.length - 1];

            try {
                fileName = URLDecoder.decode(fileName, Charsets.UTF_8.toString());

            } catch (UnsupportedEncodingException e) {
                // If this encoding doesn't exist, just don't decode it
                e.printStackTrace();
            }
            return fileName;
        }
        return null;
    }

    // This is called if the task is cancelled
    @Override
    protected void onCancelled() {
        // Delete the file if the user cancelled it while downloading
        if (mOutputFile != null) {
            mOutputFile.delete();
        }
    }

    // This is called during the background downloading to keep the user updated with progress
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    // This is called when the task has completed making the download request
    @Override
    protected void onPostExecute(File file) {
        // Send the result back to the UI: no file means the download or its saving failed
        if (file == null) {
            mCallback.fileDownloadAsyncTaskSaveFailed();
        } else {
            mCallback.fileDownloadAsyncTaskFinished(file);
        }
    }
}

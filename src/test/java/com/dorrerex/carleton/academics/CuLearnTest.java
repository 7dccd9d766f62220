/*
 * Checks the course web view: ordinary links load in place, document links are downloaded into
 * Downloads behind a progress dialog and handed to a viewer through a content URI, and failed
 * downloads leave no file and start no viewer. Each test opens the activity on the same course
 * page, and the @Before setup makes public folders resolve inside external storage so saved files
 * can be read back. Downloads come from the server Host provides, or from a one-off host that
 * sends a cut-off response.
 */
package com.dorrerex.carleton.academics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrerex.carleton.AppTest;
import com.dorrerex.carleton.Host;
import com.dorrerex.carleton.R;
import com.dorrerex.carleton.activity.CuLearnsActivity;
import com.dorrerex.carleton.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

public class CuLearnTest extends AppTest {

    /** Public folders lie in the external storage, as on a phone */
    @Before
    public void storage() {
        // Points public folders at the external storage root so DIRECTORY_DOWNLOADS resolves to a
        // folder the test can read back.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private static CuLearnsActivity start() {
        // The page to open comes in the url extra, and the web view loads it first.
        Intent intent = new Intent(Host.context(), CuLearnsActivity.class).putExtra("com.dorrerex.carleton.url", "https://learn.university.example/moodle/my/");
        return Robolectric.buildActivity(CuLearnsActivity.class, intent).setup().get();
    }

    @Test
    public void documentLinksDownloadAndOpenInAViewer() throws Exception {
        CuLearnsActivity activity = start();
        WebView webView = activity.findViewById(R.id.simple_webview);
        assertEquals("https://learn.university.example/moodle/my/", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false means the web view loads the link itself; true, below, means the activity took the
        // link over.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://learn.university.example/course/view.php?id=3"));

        String url = Host.server().address() + "/files/course-outline.pdf";
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        // ProgressDialog extends AlertDialog, so it is the latest alert dialog; it must show at
        // once and close when the download ends.
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        assertTrue(Host.waitFor(() -> !progress.isShowing()));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "course-outline.pdf");
        // The saved file's length must equal the served file's, so a truncated copy fails here.
        assertEquals(Files.size(Host.DATA.resolve("files/course-outline.pdf")), saved.length());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a content URI from the file provider, the PDF MIME type and a read
        // grant, without which it could not open the file.
        assertEquals("content://com.pi.fileprovider/downloads/course-outline.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // no app opens a .docx here
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the screen falls back to a toast naming the finished file.
        assertTrue(client.shouldOverrideUrlLoading(webView, Host.server().address() + "/files/assignment-1.docx"));
        assertTrue(Host.waitFor(() -> activity.getString(R.string.download_finished, "assignment-1.docx").equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The link is followed, and the download ends in the failure dialog */
    private static void assertFails(CuLearnsActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.simple_webview);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        // The progress dialog is itself an AlertDialog, so any latest dialog would match it; the
        // instanceof check waits for the dialog shown after it.
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_progress_failed_title), shadowOf(failed).getTitle().toString());
        failed.dismiss();
    }

    @Test
    public void failedDownloadsAreNotSaved() throws Exception {
        CuLearnsActivity activity = start();
        // The name parameter climbs three folders up in URL-encoded form; the download must fail,
        // and nothing may appear two levels above Downloads.
        assertFails(activity, Host.server().address() + "/files/course-outline.pdf?name=..%2F..%2F..%2Foutside.pdf");
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().getParentFile(), "outside.pdf").exists());

        // a host that refuses the connection
        ServerSocket closed = new ServerSocket(0);
        // Port 0 takes a free port; closing the socket leaves nothing listening there, so the
        // connection is refused.
        closed.close();
        assertFails(activity, "http://127.0.0.1:" + closed.getLocalPort() + "/files/notes.pdf");

        // the connection drops halfway through the file
        byte[] half = ("HTTP/1.1 200 OK\r\nContent-Type: application/pdf\r\nTransfer-Encoding: chunked\r\n\r\n100\r\n"
                + "%".repeat(256) + "\r\n1000\r\n%%%").getBytes(StandardCharsets.US_ASCII);
        // The response declares a chunk of hex 100, 256 bytes, and sends it whole, then declares
        // hex 1000, 4096 bytes, and sends only three before the stream ends, so the body stops
        // mid-file.
        assertFails(activity, Host.host(new CountDownLatch(0), half) + "/files/broken.pdf");
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "broken.pdf").exists());
        // Null means no viewer was started for any of the three failures.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theSitesLoginHomeOpensLogin() {
        CuLearnsActivity activity = start();
        WebView webView = activity.findViewById(R.id.simple_webview);
        // Only the finished-page callback is driven, with the site's login home address; the
        // activity must answer by starting LoginActivity.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.campus.example/lms/");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

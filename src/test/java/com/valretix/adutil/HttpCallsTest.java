/*
 * Drives two of the SDK's own network paths against the stub server. HttpHelper.rangeDownload
 * fetches a clip that the server cuts off once and then serves whole, and AdReporter sends an
 * event that has no type set. The download helper turns the listener's asynchronous callbacks into
 * one returned word. isOpen scans /proc/self/fd, so each download can be checked for a file handle
 * left open.
 */
package com.valretix.adutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.DownloadListener;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.testing.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubAdServer;

/** The SDK's own HTTP calls: a material download and an event report. */
@RunWith(RobolectricTestRunner.class)
public class HttpCallsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubAdServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.server();
        TestSdk.init(TestSdk.activity());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadCutOffIsFetchedAgainWholeAndNoFileStaysOpen() throws Exception {
        byte[] clip = new byte[64 * 1024];
        Arrays.fill(clip, (byte) 7);
        // The server holds 64 KiB of the byte 7 and is told to cut this path. The first fetch
        // therefore fails, and the second must deliver all 65536 bytes intact.
        server.answer("m/clip.mp4", clip).cut("m/clip.mp4");
        // toRealPath resolves any symbolic link in the temporary folder's path, so the name
        // matches the link targets that isOpen reads from /proc/self/fd.
        Path file = folder.getRoot().toPath().toRealPath().resolve("clip.mp4");

        assertEquals("failed", download(file));
        assertFalse(isOpen(file));
        assertEquals("completed", download(file));
        assertFalse(isOpen(file));
        assertArrayEquals(clip, Files.readAllBytes(file));
    }

    private String download(Path file) {
        // A CopyOnWriteArrayList lets the download's callback thread add while the test thread
        // polls the list.
        final List<String> heard = new CopyOnWriteArrayList<>();
        HttpHelper.getInstance().rangeDownload(server.url() + "m/clip.mp4", file.toString(),
                new DownloadListener() {
                    @Override
                    public void onDownloadStarted() {
                    }

                    @Override
                    public void onDownloadProcess(double percent, long totalSize) {
                    }

                    @Override
                    public void onDownloadCompleted() {
                        heard.add("completed");
                    }

                    @Override
                    public void onDownloadFailed(String msg) {
                        heard.add("failed");
                    }
                });
        TestSdk.await("the download's end", () -> !heard.isEmpty());
        // Only the first callback counts, so a later one cannot change the result.
        return heard.get(0);
    }

    /** Whether this process still holds {@code file} open, deleted or not. */
    private static boolean isOpen(Path file) throws IOException {
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // startsWith rather than equals also matches a target that Linux shows with "
                    // (deleted)" appended once the file has been removed.
                    if (Files.readSymbolicLink(fd).toString().startsWith(file.toString())) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                    // not a link to a file any more
                }
            }
        }
        return false;
    }

    @Test
    public void eventWithoutTypeIsReportedAsMinusOne() {
        // Only the block id is set, so the awaited report must carry -1 where the event type would
        // go.
        AdReporter.getInstance().reportSplash(new AdReporter.ReportEvent().setBlockId("b1"));

        TestSdk.await("the report", () -> TestSdk.events(server, 4).contains("-1"));
    }
}

/*
 * Checks the app's standalone helpers against the test context and a real temporary folder. The
 * 3DES codec must round-trip text, and zip extraction must unpack beside the archive. The test
 * also covers copying an asset, listing and deleting download-folder files, and the preference
 * store's typed put, get, remove and clear. The tests share only the inherited prefs and context
 * and the TemporaryFolder rule, which JUnit gives each test as a new directory and deletes
 * afterwards.
 */
package com.example.bbxerge;

import com.example.bbxerge.common.BBXUtils;
import com.example.bbxerge.common.RDContext;
import com.example.bbxerge.utils.AndroidDes3Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J16: the 3DES, zip, asset, file and preference helpers. */
public class HelpersTest extends AppTestBase {

    /**
     * Each test gets its own empty directory, so the zip written here never meets files from
     * another test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void des3DecodeGivesBackTheEncodedText() throws Exception {
        // Mixes Chinese characters, ASCII letters, spaces and digits, so the round trip is checked
        // on non-ASCII text as well as ASCII.
        String text = "宝宝儿歌 listend 42";
        String secret = AndroidDes3Util.encode(text);
        // The encoded form is trimmed before the comparison, so trailing whitespace or a line
        // break in the encoder's output is not counted as a difference.
        assertNotEquals(text, secret.trim());
        assertEquals(text, AndroidDes3Util.decode(secret));
    }

    @Test
    public void extractFolderUnpacksBesideTheZipAndSkipsEntriesThatClimbOut() throws Exception {
        File folder = temp.newFolder("videos");
        File zip = new File(folder, "v.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The third name starts with ../, so a naive extraction would write escaped.txt into
            // the temp root, one level above the videos folder; the assertion below checks that it
            // is not there.
            for (String name : new String[]{"v.mp4", "thumbs/v.png", "../escaped.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry's content is its own name, which lets the check on v.mp4 prove the
                // bytes landed in the matching file.
                out.write(name.getBytes("UTF-8"));
            }
        }
        // The files are expected in the zip's own folder, and the subfolder thumbs must be created
        // for the nested entry.
        assertTrue(RDContext.extractFolder(zip.getPath()));
        assertEquals("v.mp4", new String(Files.readAllBytes(new File(folder, "v.mp4").toPath()), "UTF-8"));
        assertTrue(new File(folder, "thumbs/v.png").isFile());
        assertFalse(new File(temp.getRoot(), "escaped.txt").exists());
        // A plain file (v.mp4 now holds the text v.mp4) must give false rather than throw.
        assertFalse(RDContext.extractFolder(new File(folder, "v.mp4").getPath())); // not a zip
    }

    @Test
    public void downloadFolderFilesAreCopiedListedAndRemoved() throws Exception {
        // All files in this test are made and checked through getDownloadFilePath, so they share
        // one download folder.
        String copy = BBXUtils.getDownloadFilePath(context, "title.png");
        RDContext.copyAssets(context, "title.png", copy);
        try (InputStream asset = context.getAssets().open("title.png")) {
            // available() is taken as the whole asset size; asserting read's count proves one read
            // filled the buffer before the bytes are compared with the copy.
            byte[] bundled = new byte[asset.available()];
            assertEquals(bundled.length, asset.read(bundled));
            assertArrayEquals(bundled, Files.readAllBytes(new File(copy).toPath()));
        }
        // Two videos and one image, so the list call must report only the .mp4 names.
        for (String name : new String[]{"a.mp4", "a.png", "b.mp4"}) {
            assertTrue(new File(BBXUtils.getDownloadFilePath(context, name)).createNewFile());
        }
        List<String> videos = BBXUtils.getDownloadVideolist(context);
        // Sorted first so the comparison does not depend on the order in which the helper returns
        // names.
        Collections.sort(videos);
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), videos);

        // Deleting by the bare name a must remove both a.mp4 and a.png, as the next two assertions
        // check.
        BBXUtils.deleteVideoFile(context, "a");
        assertFalse(new File(BBXUtils.getDownloadFilePath(context, "a.mp4")).exists());
        assertFalse(new File(BBXUtils.getDownloadFilePath(context, "a.png")).exists());
        // removeSdDirFile takes the full file name; once no .mp4 is left, the list must be empty
        // rather than null.
        RDContext.removeSdDirFile(context, "b.mp4");
        assertEquals(Collections.emptyList(), BBXUtils.getDownloadVideolist(context));
    }

    @Test
    public void preferencesArePutReadRemovedAndCleared() {
        // One key per stored type: String, int, boolean, float, long, and a StringBuilder that
        // reads back as a String.
        prefs.put("name", "bbx");
        prefs.put("count", 3);
        prefs.put("on", false);
        prefs.put("rate", 1.5f);
        prefs.put("time", 7L);
        prefs.put("list", new StringBuilder("a,b,"));
        assertEquals("bbx", prefs.getSharedPreference("name", ""));
        // Each read passes a default of the stored value's type, and assertEquals compares boxed
        // values, so 3 must come back as an Integer and 7L as a Long.
        assertEquals(3, prefs.getSharedPreference("count", 0));
        assertEquals(false, prefs.getSharedPreference("on", true));
        assertEquals(1.5f, prefs.getSharedPreference("rate", 0f));
        assertEquals(7L, prefs.getSharedPreference("time", 0L));
        assertEquals("a,b,", prefs.getSharedPreference("list", ""));

        prefs.remove("name");
        // The default differs from the removed value, so reading it back proves the key is gone.
        assertEquals("none", prefs.getSharedPreference("name", "none"));
        assertTrue(prefs.contain("count"));
        // After clear, no key is left: count is no longer contained and reads as its default 0.
        prefs.clear();
        assertFalse(prefs.contain("count"));
        assertEquals(0, prefs.getSharedPreference("count", 0));
    }
}

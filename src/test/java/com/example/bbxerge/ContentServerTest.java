/*
 * Exercises downloading, the word list and config update, and the JSON fetch against a
 * ContentServer that serves the files of a temporary folder, each stored under a host directory
 * and then its path. Tests place files with serve or serveZip and start the app through
 * AppTestBase. They then tap rows' download buttons and wait on the button labels, the dialogs and
 * the files in the download folder. One test runs its own chunked HTTP server, and
 * holdBackgroundQueue blocks the background queue to keep downloads waiting.
 */
package com.example.bbxerge;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.example.bbxerge.activity.MainActivity;
import com.example.bbxerge.common.HttpUtils;
import com.example.bbxerge.common.RDDownloadFile;
import com.example.bbxerge.common.RDDownloadFileListener;
import com.example.bbxerge.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2 download guard, J9 download, J12 word list and config update, and J16's JSON GET, through the
 * content server stand-in.
 */
public class ContentServerTest extends AppTestBase {

    /**
     * A new empty folder for each test, so files served by one test are gone in the next.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private ContentServer server;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void startServer() throws Exception {
        // Started before every test and stopped after it, on the folder that serve writes into.
        server = ContentServer.start(served.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private File serve(String hostAndPath, byte[] content) throws Exception {
        File file = new File(served.getRoot(), hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** A video's zip as the server keeps it: <name>.mp4 of size bytes and <name>.png. */
    private void serveZip(String name, int size) throws Exception {
        // Created empty through serve so that its folders exist, then overwritten by the zip
        // stream below.
        File zip = serve("appfile.example/p/" + name + ".zip", new byte[0]);
        byte[] video = new byte[size];
        // Seed 1 makes the video bytes the same on every run.
        new Random(1).nextBytes(video);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(name + ".mp4"));
            out.write(video);
            out.putNextEntry(new ZipEntry(name + ".png"));
            // The zip is complete once the try block closes the stream.
            out.write(new byte[]{1, 2, 3});
        }
    }

    private void startOnline() {
        main = startMain();
        // The first page of the first tab's pager, tab 0 being the online fragment.
        list = list(page(tabView(main, 0), 0));
    }

    private void download(String title) {
        // tap moves the clock on by a second, so repeated downloads of the same row pass the click
        // guard.
        tap(row(list, title).findViewById(R.id.tableview_cell_btn));
    }

    private void waitForLabel(String title, String label) throws InterruptedException {
        waitFor(() -> buttonLabel(row(list, title)).equals(label));
    }

    @Test
    public void downloadUnzipsTheVideoAndTheOfflineTabPlaysIt() throws Exception {
        useWifi();
        serveZip("liangzhilaohu", 300000);
        startOnline();
        // Collects every text the row's button label takes, so short-lived labels such as the
        // percentages are still seen after the final label replaces them.
        final List<String> shown = new ArrayList<>();
        ((TextView) row(list, "两只老虎").findViewById(R.id.tableview_cell_btn_label)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        download("两只老虎");
        // The first label recorded after the tap is the waiting one.
        assertEquals("等待中", shown.get(0));
        waitForLabel("两只老虎", "已下载");
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("\\d+%")));
        // A finished row hides its download button.
        assertEquals(View.GONE, row(list, "两只老虎").findViewById(R.id.tableview_cell_btn).getVisibility());
        // The unzipped video has exactly the size serveZip wrote, the png is there and the zip is
        // gone.
        assertEquals(300000, local("liangzhilaohu.mp4").length());
        assertTrue(local("liangzhilaohu.png").exists());
        assertFalse(local("liangzhilaohu.zip").exists());
        assertTrue(Utils.getLocalList(context, prefs).contains("liangzhilaohu"));

        tap(main.findViewById(R.id.tab_offline));
        final RecyclerView offline = list(page(tabView(main, 1), 0));
        // The offline list must hold exactly these two titles in this order.
        waitFor(() -> titles(offline).equals(Arrays.asList("两只老虎", "小星星")));
        tap(row(offline, "两只老虎"));
        Intent player = shadowOf(main).getNextStartedActivity();
        // The player is started for local files, with the offline list's names as the playlist in
        // list order.
        assertTrue(player.getBooleanExtra("local", false));
        assertEquals(Arrays.asList("liangzhilaohu", "xiaoxingxing"), player.getStringArrayListExtra("playlist"));
    }

    @Test
    public void queuedDownloadsRunOneAfterTheOther() throws Exception {
        useWifi();
        serveZip("liangzhilaohu", 1000);
        serveZip("shuyazi", 1000);
        startOnline();
        download("两只老虎");
        download("数鸭子");
        // While the first download runs, the second shows the waiting label; both then finish in
        // turn.
        assertEquals("等待中", buttonLabel(row(list, "数鸭子")));
        waitForLabel("两只老虎", "已下载");
        waitForLabel("数鸭子", "已下载");
        assertTrue(local("shuyazi.mp4").exists());
    }

    /** Holds the app's background queue, which downloads share, until released. */
    private void holdBackgroundQueue(final CountDownLatch release) {
        // execute runs on AsyncTask's serial executor, so while this task waits on the latch,
        // every later task executed the same way waits behind it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
    }

    @Test
    public void cancelStopsTheQueuedDownloadAndLeavingTheTabCancelsAll() throws Exception {
        useWifi();
        serveZip("liangzhilaohu", 1000);
        serveZip("shuyazi", 1000);
        startOnline();
        CountDownLatch release = new CountDownLatch(1);
        holdBackgroundQueue(release);
        // The finally block releases the queue even when an assertion fails, so the held task does
        // not block the rest of the run.
        try {
            download("两只老虎");
            // A second tap on a queued row asks whether to cancel it, and cancelling restores the
            // empty label.
            download("两只老虎");
            assertEquals("取消下载此动画？", dialogMessage());
            answer("取消下载");
            assertEquals("", buttonLabel(row(list, "两只老虎")));

            // J2: the online tab stays while a download is queued
            download("两只老虎");
            download("数鸭子");
            tap(main.findViewById(R.id.tab_offline));
            // Leaving the online tab with queued downloads asks first, and the online tab stays
            // shown.
            assertEquals("有动画正在下载，离开当前页面将取消下载，是否继续？", dialogMessage());
            assertTrue(tabView(main, 0).isShown());
            answer("取消下载");
            assertEquals("", buttonLabel(row(list, "两只老虎")));
            assertEquals("", buttonLabel(row(list, "数鸭子")));
            // With nothing queued any more, the switch goes through.
            tap(main.findViewById(R.id.tab_offline));
            assertTrue(tabView(main, 1).isShown());
        } finally {
            release.countDown();
        }
        serveZip("xiaoyazi", 1000); // a later download runs, the cancelled ones do not
        tap(main.findViewById(R.id.tab_online));
        download("小鸭子");
        waitForLabel("小鸭子", "已下载");
        // Neither cancelled download wrote its video, even though the queue ran once released.
        assertFalse(local("liangzhilaohu.mp4").exists());
        assertFalse(local("shuyazi.mp4").exists());
    }

    @Test
    public void aDownloadOfUnknownLengthFinishesWithoutNegativeProgress() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 in sendResponseHeaders makes this server send the body chunked, so the
            // client sees no length.
            exchange.sendResponseHeaders(200, 0); // no Content-Length: the body comes in chunks
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[3000]);
            }
        });
        chunked.start();
        try {
            final List<String> calls = new ArrayList<>();
            RDDownloadFile download = new RDDownloadFile(context, "http://127.0.0.1:" + chunked.getAddress().getPort()
                    + "/a.mp4", local("a.mp4").getPath(), "a");
            // A dynamic proxy implements the listener and records every call as its method name
            // followed by its arguments, for example onDownloadFinished[a].
            download.setListener((RDDownloadFileListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{RDDownloadFileListener.class}, (proxy, method, args) -> {
                        calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                        return null;
                    }));
            download.execute();
            waitFor(() -> calls.contains("onDownloadFinished[a]"));
            assertEquals(3000, local("a.mp4").length());
            // No onDownloadProgress call may begin with a negative first argument.
            assertTrue(calls.toString(), calls.stream().noneMatch(call -> call.startsWith("onDownloadProgress[-")));
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void aFailedDownloadIsRetriedOrSkipped() throws Exception {
        useWifi();
        serveZip("xiaoyazi", 1000);
        startOnline();
        // Nothing is served under this name, so the download fails while the second one waits
        // behind it.
        download("两只老虎"); // not on the server
        download("小鸭子");
        waitFor(() -> dialogMessage().equals("下载失败，是否重新下载此动画？"));
        // Served only now, so the retry finds the file.
        serveZip("liangzhilaohu", 1000);
        answer("重新下载此动画");
        waitForLabel("两只老虎", "已下载");
        // The queued download goes on after the retried one.
        waitForLabel("小鸭子", "已下载");

        download("数鸭子"); // not on the server
        waitFor(() -> dialogMessage().equals("下载失败，是否重新下载此动画？"));
        // Skipping leaves the row as it was before the tap.
        answer("跳过此动画");
        assertEquals("", buttonLabel(row(list, "数鸭子")));
        // Both successful downloads are recorded in the local list.
        assertTrue(Utils.getLocalList(context, prefs).containsAll(Arrays.asList("liangzhilaohu", "xiaoyazi")));
    }

    @Test
    public void downloadAsksFirstOnMobileDataAndWarnsWithoutNetwork() throws Exception {
        serveZip("liangzhilaohu", 1000);
        startOnline(); // Robolectric's device is on mobile data
        download("两只老虎");
        // On mobile data a download asks first, and cancelling leaves the row untouched.
        assertEquals("下载动画会消耗手机套餐流量，建议在WIFI下使用", dialogMessage());
        answer("取消");
        assertEquals("", buttonLabel(row(list, "两只老虎")));
        download("两只老虎");
        answer("继续下载");
        waitForLabel("两只老虎", "已下载");

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at all, the network warning shows instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        download("数鸭子");
        assertEquals("当前网络不稳定，请检测网络后再尝试下载", dialogMessage());
        answer("好的");
        assertEquals("", buttonLabel(row(list, "数鸭子")));
    }

    /**
     * Three $class lines, three $chtags lines, three video lines and the closing listend line; the
     * rejected variants lack listend or use CRLF line ends.
     */
    private static final String NEW_LIST = "$class erge 童谣\n$class gushi 绘本\n$class kexue 科学\n"
            + "$chtags tongyao 童谣精选\n$chtags huiben 绘本故事\n$chtags tiankong 天空\n"
            + "xiaoxingxing tongyao 小星星\ndayu_gushi huiben 大鱼\nyun_kexue tiankong 云朵\nlistend\n";

    /** Starts the app, lets it fetch the served word list and config, and starts it again. */
    private View restartAfterUpdate(String list, String config) throws Exception {
        // Encoded in UTF-8 so that the byte counts compared below match the written files.
        final byte[] words = list.getBytes("UTF-8");
        final byte[] configBytes = config.getBytes("UTF-8");
        serve("appweb.kidsvideo.example/bbxerge/words.list", words);
        serve("onlineconfig.kidsvideo.example/bbxerge.config", configBytes);
        startMain();
        // Waits until both downloaded files have the full served length.
        waitFor(() -> local("words.list").length() == words.length
                && local("bbxerge.config").length() == configBytes.length);
        // Without clearing, the second start would reuse the instances built from the earlier
        // files.
        clearSingletons();
        return tabView(startMain(), 0);
    }

    @Test
    public void theNextStartUsesTheDownloadedWordListAndConfig() throws Exception {
        View online = restartAfterUpdate(NEW_LIST, "B@{\"baiduid\":\"app1\",\"baiduid@1\":\"app2\"}@E");
        // The tab titles are the three $class titles of the new list.
        assertEquals(Arrays.asList("童谣", "绘本", "科学"), texts(online.findViewById(R.id.indicator_title)));
        assertEquals(Arrays.asList("小星星"), titles(list(page(online, 0))));
        // The config read at the second start gives app2 as the ID.
        assertEquals("app2", Utils.getBaiduID(context));
    }

    @Test
    public void aRejectedWordListFallsBackToTheBundledOne() throws Exception {
        for (String rejected : new String[]{NEW_LIST.replace("listend\n", ""), NEW_LIST.replace("\n", "\r\n")}) {
            View online = restartAfterUpdate(rejected, "B@{}@E");
            // Either rejection leaves the bundled titles and an empty ID.
            assertEquals(Arrays.asList("儿歌", "故事", "英语"), texts(online.findViewById(R.id.indicator_title)));
            assertEquals("", Utils.getBaiduID(context));
            // Cleared again so that the next variant starts without this one's instances.
            clearSingletons();
        }
    }

    @Test
    public void jsonContentIsTheServedObjectOrNull() throws Exception {
        serve("appweb.kidsvideo.example/api/info.json", "{\"title\":\"春风吹\",\"count\":2}".getBytes("UTF-8"));
        serve("appweb.kidsvideo.example/api/page.html", "<html></html>".getBytes("UTF-8"));
        // The query string does not keep the served file from being found.
        JSONObject info = HttpUtils.getJsonContent("https://appweb.kidsvideo.example/api/info.json?v=1");
        assertEquals("春风吹", info.getString("title"));
        assertEquals(2, info.getInt("count"));
        // A missing file, an HTML body and an empty URL all give null.
        assertNull(HttpUtils.getJsonContent("https://appweb.kidsvideo.example/api/missing.json"));
        assertNull(HttpUtils.getJsonContent("https://appweb.kidsvideo.example/api/page.html"));
        assertNull(HttpUtils.getJsonContent(""));
    }
}

/*
 * Singleton that loads the words.list lines, preferring a complete downloaded copy over the
 * bundled raw resource. It parses them into classes, subclass tags, video titles and VIP videos.
 * The constructor fixes the order: readFile fills word_lines, getData builds every map from them,
 * and updateFile starts background downloads of a fresh words.list and of the config file
 * GetOnlineConfig reads. New downloads therefore only affect a later construction. The getters
 * return the internal collections themselves, so changes made by one caller show up for every
 * other caller.
 */
package com.example.bbxerge.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.example.bbxerge.R;
import com.example.bbxerge.common.BBXUtils;
import com.example.bbxerge.utils.MapSorted;
import com.example.bbxerge.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 解析words.list文件，从words.list拿到各种列表
 *
 */
public class ReadWordslist {

    /**
     * Raw lines of the chosen list, including any trailing listend line.
     */
    private List<String> word_lines;
    /**
     * Class ids in the order their $class lines appear.
     */
    private List<String> classArr;
    private Map<String, String> classNameDic;
    /**
     * Maps a class id to its subclass tags, ordered by MapSorted.listSeq from the positions of
     * their $chtags lines.
     */
    private Map<String, List<String>> classDic;
    private Map<String, String> subclassNameDic;
    /**
     * Maps a subclass tag to the names of the videos carrying it, in file order.
     */
    private Map<String, List<String>> subclassDic;
    private Map<String, String> videoNameDic;
    /**
     * Names of videos whose line has exactly four words, the last being vip.
     */
    private List<String> vipArr;

    // 获取classArr数据
    public List<String> getClassArr() {
        return classArr;
    }

    // 获取classNameDic数据
    public Map<String, String> getClassNameDic() {
        return classNameDic;
    }

    // 获取subclassArr数据
    public List<String> getSubclassArr(String classTag) {
        // Null for a class id the list never declared.
        return classDic.get(classTag);
    }

    // 获取subclassNameDic数据
    public Map<String, String> getSubclassNameDic() {
        return subclassNameDic;
    }

    public List<String> getVideoArr(String subclassTag) {
        return subclassDic.get(subclassTag);
    }

    // 获取 VideoArrByClass数据
    public List<String> getVideoArrByClass(String classTag) {
        // Merges the videos of each subclass in subclass order, skipping repeats: subclasses [a,b]
        // and [b,c] give [a,b,c]. The class tag must be declared, since a null tag list makes the
        // loop throw.
        List<String> tags = getSubclassArr(classTag);
        List<String> videos = new ArrayList<>();
        for (String tag : tags) {
            List<String> list = getVideoArr(tag);
            for (String video_id : list) {
                if (!videos.contains(video_id)) {
                    videos.add(video_id);
                }
            }
        }
        return videos;
    }

    // 获取 VideoNameDic数据
    public Map<String, String> getVideoNameDic() {
        return videoNameDic;
    }

    // 获取 VipArr数据
    public List<String> getVipArr() {
        return vipArr;
    }

    /**
     * Holds the context of the first getInstance call for as long as the static instance exists.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ReadWordslist instance;
    private Context context;

    private ReadWordslist(Context ctx) {
        context = ctx;
        word_lines = new ArrayList<>();
        classArr = new ArrayList<>();
        classNameDic = new HashMap<>();
        classDic = new HashMap<>();
        subclassNameDic = new HashMap<>();
        subclassDic = new HashMap<>();
        videoNameDic = new HashMap<>();
        vipArr = new ArrayList<>();

        // Order matters: getData reads word_lines, and updateFile may overwrite the files readFile
        // reads.
        readFile();
        getData();
        updateFile();
    }

    private void getData() {
        // Kept so subclass tags can later be ordered by where their $chtags lines sit.
        Map<String, Integer> chtagLineIndexDic = new HashMap<>(); // 存储所有 chtag 子分类名称所在位置
        Map<String, List<String>> classSuffixDic = new HashMap<>(); // 每个主分类下的子分类
        for (int i = 0; i < word_lines.size(); i++) {
            String line = word_lines.get(i);
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split(" ");
            // Lines with fewer than three space-separated words, such as the listend marker, are
            // skipped.
            if (words.length < 3) {
                continue;
            }
            String class_tag = words[0];
            // A class must be declared before its videos, because the suffix check below only sees
            // classes added so far. A $class erge line must also come before any video, since erge
            // is the fallback key into classSuffixDic.
            if (class_tag.equals("$class")) { // $class 表示 说明主分类信息
                String classId = words[1];
                String className = words[2];

                classArr.add(classId);
                classSuffixDic.put(classId, new ArrayList<String>());
                classNameDic.put(classId, className);
            }
            else if (class_tag.equals("$chtags")) { // $chtags 表示 子分类信息
                String subclassTag = words[1];
                String subclassTagName = words[2];

                subclassNameDic.put(subclassTag, subclassTagName);
                chtagLineIndexDic.put(subclassTag, i);
            }
            else { // 表示 视频信息
                String videoName = words[0]; // 视频名字
                String tags = words[1];
                String videoTitle = words[2];

                // A vip flag counts only as the fourth and last word.
                if (words.length == 4) {
                    String isVip = words[3];
                    if (isVip.equals("vip")) { // 判断是否是 vip 视频
                        vipArr.add(videoName);
                    }
                }

                String classTag = "erge";
                // Example: with dance declared, a_b_dance goes to class dance, while a plain a or
                // a_b stays in erge.
                String[] strings = videoName.split("_");
                if (strings.length > 1 &&
                        classArr.contains(strings[strings.length-1])) {
                    classTag = strings[strings.length-1];
                }

                // Tags are joined by @: t1@t2 files the video under both tags and adds both tags
                // to its class.
                String[] subclassArr = tags.split("@");
                for (String tag : subclassArr) { // 解析 子分类信息
                    List<String> arr = classSuffixDic.get(classTag);
                    if (!arr.contains(tag)) {
                        arr.add(tag);
                    }
                    if (!subclassDic.containsKey(tag)) {
                        subclassDic.put(tag, new ArrayList<String>());
                    }
                    subclassDic.get(tag).add(videoName);
                    // A video named on several lines keeps the title from the last one.
                    videoNameDic.put(videoName, videoTitle);
                }
            }
        }
        for (String className : classArr) {
            List<String> tags = classSuffixDic.get(className);
            Map<String, Integer> dic = new HashMap<>();
            for (String tag : tags) {
                // A tag with no $chtags line maps to null here.
                dic.put(tag, chtagLineIndexDic.get(tag));
            }
            List<String> sequence = MapSorted.listSeq(dic);
            classDic.put(className, sequence);
        }
    }

    /**
     * Double-checked locking; the context passed on the first call is the one kept.
     */
    public static ReadWordslist getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ReadWordslist.class) {
                if (instance == null) {
                    instance = new ReadWordslist(ctx);
                }
            }
        }
        return instance;
    }

    private void updateFile() {
        // The download is saved as words.list, the name readFile looks for on the next
        // construction.
        String url = String.format("https://appweb.kidsvideo.example/%s/words.list", context.getResources().getString(R.string.app_list_id));
        new MyLoadAsyncTask().execute(url, "words.list");

        String config_id = context.getResources().getString(R.string.config_id);
        String config_ext = ".config";
        String config_uri = config_id + config_ext;
        String backUrl = String.format("https://onlineconfig.kidsvideo.example/%s", config_uri);
        String token_url = Utils.getUrlWithToken(backUrl, 8275, "", "");
        // The config request goes through Utils.getUrlWithToken, and its result is saved under
        // config_uri, the file GetOnlineConfig parses.
        new MyLoadAsyncTask().execute(token_url, config_uri);
    }

    /**
     * A downloaded list is used only if it has more than two lines and ends with "listend", so an
     * incomplete file is not parsed; the bundled list is read instead. String.split drops trailing
     * empty strings, so a file ending in "listend\n" still ends with "listend". Lines are split on
     * \n only, so a list with \r\n line ends fails the check and the bundled list is read.
     */
    private void readFile() {
        try {
            Boolean existFile = Utils.isFileDownloaded(context, "words.list");
            if (existFile) {
                String file_path = BBXUtils.getDownloadFilePath(context, "words.list");
                File file = new File(file_path);
                FileInputStream inputStream = new FileInputStream(file);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();

                String configString = EncodingUtils.getString(buffer, "UTF-8");
                String[] lines = configString.split("\n");

                if (lines.length > 2) {
                    if (lines[lines.length-1].equals("listend")) {
                        // The listend line itself is kept; getData drops it as a short line.
                        word_lines.addAll(Arrays.asList(lines));
                    }
                    else if (lines[lines.length-2].equals("listend") && lines[lines.length-1].equals("")) {
                        word_lines.addAll(Arrays.asList(lines));
                    }
                }
            }
            if (word_lines.isEmpty()) {
                // The bundled list is used when no downloaded copy exists or it was rejected, and
                // it is taken without the "listend" check.
                InputStream inputStream = context.getResources().openRawResource(R.raw.words);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                // readLine strips both \n and \r\n line ends, unlike the split above.
                while ((line = bufferedReader.readLine()) != null) {
                    word_lines.add(line);
                }
                bufferedReader.close();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads args[0] into the file named args[1] in the download directory, overwriting any
     * copy there. Progress is published as a percent but not shown, and the result is always null.
     */
    @SuppressLint("StaticFieldLeak")
    class MyLoadAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                URL url = new URL(args[0]);
                String file = args[1];
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                int lengthOfFile = conn.getContentLength();
                InputStream is = conn.getInputStream();
                String filePath = BBXUtils.getDownloadFilePath(context, file);
                FileOutputStream os = new FileOutputStream(filePath);
                byte[] buffer = new byte[1024 * 1024];
                int len = 0;
                int total = 0;
                while ((len = is.read(buffer)) > 0) {
                    total += len;
                    // Percent of the reported length: 524288 of 1048576 bytes gives 50.
                    publishProgress("" + (total * 100 / lengthOfFile));
                    os.write(buffer, 0, len);
                }
                is.close();
                os.flush();
                os.close();
                conn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Errors are only printed. A file partly written before a failure stays on disk,
                // and readFile's listend check rejects a truncated list.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}

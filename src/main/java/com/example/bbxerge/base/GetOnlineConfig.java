/*
 * Lazily created singleton holding key/value settings, read once in its constructor from a
 * downloaded file named after a string resource plus ".config". The file must be wrapped in B@{
 * and }@E; its body is split on commas into key:value pairs stored in a map. getConfigValue then
 * answers lookups, preferring an app-type-specific key. A missing or malformed file leaves the map
 * empty or partial, so callers fall back to their defaults; a file downloaded later is not reread
 * by the existing instance.
 */
package com.example.bbxerge.base;

import android.content.Context;

import com.example.bbxerge.R;
import com.example.bbxerge.common.BBXUtils;
import com.example.bbxerge.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class GetOnlineConfig {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private volatile static GetOnlineConfig instance;
    private Context context;

    private Map<String,String> onlineConfig;

    private GetOnlineConfig(Context ctx){
        context = ctx;
        onlineConfig = new HashMap<>();
        readOnlineConfig();
    }

    /**
     * Only the first call's context is used; later ones are ignored.
     */
    public static GetOnlineConfig getInstance(Context ctx){
        if (instance == null) {
            synchronized (GetOnlineConfig.class){
                if (instance == null) {
                    instance = new GetOnlineConfig(ctx);
                }
            }
        }
        return instance;
    }

    private void readOnlineConfig(){
        try {
            String config_id = context.getResources().getString(R.string.config_id);
            String config_ext = ".config";
            String file_uri = config_id + config_ext;

            Boolean existFile = Utils.isFileDownloaded(context, file_uri);
            if (existFile) {
                String file_path = BBXUtils.getDownloadFilePath(context, file_uri);
                File file = new File(file_path);
                FileInputStream inputStream = new FileInputStream(file);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();

                String configString = EncodingUtils.getString(buffer, "UTF-8");
                int len = configString.length();
                // Six is the length of the B@{ prefix and the }@E suffix together.
                if (len < 6) {
                    System.out.println("字符串长度非法");
                    return;
                }

                String left = configString.substring(0, 3);
                String right = configString.substring(len - 3, len);

                // 简单校验文件内容
                if (left.equals("B@{") && right.equals("}@E")) {

                    // Example: B@{a:1,b:x:y}@E gives the body a:1,b:x:y, which is stored as a→1
                    // and b→x:y.
                    String content = configString.substring(3, len - 3);
                    if (content.isEmpty()) {
                        return;
                    }

                    String[] segments = content.split(",");
                    if (segments.length > 0) {
                        for (String s : segments) {
                            if (s.length() > 0) {
                                // Spaces and double quotes are removed everywhere, values
                                // included: "k": "v w" becomes k:vw.
                                s = s.replace(" ", "").replace("\"", "");
                                // Split at the first ':' only, so a value may hold one.
                                String[] kv = s.split(":", 2);
                                String k = kv[0];
                                // A segment with no colon leaves kv with one element, so this
                                // throws; the catch below then ends parsing and keeps the pairs
                                // already stored.
                                String v = kv[1];

                                // A repeated key keeps its last value.
                                onlineConfig.put(k, v);
                            }
                        }
                    }
                }
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getConfigValue(String key, String defaultValue, String appType) {
        String value = defaultValue;
        // Example: key ad with appType free checks ad@free first, then ad, then returns the
        // default.
        String q_key = key + "@" + appType;
        if (this.onlineConfig.containsKey(q_key)) {
            value = this.onlineConfig.get(q_key);
        }
        else if (this.onlineConfig.containsKey(key)){
            value = this.onlineConfig.get(key);
        }
        return value;
    }

}

/*
 * Wraps one named, app-private SharedPreferences file with a single editor created in the
 * constructor and reused by every write. put chooses the typed setter from the value's runtime
 * type and commits at once; getSharedPreference chooses the typed getter from the default value's
 * type. remove and clear commit immediately as well, so every change is written synchronously.
 */
package com.example.bbxerge.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferencesHelper是android设置里实现轻量级的数据存储和获取通过key，value来保存，
 * 只限于简单的类型：integers, booleans, strings，如果是复杂的数据类型要注意进行编码和解码，
 * 例如下面的类。
 */

public class SharedPreferencesHelper {
   private SharedPreferences sharedPreferences;
   private SharedPreferences.Editor editor;
   /**
    *
    * 打开指定文件名对应的 SharedPreferences。
    * @param name：SharedPreferences文件对应的文件名。
 */
    public SharedPreferencesHelper(Context context, String name) {
       sharedPreferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
       editor = sharedPreferences.edit();
   }
   /**
    *保存数据到sharedPreferences文件中，key与已存在的key相同时，会覆盖之前的值
    * @param key：SharedPreferences文件中键值对的key。
    * @param data：SharedPreferences文件中键值对的value，支持存入的数据类型为：Integer，Boolean，
    *                String，Float，Long。
    */
    public void put(String key, Object data) {
       // A null value matches no branch and reaches data.toString(), which throws
       // NullPointerException.
       if (data instanceof String) {
          editor.putString(key, (String) data);
       } else if (data instanceof Integer) {
          editor.putInt(key, (Integer) data);
       } else if (data instanceof Boolean) {
          editor.putBoolean(key, (Boolean) data);
       } else if (data instanceof Float) {
          editor.putFloat(key, (Float) data);
       } else if (data instanceof Long) {
          editor.putLong(key, (Long) data);
       } else {
          // Any other type is saved as its toString text, so reading it back needs a String
          // default.
          editor.putString(key, data.toString());
       }
       // commit writes synchronously and returns whether it succeeded; that result is ignored
       // here.
       editor.commit();
   }
   /**
    * 获取SharedPreferences文件中存入的数据，并把它作为基本类型返回。
    * @param key：存入的键值对的key。
    * @param defaultObject：默认为基本数据类型。
    * @return 返回SharedPreferences文件里存入的数据，若没有，返回默认值。
    */
    public Object getSharedPreference(String key, Object defaultObject) {
       // The default's type picks the getter; if the stored value has another type,
       // SharedPreferences throws ClassCastException.
       if (defaultObject instanceof String) {
           return sharedPreferences
                   .getString(key, (String) defaultObject);
       } else if (defaultObject instanceof Integer) {
           return sharedPreferences.getInt(key,
                   (Integer) defaultObject);
       } else if (defaultObject instanceof Boolean) {
           return sharedPreferences.getBoolean(key,
                   (Boolean) defaultObject);
       } else if (defaultObject instanceof Float) {
           return sharedPreferences.getFloat(key,
                   (Float) defaultObject);
       } else if (defaultObject instanceof Long) {
           return sharedPreferences.getLong(key, (Long) defaultObject);
       } else
           return sharedPreferences.getString(key, null);
   }
   //根据key删除存储在SharedPreferences里的数据
    public void remove(String key){
       editor.remove(key);
       editor.commit();
   }
   //清除SharedPreferences中的所有数据。
    public void clear(){
       editor.clear();
       editor.commit();
   }
   //查询某个key是否已经存在
    public Boolean contain(String key){
        return sharedPreferences.contains(key);
   }
   //返回所有的键值对
    public Map<String, ?> getAll(){
        // The returned map must not be modified; edits go through put, remove or clear.
        return sharedPreferences.getAll();
   }
}

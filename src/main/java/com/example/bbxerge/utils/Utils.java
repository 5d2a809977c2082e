/*
 * Static helpers that place views by margins, load images from assets, check files and network
 * state, build expiring signed video URLs, and keep the favourite and local video lists in
 * SharedPreferencesHelper as comma-joined strings. The ad decision combines remote config values
 * from GetOnlineConfig with the hours since a first-launch timestamp that is stored the first time
 * it is read. Private instance methods fetch a video address through a signed two-step request and
 * walk the JSON they get back using rules the server sends.
 */
package com.example.bbxerge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.bbxerge.R;
import com.example.bbxerge.base.GetOnlineConfig;
import com.example.bbxerge.common.BBXUtils;
import com.example.bbxerge.common.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	// 设置控件在相对布局中的坐标、长宽
    public static void setWidgetFrame(View v, int x, int y, int w, int h) {

        // The new params are built from a MarginLayoutParams copy, so any RelativeLayout alignment
        // rules the view had are dropped and position comes only from the left and top margins;
        // the view's parent must be a RelativeLayout for them to apply.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        margin.setMargins(x, y, 0, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        layoutParams.width = w;
        layoutParams.height = h;
        v.setLayoutParams(layoutParams);
    }
	
    // 设置控件在FrameLayout中的坐标、长宽
    public static void setWidgetFrame_FrameLayout(View v, int x, int y, int w, int h) {
        // Same margin-based placement as setWidgetFrame, for views whose parent is a FrameLayout.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        margin.setMargins(x, y, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
        layoutParams.width = w;
        layoutParams.height = h;
        v.setLayoutParams(layoutParams);
    }
    
    // 从assets读取图片并放入imageview
	public static void setImage(Context context, final ImageView imageView, final String filename) {
		
		InputStream assetsInput = null;
		try {    // for assets files;  
			// filename is a path relative to the assets folder; a missing file throws IOException,
			// which is printed and leaves the ImageView unchanged.
			assetsInput = context.getResources().getAssets().open(filename);
			Bitmap bmp = BitmapFactory.decodeStream( assetsInput );
			imageView.setImageBitmap( bmp );
			assetsInput.close();
		} catch (IOException e){  
			e.printStackTrace();
		}
	}
	
	// 检查文件是否已下载到本地
	public static Boolean isFileDownloaded(Context context, String filename) {
		// Only tests existence at the path BBXUtils builds for downloads.
		String path = BBXUtils.getDownloadFilePath(context, filename);
		File file = new File(path);
		return  (file.exists());
		
	}
	// 目前始终返回false
	public static boolean isFileExist(Context context) {
		boolean isExist = false;
		if (context.getExternalFilesDir("") == null) {
			context.getFilesDir();
		}
		
		return isExist;
	}
	
	// 检查文件是否包含在Asset文件夹里
	public static Boolean isFileExistInAssets(Context context, String filename) {
		
		InputStream assetsInput = null;
		try {    // for assets files;  
			// Opening the stream is the existence test: open throws IOException for a missing
			// asset, which maps to false.
			assetsInput = context.getResources().getAssets().open(filename);
			assetsInput.close();
		} catch (IOException e){  
			return false;
		}
		return true;
	}

	 private static String md5(String strVal) {
	        try {
	            MessageDigest m = MessageDigest.getInstance("MD5");
	            byte[] byteData = m.digest(strVal.getBytes());
	            StringBuffer sb = new StringBuffer();
	            for (int i = 0; i < byteData.length; i++) {
	                // OR-ing with 0x100 forces three hex digits so substring(1,3) keeps a
	                // zero-padded pair, e.g. byte 0x0A gives 10a and then 0a; a 16-byte digest
	                // gives 32 lowercase hex characters.
	                sb.append(Integer.toHexString((byteData[i] & 0xFF) | 0x100).substring(1,3));
	            }
	            return sb.toString();
	        } catch (Exception e) {
	            System.out.println("error");
	            return null;
	        }
	    }
	 
	 // 给视频地址加上带有效期的_upt签名参数
	 public static String getUrlWithToken(String videoName, int length, String douban, String dac) {
		 try {
			 URL mpurl = new URL(videoName);
			 // Expiry is the current epoch time in seconds plus 15 minutes; the same value is both
			 // hashed and appended unencoded.
			 long extime = (System.currentTimeMillis()/1000)+15*60;
			 // The hashed string joins the third argument, length, the fourth argument, the expiry
			 // and the URL path; getPath excludes the query string, so the query is not part of
			 // the hash.
			 String url = douban+length+dac+"&"+extime+"&"+mpurl.getPath();
			 String key = md5(url);
			 if (key == null) {
				 return null;
			 }

			 if (videoName.contains("?")) {
				 // The token is digest characters 12 to 19 followed by the expiry digits, added
				 // with & when the URL already has a query and ? otherwise; a malformed URL throws
				 // and the method returns null.
				 return videoName+"&_upt="+key.substring(12, 20)+extime;
			 } else {
				 return videoName+"?_upt="+key.substring(12, 20)+extime;
				 }
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	    }
	 
	 // 从服务器获取视频地址
		private String get56urlFromServer(String url) {
			try {
				//通过交互式服务器获取56的MP4地址 step1  
				long extime = (System.currentTimeMillis()/1000)+30*60;
				String tmpsign = md5(url)+"SIGN_SECRET_PLACEHOLDER"+extime;
				String sign = md5(tmpsign);
				String postUrl = "http://gate.example/appgate_android.php?sign="+sign+"&vid="+url+"&extime="+extime;
				JSONObject jsonobj = HttpUtils.getJsonContent(postUrl);

				if (jsonobj == null) {
					return null;
				}
				//通过解析交互服务器获取56的MP4地址 step2
				String serverUrl = jsonobj.getString("url");
				if ( serverUrl == null || serverUrl.length() ==0) {
					return null;
				}
				JSONObject realJson = HttpUtils.getJsonContent(serverUrl);
				if (realJson == null) {
					return null;
				}

				//把realJson解析成对应的字符号
				JSONArray rule = jsonobj.getJSONArray("xpath");
				JSONArray contains = jsonobj.getJSONArray("contains");
				String file = parseJsonUseRule(realJson, rule, 0,contains);
				return file;

			} catch (Exception e) {
				System.out.println("error");
				return null;
			}
		}

	 //通过规则，解析jsonobject并返回对应的value
	    private String  parseJsonUseRule(JSONObject json, JSONArray rules, int index, JSONArray contains) {
	    	// Applies one rule per nesting level: an object rule descends into the named child, an
	    	// array rule tries each element with the next rule and stops at the first non-null
	    	// result, and a string rule is the leaf whose value must pass checkContains. E.g.
	    	// rules [object data, array list, string src] return the first data.list[j].src that
	    	// contains every filter string.
	    	if (json == null || rules == null || contains == null) {
	    		return null;
	    	}
	    	//超出json层数从json中取回值的规则，返回null
	    	if (index >= rules.length()) {
	    		return null;
	    	}
	    	String file = null;
	    	try {
	    		JSONObject rule = rules.getJSONObject(index);
	    		if (rule == null) {
	    			return null;
	    		}
	    		String type = rule.getString("type");
	    		String name = rule.getString("name");
	    		if (type == null || name == null) {
	    			return null;
	    		}
	    		if (type.equalsIgnoreCase("object")) {
	    			JSONObject itemobj = json.getJSONObject(name);
	    			file = parseJsonUseRule(itemobj, rules, index+1, contains);
	    		} else if (type.equalsIgnoreCase("string")) {
	    			String item = json.getString(name);
	    			if (checkContains(item, contains)) {
		    			file = item;
	    			}
	    		} else if (type.equalsIgnoreCase("array")) {
	    			JSONArray itemarray = json.getJSONArray(name);
	    			if (itemarray == null) {
	    				return null;
	    			}
	    			for (int j = 0; j < itemarray.length(); j++) {
	    				JSONObject jsonobj = itemarray.getJSONObject(j);
	    				file = parseJsonUseRule(jsonobj, rules, index+1, contains);
	    				if (file != null) {
	    					break;
	    				}
	    			}
	    		}
	    	} catch (Exception e) {
	    		// Any exception, such as a missing key or a non-object array element, skips the
	    		// remaining elements and this level returns null.
	    		System.out.println("error");
	    	}

	    	return file;
	    }

	    //检查url里是否包含rule里的key，用于视频url的校验
	    private boolean checkContains(String url, JSONArray rule) {
	    	if (url == null) {
	    		return false;
	    	}
	    	try {
	    		// Every filter string must be a substring of url; an empty filter array accepts
	    		// any non-null url.
	    		for (int i = 0; i < rule.length(); i++) {
	    		    String value = rule.getString(i);
	    			boolean isContain = url.contains(value);
	    			if (isContain == false) {
	    				return false;
	    			}
	    		}
	    	} catch (Exception e) {
	    		return false;
	    	}
	    	return true;
	    }
	    
	    static public boolean is3g(Context context) {
	    	try {  
	            ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	            	// True only when mobile data is connected or connecting and Wi-Fi is not; any
	            	// exception in the lookups gives false.
	            	boolean mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();  
	            	boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();  
	            	if (mobile && !wifi) {
	            		return true;
	            	} else {
	            		return false;
	            	}
	        } catch (Exception e) {  
	        	return false;
	        }  
	    }
	    
	    static public boolean isNetworkConnected(Context context) {
	        if (context != null) {
	            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            // A null context or no active network gives false; otherwise isAvailable decides.
	            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	            if (mNetworkInfo != null) {
	                return mNetworkInfo.isAvailable();
	            }
	        }
	        return false;
	    }
	    
	    /**
	     * 是否需要显示广告
	     */
	    static public boolean displayAD(Context context, SharedPreferencesHelper mHelper){
	    	// Computing the elapsed time also stores the first-launch timestamp on the very first
	    	// call.
	    	String id = getBaiduID(context);
            String tag = getBaiduTag(context);
            int freeday = getFreeday(context);
            long diftime = calculateDifftime(mHelper);
            // diftime is in whole hours and is compared directly with the freeday value, e.g. 10
            // hours against the default 72 means no ad; after that, both config values must be
            // non-empty.
            if (diftime < freeday) {
            	return false;
            } else {
            	if(id.equals("") || tag.equals("")) {
                    return false;
                } else {
                    return true;
                }
            }
	    	
	    }
	    
	    static public String getBaiduID(Context context) {
	    	GetOnlineConfig getOnlineConfig = GetOnlineConfig.getInstance(context);
	    	String versionCode = context.getResources().getString(R.string.version_code);
            String id = getOnlineConfig.getConfigValue("baiduid", "", versionCode);
            return id;
	    }
	    static public String getBaiduTag(Context context) {
	    	GetOnlineConfig getOnlineConfig = GetOnlineConfig.getInstance(context);
	    	String versionCode = context.getResources().getString(R.string.version_code);
            String tag = getOnlineConfig.getConfigValue("baidutag", "", versionCode);
            return tag;
	    }
	    
	    static private int getFreeday(Context context) {
	    	GetOnlineConfig getOnlineConfig = GetOnlineConfig.getInstance(context);
	    	String versionCode = context.getResources().getString(R.string.version_code);
	    	String freeDaysStr = getOnlineConfig.getConfigValue("freeday", "", versionCode);
	    	// 72 is used when the config value is empty or not an integer, since parseInt throws
	    	// on both.
	    	int day = 72;
	        try {
	        	day = Integer.parseInt(freeDaysStr);
	        	return day;
	        } catch (Exception e) {
	        	return day;
	        }
	    }
	    
	    /**
	     *  用来判断喜爱列表中是否包含某个文件
	     */
	    static public boolean isInloveList(SharedPreferencesHelper mHelper, String filename) {
			List<String> tmplovelist = getLoveList(mHelper);
			if (tmplovelist == null) {
				return false;
			}
			// Membership is an exact, case-sensitive match against the stored names.
			return tmplovelist.contains(filename);
		}
	    
	  //修改喜爱列表
		static public void setLoveState(SharedPreferencesHelper mHelper, String filename, boolean isInLove) {
			// An empty name is ignored so it never becomes a blank entry.
			if (filename.equals("")) {
				return;
			}
			List<String> tmplovelist = getLoveList(mHelper);
			if (isInLove) {
				if (tmplovelist != null && !tmplovelist.contains(filename)) {
					tmplovelist.add(filename);
				}
			} else {
				tmplovelist.remove(filename);
			}
			//把喜爱列表整合成字符串，用逗号分隔
			StringBuilder builder = new StringBuilder();
			// Each entry is followed by a comma, e.g. [a, b] is stored as a,b, and String.split
			// drops the trailing empty piece when the list is read back.
			for (String aTmplovelist : tmplovelist) {
				builder.append(aTmplovelist).append(",");
			}
			mHelper.put("lovelist", builder);
		}
		
		//获取设备中喜爱列表内容
		static public List<String> getLoveList(SharedPreferencesHelper mHelper) {
			// A stored empty string means no favourites; otherwise the string is split at every
			// comma.
			String tmpstr = (String) mHelper.getSharedPreference("lovelist", "");
			List<String> tmplovelist = new ArrayList<String>();
			if (!tmpstr.equals("")) {
				tmplovelist.addAll(Arrays.asList(tmpstr.split(",")));
			}
			return tmplovelist;
		}
		
		//修改"本地"列表
		static void setLocalState(Context context, SharedPreferencesHelper mHelper, String filename, boolean isLocal) {
			if (filename.equals("")) {
				return;
			}
			List<String> tmplocallist = getLocalList(context, mHelper);
			String defaultFilename = context.getResources().getString(R.string.default_video);
			if (isLocal) {
				if (tmplocallist != null && !tmplocallist.contains(filename)) {
					tmplocallist.add(filename);
				}
			} else {
				// Removing the bundled default video also clears useAssetFile, so getLocalList
				// will not add it back when the stored list becomes empty.
				if(filename.equals(defaultFilename)) {
					mHelper.put("useAssetFile", false);
				}
				tmplocallist.remove(filename);
			}
			//把"本地"列表整合成字符串，用逗号分隔
			StringBuilder builder = new StringBuilder();
			for (String aTmplocallist : tmplocallist) {
				builder.append(aTmplocallist).append(",");
			}
			mHelper.put("locallist", builder);
		}
		//获取设备中"本地"列表内容
		static public List<String> getLocalList(Context context, SharedPreferencesHelper mHelper) {
			List<String> tmplocallist = new ArrayList<String>();
			// useAssetFile defaults to true, so the first read with no stored list adds the
			// default video from resources and saves it.
			boolean useAssetFile = (Boolean) mHelper.getSharedPreference("useAssetFile", true);
			String tmpstr = (String) mHelper.getSharedPreference("locallist", "");
			if (tmpstr.equals("")) {
				if (useAssetFile) {
					String defaultFilename = context.getResources().getString(R.string.default_video);
					mHelper.put("locallist", defaultFilename);
					tmplocallist.add(defaultFilename);
				}
			} else {
				tmplocallist.addAll(Arrays.asList(tmpstr.split(",")));
			}
			
			return tmplocallist;
		}
		
		private static String getCurrentTime() {
			SimpleDateFormat formatter; 
			// Second precision, formatted with the default locale and time zone; calculateDifftime
			// parses it back with the same pattern.
			String format="yyyy/MM/dd HH:mm:ss"; 
			formatter=new SimpleDateFormat(format); 
			String	ctime =formatter.format(new Date(System.currentTimeMillis())); 
			return ctime;
		}
			
		// 计算首次启动到现在经过的小时数
		private static long calculateDifftime(SharedPreferencesHelper mHelper) {
			SimpleDateFormat formatter; 
			String format="yyyy/MM/dd HH:mm:ss"; 
			formatter=new SimpleDateFormat(format);
			String starttime = getFirstLaunchTime(mHelper);
			String endtime = getCurrentTime();
			try {
				Date date1 = formatter.parse(starttime);
				Date date2 = formatter.parse(endtime);
				long time = date2.getTime() - date1.getTime();
				// Milliseconds divided by 3,600,000 truncate to whole hours, e.g. 90 minutes gives
				// 1; a parse failure returns 0, which is below any positive freeday.
				return time/(3600*1000);
			} catch (Exception e) {
				System.out.println("error");
				return 0;
			}
		}
		
		private static String getFirstLaunchTime(SharedPreferencesHelper mHelper) {
			String currenttime = getCurrentTime();
			// The current time is the default, so a result equal to it means nothing was stored
			// and this call saves it as the first launch.
			String starttime = (String) mHelper.getSharedPreference("firstLaunch", currenttime);
			if (starttime.equals(currenttime)) {
				mHelper.put("firstLaunch", currenttime);
			}
			return starttime;
		}

}

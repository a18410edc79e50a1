/*
 * Reports numbered progress steps and caught exceptions from an Android app to remote HTTP
 * endpoints as form-encoded requests built with String.format and sent through OkHttpUtils.
 * setChannelIDByTxtFile must run first so channelID and launchCount hold real values rather than
 * their default 0 in every request. triggerStep filters steps against currentStep, which only
 * parseResponse advances from the server's "type" reply. triggerStep_2 instead tracks each step in
 * two maps, so each step_2 value is sent until it succeeds once. Failures inside the two step
 * senders are forwarded to reportCrashInfo.
 */
package meltavex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.LogUtils;
import meltavex.utils.sdk.tools.OkHttpUtils;

public class UserLostAnalysis {

	private static final String TAG = "SDKUtilAction";
	/**
	 * URL_API and URL_IP are always passed together to startPostWithEncryptTurn by the
	 * Context-based senders.
	 */
	public static final String URL_IP = "http://203.0.113.1:45291/index";		//ip地址 端口地址
	public static final String URL_API = "http://api.example/index";
	
	/**错误信息上传地址*/
	private static final String ErrorURL = "http://203.0.113.1:53288/index";
	
	/**
	 * Highest step the server has confirmed; -1 lets any step of 0 or above through until the
	 * first reply is parsed.
	 */
	private static int currentStep = -1;
	public static int channelID;
	public static long launchCount;
	private static SharedPreferences mySP;	

	/**
	 * Keys are String.valueOf(step_2); a value of 1 marks a step that succeeded and must never be
	 * sent again.
	 */
	private static HashMap<String,Integer> step_2_Count = new HashMap<>();
	/**
	 * 1 means a request for that step is in flight; 0 means it finished or failed, so it may be
	 * retried.
	 */
	private static HashMap<String,Integer> step_2_Status = new HashMap<>();

	/**
	 * 设置渠道ID和本线程启动次数
	 * @param context
	 */
	public static void setChannelIDByTxtFile(Context context){
		channelID = CommonTool.getChannelID(context);
		launchCount = CommonTool.getLaunchCount(context);
	}
	
	/**
	 * 发送打点的方法
	 * @param context 应用程序的Context
	 * @param step 打点的步骤
	 */
	public static void triggerStep(final Context context,int step){
		LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - 1 - step:" + step + ",lastStep:" + currentStep);
		// Example: after the server replies with type 3, calls with step 2 or 3 return here and
		// step 4 is sent. A step already sent but not yet confirmed can still be sent twice.
		if (step <= currentStep) {	//防止重复数据提交
			return;
		}
		
		try {
			String deviceID = CommonTool.getDeviceID(context);			
			LogUtils.dTag(TAG, "UserLostAnalysis ---- 准备打点" + step);
			// KindID is fixed at 8, the TalkingDataID slot is always empty, and launchCount fills
			// OpID.
			String request = String.format("Action=setUserRunoffData&KindID=%d&ditch=%d&imei=%s&type=%d&"
					+ "TalkingDataID=%s&DeviceType=%s&OpID=%d", 8, channelID, deviceID, step, "",CommonTool.getDeviceMode(context),launchCount);
			OkHttpUtils.getInstance().startPostWithEncryptTurn(URL_API,URL_IP, request,10,new OkHttpUtils.RequestCallback() {
				
				@Override
				public void onSuccess(String response) {
					LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onSuccess - " + response);
                    // A reply can raise or lower currentStep, because parseResponse takes the
                    // server's value without comparing it.
                    parseResponse(response);
				}
				
				@Override
				public void onFailure(String errorInfo) {
					LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + errorInfo);
				}
			});
		} catch (Exception e) {
			LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + e.getMessage());
			e.printStackTrace();
			reportCrashInfo(e,context);
		}
	}
	
	/**
	 * Posts caller-built data to one URL used for both address slots, with no step filtering, but
	 * a parsable reply still updates currentStep.
	 */
	public static void triggerStep(String post_url,String data){		
		LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - 1 - url:" + post_url + ",data:" + data);
			OkHttpUtils.getInstance().startPostWithEncryptTurn(post_url, post_url,data,10,new OkHttpUtils.RequestCallback() {
				
				@Override
				public void onSuccess(String response) {
					LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onSuccess - " + response);
                    parseResponse(response);
				}
				
				@Override
				public void onFailure(String errorInfo) {
					LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep - onFailure - " + errorInfo);
				}
			});
	}
	
    public static void triggerStep_2(final Context context,final int step_2){
    	LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep_2 - step_2:" + step_2);
    	// A step that already succeeded is dropped for good.
    	if (step_2_Count.get(String.valueOf(step_2)) != null) {	//防止重复数据提交
			return;
		}
		Integer status = step_2_Status.get(String.valueOf(step_2));
		// Blocks a second call for the same step while the first is still awaiting its callback.
		if (status != null && status == 1) {			//得到打点状态
			return ;
		}else {
			step_2_Status.put(String.valueOf(step_2), 1);  //设置打点状态为正在触发
		}

		try {
            LogUtils.dTag(TAG, "UserLostAnalysis ---- 准备打点" + step_2);
            String deviceID = CommonTool.getDeviceID(context);
            // Same fields as triggerStep, except the step goes in type2. The reply is never
            // parsed, so currentStep is untouched.
            String request = String.format("Action=setUserRunoffData&KindID=%d&ditch=%d&imei=%s&type2=%d&" +
                    "TalkingDataID=%s&DeviceType=%s&OpID=%d", 8, channelID, deviceID, step_2,"",CommonTool.getDeviceMode(context),launchCount);

            OkHttpUtils.getInstance().startPostWithEncryptTurn(URL_API, URL_IP, request, 10, new OkHttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep_2 - onSuccess - " + response);
                    step_2_Count.put(String.valueOf(step_2), 1);
                    // Success sets both the permanent done mark and the in-flight flag back to 0.
                    step_2_Status.put(String.valueOf(step_2), 0);
                }

                @Override
                public void onFailure(String errorInfo) {
                    LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep_2 - onFailure - " + errorInfo);
                    // Failure only clears the in-flight flag, so the next call for this step sends
                    // it again.
                    step_2_Status.put(String.valueOf(step_2), 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.dTag(TAG, "UserLostAnalysis ---- triggerStep_2 - onFailure - " + e.getMessage());
            // Clearing the flag here keeps a step from staying blocked when building or sending
            // the request throws.
            step_2_Status.put(String.valueOf(step_2), 0);
            reportCrashInfo(e,context);
        }
    }

    /**
     * 上报崩溃信息
     * @param context
     */
    public static void reportCrashInfo(Throwable e,Context context){
    	LogUtils.vTag(TAG, "UserLostAnalysis ---- crash report");
    	try {
    		String deviceID = CommonTool.getDeviceID(context);
    		// _time is fixed at 1 and GameID at 0. The full stack trace from getStackInfo is
    		// embedded as ErrorCon.
    		String request = String.format("Action=setGameError&_time=%d&KindID=%d&GameID=%d&ditch=%d&version=%s&sendTimes=%s&ErrorCon=%s" + "&imei=%s",
    				1, 8,0,channelID, getVersionName(context),getTime(), getStackInfo(e),deviceID);
    		// Uses the single-URL startPostWithEncrypt with ErrorURL rather than the two-address
    		// call.
    		OkHttpUtils.getInstance().startPostWithEncrypt(ErrorURL, request, new OkHttpUtils.RequestCallback() {
    			@Override
    			public void onSuccess(String response) {
    				LogUtils.vTag(TAG, "UserLostAnalysis ---- crash report success:" + response);
    			}
    			@Override
    			public void onFailure(String errorInfo) {
    				LogUtils.vTag(TAG, "UserLostAnalysis ---- crash report failure:" + errorInfo);
    			}
    		});
    	} catch (Exception e2) {
    		LogUtils.vTag(TAG, "UserLostAnalysis ---- crash report error:" + e2.getMessage());
    		e2.printStackTrace();
    	}
    }
	
	private static String getTime(){
	    Date date = new Date();
	    SimpleDateFormat sdf=new SimpleDateFormat("");
	    return sdf.format(date);
	}
	
	//获取版本名
    public static String getVersionName(Context context) {
        // Returned as-is if the package lookup throws.
        String versionName = "0.0.0";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
	
	//获取Throwable堆栈信息
	private static String getStackInfo(Throwable e) {  
	    try {  
	        // The trace is printed into an in-memory StringWriter. Closing the PrintWriter flushes
	        // it before the text is read.
	        Writer writer = new StringWriter();  
	        PrintWriter printWriter = new PrintWriter(writer);  
	        e.printStackTrace(printWriter);  
	        printWriter.close();  
	        String result = writer.toString();  
	        // An empty trace falls back to the exception message with a fixed prefix, the same
	        // text as the catch branch.
	        if(result==null || result.equals("")){
	        	return "Get stack trace had an error.This is simple info:" + e.getMessage();
	        }else{
	        	return result;
	        }
	    } catch (Exception e2) {  
	    	e2.printStackTrace();
	        return "Get stack trace had an error.This is simple info:" + e.getMessage();  
	    }  
	}
	
	private static void parseResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Non-JSON text, a missing "type" key or a non-numeric value all throw and leave
			// currentStep unchanged.
			currentStep = Integer.parseInt(jsonObject.getString("type"));
	        LogUtils.dTag(TAG, "UserLostAnalysis ---- currentStep - "+currentStep);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnPostListener{
		void onSuccess(String response);
		void onFailure(String errorInfo, Throwable throwable);
	}

}

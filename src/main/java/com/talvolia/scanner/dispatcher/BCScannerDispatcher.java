/*
 * Singleton that forwards scanner reports to registered listeners through an Android Handler. Each
 * public post method wraps its payload in a Message carrying one of four what codes and a
 * SUCCESSED status, and sends it to mHandler. mHandler routes each code to a private method. That
 * method reads status and userObj from the AsyncResult in msg.obj, turns the status into FAILED
 * when userObj is null, and fans the result out through dispatchServerResponse with the matching
 * SCAN_STATE. Listeners therefore get (status, state, payload) later, on the Handler's thread, in
 * registration order.
 */
package com.talvolia.scanner.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.talvolia.component.android.os.AsyncResult;
import com.talvolia.component.client.ReqeustStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BCScannerDispatcher implements BaseDispatcher{
	
	/**
	 * Message.what codes. Each public post method sets one, and mHandler's switch maps it back to
	 * its report, so a new code needs a case on both sides.
	 */
	private static final int REPORT_READCODE_HANDLER = 0;
	private static final int REPORT_VERSION_HANDLER = 1;
	private static final int REPORT_SETTING_HANDLER = 2;
	private static final int REPORT_CAPABLITES_HANDLER = 3;
	
	/**
	 * Passed as the state argument to every listener so it can tell which kind of report the
	 * payload belongs to; there is one value per message code.
	 */
	public static enum SCAN_STATE {
		SCAN_RESULT_STATE,
		REPORT_REVERSION_STATE,
		SETTING_STATE,
		CAPABLITES_STATE
	}
	
	private static BCScannerDispatcher sInstance;
	/**
	 * Lazily creates the single instance under the class lock. mHandler is built in a field
	 * initializer with no Looper argument, so it binds to the Looper of the thread that makes the
	 * first call here, and all listener callbacks run on that thread.
	 */
	public static synchronized BCScannerDispatcher getInstance(){
		if(sInstance==null){
			sInstance = new BCScannerDispatcher();
		}
		return sInstance;
	}
	
	/**
	 * Guarded by this in register and unregister; listeners are called in registration order, over
	 * a copy, so a listener may register or unregister while a report is dispatched.
	 */
	private List<IServerResponseListener> mListeners = new CopyOnWriteArrayList<IServerResponseListener>();
	
	@Override
	public void registerServerResponseListener(IServerResponseListener listener) {
		// Null listeners are ignored. The contains check under the lock keeps a listener from
		// being added twice, so it is called once per report however often it registers.
		if(listener!=null){
			synchronized (this) {
				if(!mListeners.contains(listener)){
					mListeners.add(listener);
				}
			}
		}
	}
	@Override
	public void unregisterServerResponseListener(IServerResponseListener listener) {
		// Removing a listener that was never registered leaves the list unchanged.
		if(listener!=null){
			synchronized (this) {
				mListeners.remove(listener);
			}
		}
	}
	/**
	 * Calls each listener synchronously on the caller's thread and always returns true; on the
	 * mHandler path that value is discarded. An exception from one listener stops the loop before
	 * later listeners are called.
	 */
	@Override
	public boolean dispatchServerResponse(ReqeustStatus status, Object state, Object object) {
		for (IServerResponseListener listener : mListeners) {
			listener.handlerServerResponse(status, state, object);
		}
		return true;
	}
	
	/**
	 * Posts a read-code report. This overload and the String overload below differ only in the
	 * type stored in msg.obj.
	 */
	public void dispatchServerMessageHandler(byte[] data) {
	
		Message msg = new Message();
		msg.obj = data;
		msg.what = REPORT_READCODE_HANDLER;
		ReqeustStatus status = ReqeustStatus.SUCCESSED;
		AsyncResult.forMessage(msg, status, null, null);
		msg.setTarget(mHandler);
		mHandler.sendMessage(msg);
	}
	
	public void dispatchServerMessageHandler(String data) {
		
		Message msg = new Message();
		msg.obj = data;
		msg.what = REPORT_READCODE_HANDLER;
		ReqeustStatus status = ReqeustStatus.SUCCESSED;
		AsyncResult.forMessage(msg, status, null, null);
		msg.setTarget(mHandler);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Messages with a what code outside the four constants are dropped silently.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REPORT_READCODE_HANDLER:
				dispatchServerScannerReadCode(msg.obj);
				break;
			case REPORT_VERSION_HANDLER:
				dispatchServerReportVersion(msg.obj);
				break;
			case REPORT_SETTING_HANDLER:
				dispatchServerReportUserSettingResult(msg.obj);
				break;
			case REPORT_CAPABLITES_HANDLER:
				dispatchServerReportDecoderCapablitesResult(msg.obj);
				break;				
			default:
				break;
			}
		}
	};
	
	/**
	 * A null userObj turns the report into FAILED but still delivers it, so listeners must accept
	 * a null object with FAILED status. The other three report methods below follow the same rule.
	 */
	private boolean dispatchServerScannerReadCode(Object object){
		AsyncResult res = (AsyncResult) object;
		ReqeustStatus status = (ReqeustStatus) res.status;
		Object userObj = res.userObj;
		if (userObj == null) {
			status = ReqeustStatus.FAILED;
		}
		return dispatchServerResponse(status, SCAN_STATE.SCAN_RESULT_STATE,
				userObj);
	}

	public void dispatchServerReportVersionHandler(String string) {
		
		Message msg = new Message();
		msg.obj = string;
		msg.what = REPORT_VERSION_HANDLER;
		ReqeustStatus status = ReqeustStatus.SUCCESSED;
		AsyncResult.forMessage(msg, status, null, null);
		msg.setTarget(mHandler);
		mHandler.sendMessage(msg);
	}
	
	private boolean dispatchServerReportVersion(Object object) {
		AsyncResult res = (AsyncResult) object;
		ReqeustStatus status = (ReqeustStatus) res.status;
		Object userObj = res.userObj;
		if (userObj == null) {
			status = ReqeustStatus.FAILED;
		}
		return dispatchServerResponse(status,
				SCAN_STATE.REPORT_REVERSION_STATE, userObj);
	}

	/**
	 * The boolean is autoboxed into msg.obj, so the stored payload itself is never null.
	 */
	public void dispatchServerUserSettingResultHandler(boolean result){
		Message msg = new Message();
		msg.obj = result;
		msg.what = REPORT_SETTING_HANDLER;
		ReqeustStatus status = ReqeustStatus.SUCCESSED;
		AsyncResult.forMessage(msg, status, null, null);
		msg.setTarget(mHandler);
		mHandler.sendMessage(msg);
	}
	
	private boolean dispatchServerReportUserSettingResult(Object object) {
		AsyncResult res = (AsyncResult) object;
		ReqeustStatus status = (ReqeustStatus) res.status;
		Object userObj = res.userObj;
		if (userObj == null) {
			status = ReqeustStatus.FAILED;
		}
		return dispatchServerResponse(status, SCAN_STATE.SETTING_STATE,
				userObj);
	}

	public void dispatchServerDecoderCapablitesHandler(String jsonStr){
		Message msg = new Message();
		msg.obj = jsonStr;
		msg.what = REPORT_CAPABLITES_HANDLER;
		ReqeustStatus status = ReqeustStatus.SUCCESSED;
		AsyncResult.forMessage(msg, status, null, null);
		msg.setTarget(mHandler);
		mHandler.sendMessage(msg);
	}
	
	private boolean dispatchServerReportDecoderCapablitesResult(Object object) {
		AsyncResult res = (AsyncResult) object;
		ReqeustStatus status = (ReqeustStatus) res.status;
		Object userObj = res.userObj;
		if (userObj == null) {
			status = ReqeustStatus.FAILED;
		}
		return dispatchServerResponse(status, SCAN_STATE.CAPABLITES_STATE,
				userObj);
	}
}

/*
 * Receives the response broadcasts from BCScannerCommands on an Android Handler and turns them
 * into dispatcher calls. registerNotify subscribes it to five response opcodes and uses each
 * opcode as the message what, and handleMessage branches on that what. Success and abort become a
 * true or false setting result, and a revision reply is parsed again so its version can be
 * dispatched. unregisterNotify passes the same handler instance to remove the subscriptions.
 */
package com.talvolia.scanner.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talvolia.component.android.os.AsyncResult;
import com.talvolia.scanner.dispatcher.BCScannerDispatcher;
import com.talvolia.scanner.protocol.Packet;
import com.talvolia.scanner.protocol.server.ServeDecoderCapabilitesResponse;
import com.talvolia.scanner.protocol.server.ServerDecoderParamtesValuesResponse;
import com.talvolia.scanner.protocol.server.ServerDecoderRevisionResponse;
import com.talvolia.scanner.protocol.server.ServerGeneralAbortResponse;
import com.talvolia.scanner.protocol.server.ServerGeneralSuccessResponse;

/**************************************************************************************
 *
 * 功能描述:BCScannerClient 请求相应结果处理
 *
 *@category      扫描
 *
**************************************************************************************/

public class BCScannerHandler extends Handler {
	/** TAG 标识   */
	private static final String TAG = BCScannerHandler.class.getSimpleName();
	
	/** 本类型的实例   */
	private static BCScannerHandler sHandler = null;

	/** 当前Activity的环境对象   */
	private Context mContext = null;
	
	/** BCScannerHandler */
	public static BCScannerHandler getInstance() {
		// The no-argument Handler constructor binds to the Looper of the thread that makes this
		// first call. Every handleMessage therefore runs on that thread, and that thread must
		// already have a Looper.
		if (sHandler == null) {
			sHandler = new BCScannerHandler();
		}
		return sHandler;
	}
	
	public void init(Context context) {
		mContext = context;
	}
	
	/** 启动注册通知监听 */
	public void registerNotify() {
		// Each registration uses the opcode as the message what and passes no extra object.
		// handleMessage relies on exactly these five whats.
		BCScannerCommands.getInstance().registerForServerGeneralResponse(
				this, ServerDecoderParamtesValuesResponse.PACKET_ID, null);
		BCScannerCommands.getInstance().registerForServerGeneralResponse(
				this, ServerGeneralSuccessResponse.PACKET_ID, null);
		BCScannerCommands.getInstance().registerForServerGeneralResponse(
				this, ServerGeneralAbortResponse.PACKET_ID, null);
		BCScannerCommands.getInstance().registerForServerGeneralResponse(
				this, ServerDecoderRevisionResponse.PACKET_ID, null);
		BCScannerCommands.getInstance().registerForServerGeneralResponse(
				this, ServeDecoderCapabilitesResponse.PACKET_ID, null);
	}
	
	/** 终止注册通知监听 */
	public void unregisterNotify() {
		// Removal is keyed by this handler object, the same one passed in all five registrations
		// above.
		BCScannerCommands.getInstance().unregisterForServerGeneralResponse(BCScannerHandler.this);
	}

	/** 处理通知监听结果 */
	@Override
	public void handleMessage(Message msg) { 
		// msg.obj is expected to be an AsyncResult whose result is the response object; the cases
		// below cast that result to Packet.
		AsyncResult ar = (AsyncResult) msg.obj;
		
		// 处理通知结果
		switch (msg.what) {
			case ServerDecoderParamtesValuesResponse.PACKET_ID:
				// 服务状态
				handlerServerParametesValues(ar.result);
				break;
				
			// Success and abort carry no data used here. Which of the two opcodes arrived alone
			// decides the boolean handed to the dispatcher.
			case ServerGeneralSuccessResponse.PACKET_ID:
				// 服务成功答复
				BCScannerDispatcher.getInstance().dispatchServerUserSettingResultHandler(true);
				break;
				
			case ServerGeneralAbortResponse.PACKET_ID:
				// 服务失败答复
				BCScannerDispatcher.getInstance().dispatchServerUserSettingResultHandler(false);
				break;
				
			case ServerDecoderRevisionResponse.PACKET_ID:
				// 服务返回版本号
				handlerServerRevisionReport(ar.result);
				break;
				
			case ServeDecoderCapabilitesResponse.PACKET_ID:
				// 服务决定者功能项
				handlerServerDecoderCapablitesReport(ar.result);
				break;
				
			// Any what other than the five registered opcodes throws. Registering this handler for
			// another opcode without adding a case would crash message handling.
			default :
				throw new RuntimeException("unexpected event not handled");
		}		
	}
	
	/** 处理服务返回状态 */
	private void handlerServerParametesValues(Object obj) {
		ServerDecoderParamtesValuesResponse sdpvr = new ServerDecoderParamtesValuesResponse();
		sdpvr.initPacket((Packet) obj);
		sdpvr.initExpand();
	}
	
	/** 处理服务返回版本号 */
	private void handlerServerRevisionReport(Object obj) {
		// The object is parsed again into a fresh ServerDecoderRevisionResponse, so getVersion
		// reads from this local copy after initExpand.
		ServerDecoderRevisionResponse sdpvr = new ServerDecoderRevisionResponse();
		sdpvr.initPacket((Packet) obj);
		sdpvr.initExpand();
		
		// 分发结果至指定服务端版本号处理方法
		BCScannerDispatcher.getInstance().dispatchServerReportVersionHandler(sdpvr.getVersion());
	}
	
	/** 处理服务决定者所属功能项 */
	private void handlerServerDecoderCapablitesReport(Object obj) {
		ServeDecoderCapabilitesResponse sdcr = new ServeDecoderCapabilitesResponse();
		sdcr.initPacket((Packet) obj);
		sdcr.initExpand();
	}
}

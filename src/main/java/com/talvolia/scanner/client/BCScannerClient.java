/*
 * Drives a barcode scanner over a serial port through one shared client. init wires in the command
 * registry, the notification handler and a ScannerExtendClient that encodes and parses packets,
 * then initialises the inherited serial client. Each public request method builds a request packet
 * and sends it with the trigger key held down around the send. Incoming packets reach
 * handlerReceiveData, which builds a typed response by opcode, lets the inherited request handling
 * see it where applicable, then broadcasts it through BCScannerCommands to the registrants,
 * chiefly BCScannerHandler, which onOpenDone subscribes and onCloseDone removes.
 */
package com.talvolia.scanner.client;

import android.content.Context;

import jalleria.TrigerKey;

import com.talvolia.component.serialport.SerialPortV1Client;
import com.talvolia.protocol.datatype.UINT16;
import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.protocol.Packet;
import com.talvolia.scanner.protocol.client.ServerDecoderAimSwitchRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderCapabilitesRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderDisableRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderIntoSleepModeRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderLedSwitchRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderRevisionRequest;
import com.talvolia.scanner.protocol.client.ServerDecoderWorkingRequest;
import com.talvolia.scanner.protocol.client.ServerDisableAllBarcodeRequest;
import com.talvolia.scanner.protocol.client.ServerFactoryDefaultRequest;
import com.talvolia.scanner.protocol.client.ServerPresentationViewRequest;
import com.talvolia.scanner.protocol.client.ServerUsersPreferencesDoubleParamRequest;
import com.talvolia.scanner.protocol.client.ServerUsersPreferencesRequest;
import com.talvolia.scanner.protocol.server.ServeDecoderCapabilitesResponse;
import com.talvolia.scanner.protocol.server.ServerDecoderParamtesValuesResponse;
import com.talvolia.scanner.protocol.server.ServerDecoderRevisionResponse;
import com.talvolia.scanner.protocol.server.ServerGeneralAbortResponse;
import com.talvolia.scanner.protocol.server.ServerGeneralSuccessResponse;
import com.talvolia.scanner.util.LogUtil;

/** **************************************************************************************
 *
 * 功能描述:连接BC1扫描设备端，提供相应功能接口。该类功能完成，依赖于成功获取到串口文件，
 * 并且连接串口文件输出流以及输入流，以至于完成一个请求命令与相应的业务处理。
 *
 *@category      扫描
 *
** **************************************************************************************/

public final class BCScannerClient extends SerialPortV1Client {
	protected static final int MAG_CLIENT_EVENT_REPORT_REQUEST = 2;
	protected static final int MAG_CLIENT_ORDER_COMPLETE_REQUEST = 5;
	protected static final int MAG_CLIENT_ORDER_SELECT_REQUEST = 4;
	protected static final int MAG_CLIENT_REVIEW_RESULT_REQUEST = 3;
	protected static final int MSG_CLIENT_PARAM_REQUEST = 0;
	protected static final int MSG_CLIENT_SYS_INFO_REQUEST = 1;

	/** TAG 标识   */
	private static final String TAG = BCScannerClient.class.getSimpleName();
	
	/** 本类型的实例   */
	private static BCScannerClient sClient = null;
	
	/** 环境对象   */
	private Context mContext = null;	
	
	/** 扫描命令集合对象   */
	private BCScannerCommands mCommands = null;
	
	/** 处理扫描服务传递数据对象   */
	private BCScannerHandler mHandler;

	/** 获取ScannerClient的实例 */
	public static BCScannerClient getInstance() {
		// Creates the instance lazily on the first call; every later call returns the same object,
		// so the state set by init is shared by all callers.
		if (sClient == null) {
			sClient = new BCScannerClient();
		}
		return sClient;
	}
	
	/** 初始化ScannerClient */
	public final void init(Context context, String serialFile, int baudRate, int flags) { 
		// onOpenDone and onCloseDone dereference mHandler, so they rely on this method having set
		// it first.
		mContext = context;

		mCommands = BCScannerCommands.getInstance();
		mHandler = BCScannerHandler.getInstance();
		
		// 初始化扩展Client实例
		super.initClient(new ScannerExtendClient(mContext));	
		
		// Runs after initClient, so the ScannerExtendClient is already set on the base client when
		// the serial file, baud rate and flags are handed over unchanged.
		super.init(serialFile, baudRate, flags);
	}

	@Override
	public boolean canSend() { 
		// Allows sending only while isOpen() reports true.
		return isOpen();
	}

	/**
	 * Once the port is open, subscribes BCScannerHandler to the five response opcodes, so the
	 * broadcasts from handlerReceiveData have a receiver.
	 */
	@Override
	public void onOpenDone() { 
		// 注册通知
		mHandler.registerNotify();
	}

	/**
	 * Reverses onOpenDone by dropping the subscriptions made there when the port closes.
	 */
	@Override
	public void onCloseDone() { 
		// 取消注册通知
		mHandler.unregisterNotify();
	}
	
	/** 发送主机请求数据包 */
	private void sendHostData(Object object) {
		// 电动扳机按下
		TrigerKey.getInstance().trigerDown();
		
		// 发送请求数据
		sendData(object);	
		
		// 电动扳机抬起
		TrigerKey.getInstance().trigerUp();
	}

	/**
	 * Receives each packet the base client has parsed, casts it to Packet and routes it by opcode.
	 * An opcode outside the five cases falls through the switch and is dropped with no log and no
	 * notification.
	 */
	@Override
	public void handlerReceiveData(Object receive) {
		// 获取服务端相应数据
		Packet response = (Packet) receive;
		int opCode = response.getOpCode();
		
		// 分发处理服务端相应数据
		switch (opCode) {
		// Unlike the other four cases, parameter values are only broadcast and do not go through
		// handlerResponseForRequest.
		case ServerDecoderParamtesValuesResponse.PACKET_ID:
			// 参数值
			handlerServerParamvaluesResponse(response);
			break;
		case ServerGeneralSuccessResponse.PACKET_ID:
			// 成功
			handlerServerGeneralSuccessResponse(response);
			break;
		case ServerGeneralAbortResponse.PACKET_ID:
			// 失败
			handlerServerGeneralAbortResponse(response);
			break;
		case ServerDecoderRevisionResponse.PACKET_ID:
			// 版本号相应
			handlerServerRevisionResponse(response);
			break;
		case ServeDecoderCapabilitesResponse.PACKET_ID:
			// 功能相应
			handlerServerDecoderCapablilitesResponse(response);
			break;
		}
	}

	/** 处理服务器参数值返回 */
	private void handlerServerParamvaluesResponse(Packet response) {
		// initPacket loads the received packet and initExpand then fills the type-specific fields.
		// Every handler below uses this same two-step order before reading getOpCode.
		ServerDecoderParamtesValuesResponse sgr = new ServerDecoderParamtesValuesResponse();
		sgr.initPacket(response);
		sgr.initExpand();
		
		// 通知通用回调
		mCommands.notifyServerGeneralResponseRequest(sgr.getOpCode(), sgr);
	}
	
	/** 处理服务器通返回已收到 */
	private void handlerServerGeneralSuccessResponse(Packet response) {
		// handlerResponseForRequest runs before the broadcast, so the inherited request handling
		// sees each reply before the registrants do.
		ServerGeneralSuccessResponse sgr = new ServerGeneralSuccessResponse();
		sgr.initPacket(response);
		sgr.initExpand();
		
		// 处理回调请求业务
		handlerResponseForRequest(sgr);
		
		// 通知通用回调
		mCommands.notifyServerGeneralResponseRequest(sgr.getOpCode(), sgr);
	}
	
	/** 处理服务器返回拒绝 */
	private void handlerServerGeneralAbortResponse(Packet response) {
		// Follows the same path as the success case. BCScannerHandler turns this opcode into a
		// false setting result, where the success opcode gives true.
		ServerGeneralAbortResponse sgr = new ServerGeneralAbortResponse();
		sgr.initPacket(response);
		sgr.initExpand();
		
		// 处理回调请求业务
		handlerResponseForRequest(sgr);
		
		// 通知通用回调
		mCommands.notifyServerGeneralResponseRequest(sgr.getOpCode(), sgr);
	}
	
	/** 处理服务器分发版本号 */
	private void handlerServerRevisionResponse(Packet response) {
		// A revision reply goes both to the waiting revision request and to the broadcast.
		// BCScannerHandler reads the version from the broadcast copy.
		ServerDecoderRevisionResponse sgr = new ServerDecoderRevisionResponse();
		sgr.initPacket(response);
		sgr.initExpand();
		
		// 处理回调请求业务
		handlerResponseForRequest(sgr);
		
		// 通知通用回调
		mCommands.notifyServerGeneralResponseRequest(sgr.getOpCode(), sgr);
	}
	
	/** 处理服务处理功能能力 */
	private void handlerServerDecoderCapablilitesResponse(Packet response) {
		ServeDecoderCapabilitesResponse sgr = new ServeDecoderCapabilitesResponse();
		sgr.initPacket(response);
		sgr.initExpand();
		
		// 处理回调请求业务
		handlerResponseForRequest(sgr);
		
		// 通知通用回调
		mCommands.notifyServerGeneralResponseRequest(sgr.getOpCode(), sgr);
	}
	
	
	/********************************************************************************
	 * 
	 *            客户端请求相应服务端处理
	 * 
	********************************************************************************/
	
	/** 出厂设置 */
	public void handlerFactoryDefaultRequest() {
		// The request methods below only build a packet and call sendHostData. None of them waits
		// for a reply here; the reply comes back later through handlerReceiveData.
		ServerFactoryDefaultRequest sgr = new ServerFactoryDefaultRequest();
		
		// 发送请求
		sendHostData(sgr);
	}
	
	/** 获取服务端功能请求 */
	public void handlerServerDecoderCapabilitesRequest() {
		ServerDecoderCapabilitesRequest sdcr = new ServerDecoderCapabilitesRequest();
		
		// 发送请求
		sendHostData(sdcr);
	}

	/** 灯光开关请求 */
	public void handlerServerLEDSwitchRequest(boolean switching) {
		ServerDecoderLedSwitchRequest sdlr = new ServerDecoderLedSwitchRequest(switching);
		sendHostData(sdlr);
	}
	
	/** 校准条码开关请求 */
	public void handlerServerAimSwitchRequest(boolean switching) {
		ServerDecoderAimSwitchRequest sdar = new ServerDecoderAimSwitchRequest(switching);
		sendHostData(sdar);
	}
	
	/** 转换码制请求 */
	public void handlerServerDecoderDisableRequest(boolean disable) {
		// The flag is inverted before it reaches the packet: disable true builds the request with
		// false, and disable false builds it with true.
		ServerDecoderDisableRequest sswr = new ServerDecoderDisableRequest(!disable);
		sendHostData(sswr);
	}
	
	/** 工作模式请求 */
	public void handlerServerDecoderStartRequest(boolean start) {
		ServerDecoderWorkingRequest sswr = new ServerDecoderWorkingRequest(start);
		sendHostData(sswr);
	}
	
	/** 进入睡眠 */
	public void handlerServerDecoderIntoSleepRequest() {
		ServerDecoderIntoSleepModeRequest sdis = new ServerDecoderIntoSleepModeRequest();
		sendHostData(sdis);
	}
	
	/** 展示模式请求 */
	public void handlerServerPresentationViewRequest(int value) {
		ServerPresentationViewRequest spvr = new ServerPresentationViewRequest();
		// The parameter id is given as hex text with radix 16 and held in two bytes, while the
		// value is wrapped in a single UINT8.
		spvr.setParameter(new UINT16("F161", 16));
		spvr.setValue(new UINT8(value));
		
		sendHostData(spvr);
	}
	
	/** 扳机模式请求 */
	public void handlerServerTriggerModeRequest(int value) {
		ServerUsersPreferencesRequest sdtm = new ServerUsersPreferencesRequest();
		// Uses fixed one-byte parameter 0x8A on the same request type as
		// handlerUsersPreferenceSettingRequest, so calling that method with parameterId 0x8A
		// builds the same packet.
		sdtm.setParameter(new UINT8(0x8A));
		sdtm.setValue(new UINT8(value));
		
		sendHostData(sdtm);
	}
	
	/** 用户偏好参数设置请求 */
	public void handlerUsersPreferenceSettingRequest(int parameterId, int value) {
		// Both parameterId and value are wrapped in UINT8 and carried as single bytes. Ids that
		// need two bytes go through handlerUsersPreferenceDoubleParamSettingRequest.
		ServerUsersPreferencesRequest sdtm = new ServerUsersPreferencesRequest();
		sdtm.setParameter(new UINT8(parameterId));
		sdtm.setValue(new UINT8(value));
		
		sendHostData(sdtm);
	}
	
	/** 用户偏好双字节参数设置请求 */
	public void handlerUsersPreferenceDoubleParamSettingRequest(int parameterId, int value) {
		ServerUsersPreferencesDoubleParamRequest sdtm = new ServerUsersPreferencesDoubleParamRequest();
		// Only the parameter id widens to UINT16 here; the value stays a single UINT8, as in the
		// one-byte variant.
		sdtm.setParameter(new UINT16(parameterId));
		sdtm.setValue(new UINT8(value));
		
		sendHostData(sdtm);
	}
	
	/** 版本号请求 */
	public void handlerServerRevisionRequest() {
		ServerDecoderRevisionRequest sdrr = new ServerDecoderRevisionRequest();
		sendHostData(sdrr);
	}
	
	/** 关闭所有码请求 */
	public void handlerServerDisableAllCodeRequest() {
		ServerDisableAllBarcodeRequest sdar = new ServerDisableAllBarcodeRequest();
		sendHostData(sdar);
	}

	@Override
	public void onException(String className, Exception e) {
		// Exceptions from the base client are only logged through their toString. Nothing is
		// rethrown or sent to listeners, and className is not used.
		LogUtil.e(TAG, "BCScannerClient", e.toString());
	}	
	
}

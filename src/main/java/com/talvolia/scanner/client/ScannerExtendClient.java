/*
 * Supplies the protocol hooks that the serial base client calls. Packets become bytes through
 * getPacketBuffer, incoming bytes are parsed into Packet objects, and a reply is matched to a
 * pending request by opcode. isRejectToResolve stores whether the write queue is empty.
 * resolveReceiveData reads that stored flag, so it follows the latest isRejectToResolve call, and
 * when the flag is set it hands raw bytes to the dispatcher instead of parsing them. Results of
 * sent requests go back to callers as Android Messages, and the remaining methods set timing
 * defaults or log.
 */
package com.talvolia.scanner.client;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import com.talvolia.component.android.os.AsyncResult;
import com.talvolia.component.client.DataRequest;
import com.talvolia.component.client.IExtendClient;
import com.talvolia.component.client.IRequestCallback;
import com.talvolia.component.client.ReqeustStatus;
import com.talvolia.component.client.ResolveResult;
import com.talvolia.protocol.base.BasePacket;
import com.talvolia.scanner.dispatcher.BCScannerDispatcher;
import com.talvolia.scanner.protocol.Packet;
import com.talvolia.scanner.util.LogUtil;

import java.util.LinkedList;

public class ScannerExtendClient implements IExtendClient {

	/** TAG 标识 */
	private static final String TAG = ScannerExtendClient.class
			.getSimpleName();
	
	/** 当前应用环境全局对象   */
	private Context mContext = null;
	
	/** 是否拒绝解析指读取的数据   */
	private boolean isRejectToResolve = false;

	/** ScannerExtendClient构造函数 */
	public ScannerExtendClient(Context context) {
		mContext = context;
	}

	/** 获取重复发送数量  */
	@Override
	public int obtainRepeatSendCount() { 
		return 1;
	}

	/**
	 * 配置时解析接收数据，输入数据跟输出的数据
	 * 
	 * @param receiveData
	 *            串口读取数据
	 * @return 转义后数据返回
	*/
	@Override
	public byte[] decodeReceiveData(byte[] receiveData) {

		// Returns the same array, so resolveReceiveData sees the serial bytes exactly as read.
		return receiveData;
	}

	/** 对需要发送的数据进行编码处理，获取发送数据块  */
	@Override
	public byte[] encodeSendData(Object send) {
		return ((Packet) send).getPacketBuffer();
	}
	
	/**  解析接收的BytesBuffer数据对象 */

	@Override
	public ResolveResult resolveReceiveData(byte[] buffer, int to) {
		ResolveResult result = null;
		Packet receivePacket = new Packet();	
		
		// With no request queued, the bytes are not parsed and result stays null. A lone zero byte
		// is dropped; anything else, for example a two-byte buffer, goes raw to the dispatcher.
		if (isRejectToResolve) {
			// 在接受准备前发送的命令出现不能读数据时，直接分发返回数据读取
			if (buffer.length == 1 && buffer[0] == 0) {
				// 忽略这个字段返回
			} else {
				BCScannerDispatcher.getInstance().dispatchServerMessageHandler(buffer);
			}
		} else {
			// initPacket parses buffer up to to and reports a status code plus the position it
			// reached. That position is handed back in the ResolveResult.
			BasePacket.InitResult initResult = receivePacket.initPacket(buffer, to);
			
			// 解析返回结果
			ResolveResult.ResolveStatus status = null;
			// Codes 0 to 3 map to SUCCESS, ERROR, EMPTY and WAIT. Any other code, for example 7,
			// is treated as SUCCESS.
			switch (initResult.result) {
			case 0:
				status = ResolveResult.ResolveStatus.SUCCESS;
				break;
			case 1:
				status = ResolveResult.ResolveStatus.ERROR;
				break;
			case 2:
				status = ResolveResult.ResolveStatus.EMPTY;
				break;
			case 3:
				status = ResolveResult.ResolveStatus.WAIT;
				break;
			default:
				status = ResolveResult.ResolveStatus.SUCCESS;
				break;
			}
	
			result = new ResolveResult(initResult.position, status, receivePacket);
		}

		return result;
	}

	/** 检索定位查找需要的结果    */

	@Override
	public boolean findRequestData(DataRequest data, Object receive) {
		// A request can match only after it has been sent at least once. The match is on the
		// reply's opcode against the one the request expects, not on a serial number.
		if (data.getSendCount() > 0) {
			// 如果请求的id与接收到返回id相同，则可考虑为键入的相应结果
			int receiveCommandId = ((Packet) receive).getOpCode();
			
			// 获取返回参数ID序列
			int responseCommandId = ((BasePacket) data.getPacket()).obtainResponseId();
			if (receiveCommandId == responseCommandId) { 
				return true;
			}
		}

		return false;
	}

	/**
	 * 打印即将发送的数据内容
	 * 
	 * @param data
	 * @param size   请求数据大小
	 * @param sendedSize 响应数据大小
	*/	
	@Override
	public void describeSendingData(DataRequest data, int size, int sendedSize) { 
		
		if (data != null) {
			LogUtil.d(TAG, "describeSendingData", "send packet : "
					+ (data.getPacket() == null ? data.getPacket() : data
							.getPacket().getClass().getSimpleName())
					+ ", send count : " + data.getSendCount()
					+ ", System.currentTimeMillis()=" + System.currentTimeMillis()
					+ ", requestSize=" + size + ", responseSize=" + sendedSize);
		}
	}

	/**
	 * 打印串口发送数据的结果
	 * 
	 *@param callback 请求Handler对象
	 *@param requestStatus 发送结果
	 *@param sendPacket 发送的数据
	 *@param receivePacket 接收到的数据
	 *        
	 */
	@Override
	public void describeSendedData(IRequestCallback callback,
			ReqeustStatus requestStatus, Object sendPacket, Object receivePacket) { 
		
		// Both packets are cast to BasePacket to print their hex form, so they must be BasePacket
		// instances or null.
		LogUtil.i(
				TAG,
				"describeSendedData",
				"callback=" + ((callback != null) ? callback.toString() : callback)
						+ ", reqeustStatus=" + requestStatus.toString()
						+ ", sendPacket="
						+ ((sendPacket != null) ? sendPacket.getClass().getSimpleName() + " : " + ((BasePacket) sendPacket).getPacketHexString() : sendPacket)
						+ ", receivePacket="
						+ ((receivePacket != null) ? receivePacket.getClass().getSimpleName() + " : " + ((BasePacket) receivePacket).getPacketHexString() : receivePacket));
		
	}

	/** 打印当前client作物打开结果   */
	@Override
	public void describeOpenResult(int openResult) { 
		LogUtil.i(TAG, "describeOpenResult", "open client result : " + openResult);
	}

	/** 打印当前client关闭结果   */
	@Override
	public void describeCloseResult(int closeResult) { 
		LogUtil.i(TAG, "describeCloseResult", "close client result : " + closeResult);
	}

	/** 打印接数据发送成功之后发送
	 * @param size 收数据成功之后返回的发送字符串大小
	 * @param send 实际发送的数据
	*/
	@Override
	public void describeSendResult(int size, Object send) { 
		LogUtil.d(TAG, "describeSendResult", "sended data size : " + size);
	}
	
	/** 打印接收数据的大小
	 * @param size 读数据字节数大小
	*/
	@Override
	public void describeReceiveResult(int size) { 
		LogUtil.d(TAG, "describeReceiveResult", "received data size : " + size);
	}	

	/** 获取当前时间的毫秒的方法   */
	@Override
	public long obtainCurrentTimeMillis() { 
		// elapsedRealtime counts from boot and is not changed by wall-clock adjustments, so
		// timeout arithmetic stays consistent if the system time is reset.
		return SystemClock.elapsedRealtime();
	}
	

	/** 获取发送超时时限，未指定时使用默认值   */
	@Override
	public long obtainTimeoutSendTime(int sendedCount, long timeout) { 
		int rate = 1;
		// A timeout of 0 means unspecified and becomes 500, in the same unit as
		// obtainCurrentTimeMillis. With rate fixed at 1, a timeout of 1200 stays 1200, and
		// sendedCount never affects the result.
		timeout = (timeout == 0 ? 500 : timeout);
		timeout = timeout * rate;
		
		return timeout;
	}
	

	/** 类的DataRequest信息输入到本类请求处理数据转换接口   */
	@Override
	public DataRequest initSendData(DataRequest data) { 
		
		// 配置输入输出对应序列信息
		BasePacket packet = (BasePacket) data.getPacket();
		// A packet whose response id equals the invalid id has no reply to match and is sent as a
		// response.
		if (packet.obtainResponseId() == packet.obtainInvalidPacketId()) {
			data.setType(DataRequest.PROCESS_RESPONSE);
		}
		
		// 重新配置序列信息，但是不需要配置随机序列号，以至于获得相应的结果
		packet.initPacket(packet.obtainPacketId(), packet.getClientId(),
				packet.getCommandSerial(), packet.obtainDataHexString());
		
		return data;
	}
	

	/** 发送数据后的结果回调接口   */
	@Override
	public void sendDataResult(Object msgCallback, ReqeustStatus status, Object send, Object receive) { 		
		// A null callback means no reply is delivered. Otherwise the status and received object
		// are attached to the Message, which is then sent to its target Handler.
		if (msgCallback != null) {

			Message msg = (Message) msgCallback;
			AsyncResult.forMessage(msg, status, receive, null);
			msg.sendToTarget();
		}
	}

	
	/** 是否拒绝处理读取的数据接口   */
	@Override
	public boolean isRejectToResolve(LinkedList<DataRequest> writeQueue) {

		// True exactly when no request is queued for writing. The answer is also kept in the field
		// that resolveReceiveData reads.
		isRejectToResolve = (writeQueue.size() == 0);
		return isRejectToResolve;
	}

}

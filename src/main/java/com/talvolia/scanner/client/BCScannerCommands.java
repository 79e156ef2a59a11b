package com.talvolia.scanner.client;

import android.os.Handler;

import com.talvolia.component.android.os.Registrant;
import com.talvolia.component.android.os.RegistrantList;

/**************************************************************************************
 *
 * 功能描述:封装所有扫描请求命令，直接提供外部调用，无需关系到实际命令发送方式以及查找命令
 * 对应响应结果值。
 *
 *@category      扫描
 *
**************************************************************************************/

public class BCScannerCommands {
	/** TAG 标识   */
	private static final String TAG = BCScannerCommands.class.getSimpleName();
	
	/** 本类型的实例   */
	private static BCScannerCommands sCommands = null;
	
	/** 服务端通用回复登记    */
	protected RegistrantList mServerGeneralResponseRegistrants = new RegistrantList();
	
	/** 服务端设置事件   */
	protected Registrant mServerEventSetRequestRegistrant = null;
	
	/** 服务端正常答复   */
	protected Registrant mServerSuccessRequestRegistrant = null;
	
	/** 获取BCScannerCommands实例 */
	public static BCScannerCommands getInstance() {
		// Shared by BCScannerClient and BCScannerHandler, so the notifier and the listener work on
		// the same registrant list.
		if (sCommands == null) {
			sCommands = new BCScannerCommands();
		}
		return sCommands;
	}
	
	/********************************************************************************
	 * 
	 *            接收服务端数据监听注册处理
	 * 	
	********************************************************************************/
	
	/** 
	 * 注册监听获取服务端主题数据包
	 * 
	 * @param h  - 接收处理请求的Handler
	 * @param what - Handler匹配接收消息主题
	 * @param obj - 发送消息主题的obj
	 * 
	 */
	public void registerForServerGeneralResponse(Handler h, int what, Object obj) {
		Registrant r = new Registrant(h, what, obj);
		// One handler can be added several times with different what values, as BCScannerHandler
		// does for five opcodes.
		mServerGeneralResponseRegistrants.add(r);
	}
	
	/** 
	 * 取消服务端数据包监听回调
	 * 
	 * @param h - 取消服务端数据包监听处理Handler
	 * 
	 */
	public void unregisterForServerGeneralResponse(Handler h) {
		// Used by BCScannerHandler.unregisterNotify to drop its registrations by handler.
		mServerGeneralResponseRegistrants.remove(h);
	}
	
	/** 
	 * 取消服务端数据包监听回调
	 * 
	 * @param what - 取消服务端数据包监听处理显示表识
	 * 
	 */
	public void unregisterForServerGeneralResponse(int what) {
		mServerGeneralResponseRegistrants.remove(what);
	}
	

	/** 
	 * 触发服务端请求回调的事件通知
	 * 
	 * @param what - 客户端检索回调标识
	 * @param result  - 通知所带操作返回结果
	 * 
	 */
	public void notifyServerGeneralResponseRequest(int what, Object result) {
		// BCScannerClient passes the response opcode as what.
		mServerGeneralResponseRegistrants.notifyResult(what, result);
	}
	
	/** 
	 * 设置服务端数据包监听回调
	 * 
	 * @param h  - 服务端数据包监听处理Handler
	 * @param what - 服务端数据包监听处理显示表识
	 * @param obj - 对于通知事件调用的上下文
	 * 
	 */
	public void setServerEventSetRequest(Handler h, int what, Object obj) {
		// 这里只处理一个的实现情况，所以此处不用集合对象
		mServerEventSetRequestRegistrant = new Registrant(h, what, obj);
	}
	
	/** 
	 * 取消服务端数据包监听回调
	 * 
	 * @param h - 取消服务端数据包监听处理Handler
	 * 
	 */
	public void unSetServerEventSetRequest(Handler h) {
		// Only the single registrant is cleared, and h is not compared with it.
		if (mServerEventSetRequestRegistrant != null) {
			mServerEventSetRequestRegistrant.clear();
		}
	}
	

	/** 
	 * 注册/取消服务端回调动作监听时，注册动作通知调用
	 * 
	 *@param result - 通知结果
	 * 
	 */
	public void notifyServerEventSetRequest(Object result) {
		// Does nothing until setServerEventSetRequest has been called.
		if (mServerEventSetRequestRegistrant != null) {
			mServerEventSetRequestRegistrant.notifyResult(result);
		}
	}
}

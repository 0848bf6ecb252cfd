/*
 * Holds the passenger's single in-progress order and the app-wide status, and turns order results
 * into screen changes. The request methods (createOrder, getOrderTracking, cancelOrder,
 * paySuccess, evaluateOrder) build HttpService calls from the stored order, and they print any
 * exception instead of throwing it. Most *Deal methods store the latest car, driver and fee data
 * and call UiManager only when the current appStatus allows the transition. appStatus also drives
 * the two polling threads: RefreshOrderStatusThread runs while an order is searching, dispatched,
 * got on or paying, and UsableCarsManager runs while the status is DEFAULT, NORMAL_READY or
 * searching. resetOrder clears the order data back to DEFAULT.
 */
package net.dorlevik.cabpassenger.service;

import java.util.List;

import net.dorlevik.cabpassenger.common.Constants;
import net.dorlevik.cabpassenger.common.PassengerConst;
import net.dorlevik.cabpassenger.enums.AppStatus;
import net.dorlevik.cabpassenger.http.bean.request.CreateOrderRequest;
import net.dorlevik.cabpassenger.http.interaction.HttpService;
import net.dorlevik.cabpassenger.utils.DateUtil;
import net.dorlevik.cabpassenger.utils.FunUtils;
import net.dorlevik.cabpassenger.vo.CarInfo;
import net.dorlevik.cabpassenger.vo.CurrentOrder;
import net.dorlevik.cabpassenger.vo.DispatchInfo;
import net.dorlevik.cabpassenger.vo.DriverInfo;
import net.dorlevik.cabpassenger.vo.FeeInfo;
import net.dorlevik.cabpassenger.vo.FeeStrategy;
import net.dorlevik.cabpassenger.vo.Gps;
import net.dorlevik.cabpassenger.vo.Origin;

public class OrderManager {

	/**
	 * Created lazily by getInstance on first use; the private constructor keeps other classes from
	 * making a second one.
	 */
	private static OrderManager instance=null;
	/**
	 * Volatile because the polling loops in RefreshOrderStatusThread and UsableCarsManager read it
	 * from their own threads while other code changes it.
	 */
	private volatile AppStatus appStatus=AppStatus.DEFAULT;
	/**
	 * Set by createOrder or setCurrentOrder and cleared by resetOrder; the tracking, cancel, pay
	 * and evaluate requests all read its order id.
	 */
	private CurrentOrder currentOrder;
	/**
	 * feeStrategies and retainerFee change only through their setters; resetOrder leaves both
	 * untouched.
	 */
	private List<FeeStrategy> feeStrategies;
	/**
	 * Car, driver and fee data are replaced by each dispatched, got-on or paying report and
	 * cleared by resetOrder; evaluateOrder reads the car and driver numbers from them.
	 */
	private DriverInfo myDriverInfo;
	private CarInfo myCarInfo;
	private Float retainerFee;
	private FeeInfo myFeeInfo;
	private DispatchInfo myDispatchInfo;
	
	public static OrderManager getInstance() {
		if(instance==null){
			instance=new OrderManager();
		}
		return instance;
	}
	
	private OrderManager(){
	}
	/**
	 * 创建订单请求
	 * @param startOrigin
	 * @param endOrigin
	 * @param carType
	 */
	public void createOrder(Origin startOrigin, Origin endOrigin,int carType){
	    // Fields come from the two origins, the stored passenger mobile and fixed values: order
	    // type 0 and empty remarks. Spaces are stripped from addresses, so "Main St 5" is sent as
	    // "MainSt5".
	    CreateOrderRequest request=new CreateOrderRequest();
	    request.setCarType(carType);
	    request.setDestAddrName(endOrigin.getAddress().replace(" ", ""));
	    request.setDestLat(endOrigin.getPointLat());
	    request.setDestLon(endOrigin.getPointLon());
	    request.setMobile(PassengerConst.mobile);
	    request.setOrderAddrName(startOrigin.getAddress().replace(" ", ""));
	    request.setOrderLat(startOrigin.getPointLat());
	    request.setOrderLon(startOrigin.getPointLon());
	    request.setOrderTime(DateUtil.getTimeLong());
	    request.setOrderType(0);
	    request.setRemarks("");
	    
	    // currentOrder is filled from the request before the coordinates are converted, so it
	    // keeps the coordinates as given in the origins while only the request carries the
	    // converted ones; moving the conversion above this block would change what currentOrder
	    // stores. It is replaced even when the HTTP call below fails.
	    currentOrder=new CurrentOrder();
	    currentOrder.setCustomerName(PassengerConst.customerInfo.getNickName());
	    currentOrder.setDestLat(request.getDestLat());
	    currentOrder.setDestLon(request.getDestLon());
	    currentOrder.setDestPlace(request.getDestAddrName());
	    currentOrder.setOrderLat(request.getOrderLat());
	    currentOrder.setOrderLon(request.getOrderLon());
	    currentOrder.setOrderTel(request.getMobile());
	    currentOrder.setOrderTime(System.currentTimeMillis());
	    currentOrder.setOrderType(request.getOrderType());
	    currentOrder.setPickupPlace(request.getOrderAddrName());
	    currentOrder.setSimpleMsg(request.getRemarks());
	    currentOrder.setCarType(request.getCarType());
	    // appStatus is left as is here; the move to searching is done separately by
	    // lookingCarDeal.
	    Gps desGps = FunUtils.bd09_To_wgs84(request.getDestLat(),request.getDestLon());
	    Gps orderGps = FunUtils.bd09_To_wgs84(request.getOrderLat(), request.getOrderLon());
	    request.setDestLat(desGps.getLat());
	    request.setDestLon(desGps.getLon());
	    request.setOrderLat(orderGps.getLat());
	    request.setOrderLon(orderGps.getLon());
	    // A failure is only printed, so the caller gets no signal that the order was not sent.
	    try {
			HttpService.getInstance().createOrder(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取费率策略
	 */
	public void getFeeStrategieses(){
		try {
			HttpService.getInstance().getFeeStrategies();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 刷新订单状态
	 */
	public void getOrderTracking(){
		// Called on every pass of RefreshOrderStatusThread; if currentOrder is null, the
		// getOrderId call throws inside the try, the exception is printed and the next poll tries
		// again.
		try {
			HttpService.getInstance().getOrderTracking(currentOrder.getOrderId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 乘客取消订单
	 * @param cancalReason
	 */
	public void cancelOrder(int cancalReason){
		try {
			HttpService.getInstance().cancelOrder(currentOrder.getOrderId(), cancalReason);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 付款成功
	 * @param payment
	 * @param payType
	 */
	public void paySuccess(double payment,int payType){
		try {
			HttpService.getInstance().paySuccess(currentOrder.getOrderId(), payment, payType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 评价订单
	 * @param evaluation
	 */
	public void evaluateOrder(int evaluation){
		try {
			// Needs an order plus car and driver info from an earlier dispatchedDeal or
			// customerGotonDeal; if any is missing, the exception is printed and nothing is sent.
			HttpService.getInstance().evaluateOrder(currentOrder.getOrderId(), myCarInfo.getCarNo(), 
					myDriverInfo.getDriverNo(), evaluation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 恢复客户界面
	 */
	public void recovery(){
		// Restores status and screen for an order that is still set when the UI comes back; for
		// example ORDER_STATUS_PAYING sets PAYING and posts the paying recovery screen. A status
		// outside the switch leaves appStatus unchanged, so the thread started below ends at once
		// unless that old status is one it polls on.
		if(currentOrder!=null){
			RefreshOrderStatusThread refreshOrderStatusThread=new RefreshOrderStatusThread();
			switch(currentOrder.getOrderStatus()){
			case Constants.ORDER_STATUS_SEARCHING:
				appStatus=AppStatus.COMMON_SEARCHING_FOR_CAR;
				UiManager.getInstance().recoveryFindingCarsUpdate();
				break;
			case Constants.ORDER_STATUS_DISPATCHED:
				appStatus=AppStatus.CAR_BIDDED;
				UiManager.getInstance().recoverydispatchedUpdate();
				break;
			case Constants.ORDER_STATUS_GOT_ON:
				appStatus=AppStatus.GET_ON;
				UiManager.getInstance().recoveryCustomerGotonUpdate();
				break;
			case Constants.ORDER_STATUS_PAYING:
				appStatus=AppStatus.PAYING;
				UiManager.getInstance().recoveryPayingUpdate();
				break;
			default:break;
			}
			// 状态设置后再启动轮询，否则线程可能因旧状态立即退出
			refreshOrderStatusThread.start();
		}
	}
	/**
	 * 刷新到调度中状态
	 */
	public void lookingCarDeal(){
		// Only NORMAL_READY moves to searching, so a repeat call while already searching does not
		// refresh the screen again.
		if(appStatus==AppStatus.NORMAL_READY){
			appStatus=AppStatus.COMMON_SEARCHING_FOR_CAR;
			UiManager.getInstance().findingCarsUpdate();
		}
	}
	/**
	 * 刷新无单状态
	 */
	public void forOrderNoDeal(){
		// Ignored unless searching, so a no-order report after a car is dispatched does not wipe
		// the order.
		if(appStatus==AppStatus.COMMON_SEARCHING_FOR_CAR){
			resetOrder();
			UiManager.getInstance().forOrderNo();
		}
	}
	/**
	 * 刷新车辆已应单状态
	 * @param carInfo
	 * @param driverInfo
	 */
	public void dispatchedDeal(CarInfo carInfo,DriverInfo driverInfo){
		// Car and driver are replaced on every report, but the screen switch runs only on the
		// first change into CAR_BIDDED; later polls that still report dispatched just refresh the
		// stored info.
		myCarInfo=carInfo;
		myDriverInfo=driverInfo;
		if(appStatus!=AppStatus.CAR_BIDDED){
			appStatus=AppStatus.CAR_BIDDED;
			UiManager.getInstance().dispatchedUpdate();
		}
	}
	/**
	 * 刷新乘客已上车状态
	 * @param carInfo
	 * @param driverInfo
	 * @param feeInfo
	 */
	public void customerGotonDeal(CarInfo carInfo,DriverInfo driverInfo,FeeInfo feeInfo){
		myFeeInfo=feeInfo;
		myCarInfo=carInfo;
		myDriverInfo=driverInfo;
		// Same pattern as dispatchedDeal: data is stored every time, and the UI is told once per
		// change into GET_ON.
		if(appStatus!=AppStatus.GET_ON){
			UiManager.getInstance().customerGotonUpdate();
			appStatus=AppStatus.GET_ON;
		}
	}
	/**
	 * 刷新待付款状态
	 * @param feeInfo
	 */
	public void payingDeal(FeeInfo feeInfo){
		// The fee is always stored, but only the first change into PAYING passes it to the UI;
		// later fee reports update only myFeeInfo.
		myFeeInfo=feeInfo;
		if(appStatus!=AppStatus.PAYING){
			appStatus=AppStatus.PAYING;
			UiManager.getInstance().payingUpdate(feeInfo);
		}
	}
	/**
	 * 刷新订单结束状态
	 */
	public void finishDeal(){
		// Order data is kept; FINISH is outside both polling loops, so tracking and usable-car
		// polling stop at their next check, and clearing is left to resetOrder, for example via
		// evaluateSuccess.
		if(appStatus!=AppStatus.FINISH){
			appStatus=AppStatus.FINISH;
			UiManager.getInstance().finishUpdate();
		}
	}
	/**
	 * 刷新被取消状态
	 */
	public void orderCanceledDeal(){
		// Not guarded by status: any current state is reset to DEFAULT before OrderActivity is
		// told.
		resetOrder();
		UiManager.getInstance().orderCanceledUpdate();
	}
	/**
	 * 乘客取消订单成功，进入空闲状态
	 */
	public void passengerCancelSuccessH(){
		// Returns to NORMAL_READY without resetOrder, so currentOrder and the related data stay
		// set; this ends the tracking loop but keeps the usable-car loop running.
		if(appStatus==AppStatus.COMMON_SEARCHING_FOR_CAR){
			appStatus=AppStatus.NORMAL_READY;
			UiManager.getInstance().cancelOrderSuccessH();
		}
	}
	/**
	 * 乘客取消订单成功，返回主界面
	 */
	public void passengerCancelSuccessO(){
		// Unlike the H variant, this clears everything and goes to DEFAULT before the cancel
		// screen is told.
		resetOrder();
		UiManager.getInstance().cancelOrderSuccessO();
	}
	/**
	 * 评价成功
	 */
	public void evaluateSuccess(){
		UiManager.getInstance().evaluateSuccess();
		resetOrder();
	}
	/**
	 * 重置订单数据
	 */
	public void resetOrder(){
		// DEFAULT ends RefreshOrderStatusThread's loop and keeps UsableCarsManager's loop going.
		appStatus=AppStatus.DEFAULT;
		currentOrder=null;
		myDispatchInfo=null;
		myCarInfo=null;
		myDriverInfo=null;
		myFeeInfo=null;
	}
	/**
	 * 设置/获取 当前订单
	 * @return
	 */
	public CurrentOrder getCurrentOrder() {
		return currentOrder;
	}
	/**
	 * recovery does nothing while this is null, so an order restored from elsewhere has to be set
	 * here first.
	 */
	public void setCurrentOrder(CurrentOrder currentOrder) {
		this.currentOrder = currentOrder;
	}
	/**
	 * 获取司机信息
	 * @return
	 */
	public DriverInfo getMyDriverInfo() {
		return myDriverInfo;
	}
	/**
	 * 获取车辆信息
	 * @return
	 */
	public CarInfo getMyCarInfo() {
		return myCarInfo;
	}
	/**
	 * 获取费用信息
	 * @return
	 */
	public FeeInfo getMyFeeInfo() {
		return myFeeInfo;
	}
	/**
	 * 获取调度信息
	 * @return
	 */
	public DispatchInfo getMyDispatchInfo() {
		return myDispatchInfo;
	}
	/**
	 * 获取费率策略
	 * @return
	 */
	public List<FeeStrategy> getFeeStrategies() {
		return feeStrategies;
	}
	public void setFeeStrategies(List<FeeStrategy> feeStrategies) {
		this.feeStrategies = feeStrategies;
	}
	public AppStatus getAppStatus() {
		return appStatus;
	}
	/**
	 * Bypasses the guards and UI calls of the *Deal methods; setting a polling status here does
	 * not start any thread by itself.
	 */
	public void setAppStatus(AppStatus appStatus) {
		this.appStatus = appStatus;
	}
	public void setMyDriverInfo(DriverInfo myDriverInfo) {
		this.myDriverInfo = myDriverInfo;
	}
	public void setMyCarInfo(CarInfo myCarInfo) {
		this.myCarInfo = myCarInfo;
	}
	public void setMyFeeInfo(FeeInfo myFeeInfo) {
		this.myFeeInfo = myFeeInfo;
	}
	
	/**
	 * 获取基本车费
	 * @return
	 */
	public Float getRetainerFee(){
		return retainerFee;
	}
	/**
	 * 设置基本车费
	 * @param retainerFee
	 */
	public void setRetainerFee(Float retainerFee){
		this.retainerFee=retainerFee;
	}
}

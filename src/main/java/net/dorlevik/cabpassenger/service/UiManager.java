/*
 * Routes service-layer results to the screens. Most methods look up an activity through its static
 * getInstance and post a Runnable to that activity's getHandler(), so the activity's own method
 * runs from that handler's queue rather than directly in the caller; the named inner Runnables
 * carry one value each into those calls. Each method's target activity is fixed: live order
 * changes mostly go to OrderActivity, while the recovery* variants used by OrderManager.recovery
 * go to HomepageActivity. Toasts, loadNearEmpty and the progress dialog act directly, and
 * showProgress picks its context from curActivityName.
 */
package net.dorlevik.cabpassenger.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.List;

import net.dorlevik.cabpassenger.CustomAppllication;
import net.dorlevik.cabpassenger.activity.AboutActivity;
import net.dorlevik.cabpassenger.activity.ChangeMobileActivity;
import net.dorlevik.cabpassenger.activity.HomepageActivity;
import net.dorlevik.cabpassenger.activity.LoginActivity;
import net.dorlevik.cabpassenger.activity.OrderActivity;
import net.dorlevik.cabpassenger.activity.OrderCancalActivity;
import net.dorlevik.cabpassenger.activity.PersonalInformationActivity;
import net.dorlevik.cabpassenger.activity.SplashActivity;
import net.dorlevik.cabpassenger.common.ActName;
import net.dorlevik.cabpassenger.vo.CarInfo;
import net.dorlevik.cabpassenger.vo.DispatchInfo;
import net.dorlevik.cabpassenger.vo.FeeInfo;

public class UiManager {
	/**
	 * Created lazily on the first getInstance call; the constructor is private.
	 */
	private static UiManager instance=null;
	/**
	 * Static and reused by every showProgress call, so only the most recent dialog is held;
	 * cancelProgress acts on that one.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Starts as SPLASH and changes only through setCurActivityName; only showProgress reads it.
	 */
	private ActName curActivityName=ActName.SPLASH;
	
	public static UiManager getInstance() {
		if(instance==null){
			instance=new UiManager();
		}
		return instance;
	}
	
	private UiManager(){
	}
	/**
	 * 显示短时间Toast
	 * @param msg
	 */
	public void showShortToast(String msg){
		// Uses the application instance as context, so no activity has to be looked up.
		Toast.makeText(CustomAppllication.getInstance(),msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 显示长时间Toast
	 * @param msg
	 */
	public void showLongToast(String msg){
		Toast.makeText(CustomAppllication.getInstance(),msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * 显示进度条
	 * @param msg
	 */
	public void showProgress(String msg){
		// Context comes from the activity named by curActivityName; for any name not in the switch
		// it stays null, nothing is shown and a dialog already on screen is left alone.
		Context context=null;
		switch (getInstance().getCurActivityName()) {
		case SPLASH:
			context=SplashActivity.getInstance();
			break;
		case LOGIN:
			context=LoginActivity.getInstance();
			break;
		case HOMEPAGE:
			context=HomepageActivity.getInstance();
			break;
		case PERSONAL:
			context=PersonalInformationActivity.getInstance();
			break;
		case ORDER:
			context=OrderActivity.getInstance();
			break;
		case CHANGEMOBILE:
			context=ChangeMobileActivity.getInstance();
			break;
		case CANCELREASON:
			context=OrderCancalActivity.getInstance();
			break;
		default:
			break;
		}
		if(context!=null){
			// The previous dialog is cancelled first because the field is about to be overwritten,
			// after which that dialog could no longer be reached from here.
			cancelProgress();
			progressDialog=new ProgressDialog(context);
			progressDialog.setMessage(msg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
	}
	/**
	 * 取消进度条
	 */
	public void cancelProgress(){
		// Does nothing if no dialog was ever shown; the field is not cleared, so a later call
		// cancels the same dialog again.
		if(progressDialog!=null){
			progressDialog.cancel();
		}
	}
	/**
	 * 显示验证码
	 * @param code
	 */
	public void showVCode(String code){
		// The code travels inside ShowVerificationCode so the value is still there when the
		// handler runs the task.
		LoginActivity.getInstance().getHandler().post(new ShowVerificationCode(code));
	}
	/**
	 * 强制更新
	 * @param url
	 */
	public void forcedUpgrade(String url){
		// Forced and optional upgrades both go to SplashActivity and differ only in which of its
		// methods receives the URL.
		SplashActivity.getInstance().getHandler().post(new ForcedUpgrade(url));
	}
	/**
	 * 可选更新
	 * @param url
	 */
	public void needUpgrade(String url){
		SplashActivity.getInstance().getHandler().post(new NeedUpgrade(url));
	}
	/**
	 * 在关于界面可选更新
	 * @param url
	 */
	public void aboutNeedUpgrade(String url){
		// Same as needUpgrade, but routed to AboutActivity.
		AboutActivity.getInstance().getHandler().post(new AboutNeedUpgrade(url));
	}
	/**
	 * Splash开始运行
	 */
	public void SplashALoading(){
		// init is posted rather than called, so it runs from the splash handler's queue.
		SplashActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				SplashActivity.getInstance().init();
			}
		});
	}
	/**
	 * 从Login跳转到主界面
	 */
	public void loginAToHomepageA(){
		// Each screen switch is run by the activity being left, here LoginActivity opening the
		// home page.
		LoginActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				LoginActivity.getInstance().loginAToHomepageA();
			}
		});
	}
	/**
	 * 从Splash跳转到Login
	 */
	public void splashAToLoginA(){
		SplashActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				SplashActivity.getInstance().splashAToLoginA();
			}
		});
	}
	/**
	 * 从Splash跳转到主界面
	 */
	public void splashAToHomepageA(){
		SplashActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				SplashActivity.getInstance().splashAToHomepageA();
			}
		});
	}
	/**
	 * 加载身边车辆可用车
	 * @param carinfos
	 */
	public void loadNearEmpty(List<CarInfo> carinfos){
		// Unlike its neighbours, this calls HomepageActivity directly without a handler post, so
		// it runs in the caller.
		HomepageActivity.getInstance().loadNearEmpty(carinfos);
	}
	/**
	 * 显示变更手机号验证码
	 * @param code
	 */
	public void showCode(String code){
		ChangeMobileActivity.getInstance().getHandler().post(new ShowCode(code));
	}
	/**
	 * 变更手机号成功，返回上一界面
	 */
	public void finishChangeMobileA(){
		ChangeMobileActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				ChangeMobileActivity.getInstance().finishChangeMobileA();
			}
		});
	}
	/**
	 * 订单被取消
	 */
	public void orderCanceledUpdate(){
		// Reached from OrderManager.orderCanceledDeal after the order data has already been reset.
		OrderActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				OrderActivity.getInstance().orderCanceledUpdate();
			}
		});
	}
	/**
	 * 订单调度中
	 */
	public void findingCarsUpdate(){
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().findingCarsUpdate();
			}
		});
	}
	/**
	 * 恢复调度中
	 */
	public void recoveryFindingCarsUpdate(){
		// The recovery path used by OrderManager.recovery calls recoveryFindingCars, not the live
		// findingCarsUpdate method.
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().recoveryFindingCars();
			}
		});
	}
	/**
	 * 无单
	 */
	public void forOrderNo(){
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().forOrderNo();
			}
		});
	}
	/**
	 * 已调度
	 */
	public void dispatchedUpdate(){
		// A live dispatch moves from the home page to the order screen through HomepageAToOrderA;
		// this is why the later got-on, paying, finish and fee updates target OrderActivity.
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().HomepageAToOrderA();
			}
		});
	}
	/**
	 * 恢复已调度
	 */
	public void recoverydispatchedUpdate(){
		// On recovery the dispatched state is rebuilt from the home page instead of through
		// HomepageAToOrderA.
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().recoverydispatched();
			}
		});
	}
	/**
	 * 乘客已上车
	 */
	public void customerGotonUpdate(){
		OrderActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				OrderActivity.getInstance().passengersGetOn();
			}
		});
	}
	/**
	 * 恢复乘客已上车
	 */
	public void recoveryCustomerGotonUpdate(){
		// The got-on recovery also starts at HomepageActivity, while the live customerGotonUpdate
		// above targets OrderActivity.
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().recoveryCustomerGoton();
			}
		});
	}
	/**
	 * 待付款
	 */
	public void payingUpdate(FeeInfo feeInfo){
		// The anonymous Runnable captures feeInfo, so needPay later receives the same object that
		// OrderManager.payingDeal stored.
		OrderActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				OrderActivity.getInstance().needPay(feeInfo);
			}
		});
	}
	/**
	 * 恢复待付款
	 */
	public void recoveryPayingUpdate(){
		// No fee is passed on this path; HomepageActivity.recoveryPayingUpdate is called without
		// arguments.
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().recoveryPayingUpdate();
			}
		});
	}
	/**
	 * 订单结束
	 */
	public void finishUpdate(){
		OrderActivity.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				OrderActivity.getInstance().orderFinish();
			}
		});
	}
	/**
	 * 乘客在订单界面取消订单成功
	 */
	public void cancelOrderSuccessO(){
		// The O and H variants differ only in which screen handles the success:
		// OrderCancalActivity here and HomepageActivity below, matching
		// OrderManager.passengerCancelSuccessO and passengerCancelSuccessH.
		OrderCancalActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				OrderCancalActivity.getInstance().cancelOrderSuccess();
			}
		});
	}
	/**
	 * 乘客在homepage界面取消订单成功
	 */
	public void cancelOrderSuccessH(){
		HomepageActivity.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				HomepageActivity.getInstance().cancelOrderSuccess();
			}
		});
	}
	/**
	 * 调度信息更新
	 * @param myDispatchInfo
	 */
	public void dispatchInfoUpdate(DispatchInfo myDispatchInfo){
		// Only forwards the data to the home page; OrderManager's myDispatchInfo is not changed
		// here.
		HomepageActivity.getInstance().getHandler().post(new DispatchInfoUpdate(myDispatchInfo));
	}
	/**
	 * 费用信息更新
	 * @param feeInfo
	 */
	public void feeInfoUpdate(FeeInfo feeInfo){
		OrderActivity.getInstance().getHandler().post(new FeeInfoUpdate(feeInfo));
	}
	/**
	 * 评价成功
	 */
	public void evaluateSuccess(){
		// Called by OrderManager.evaluateSuccess just before it runs resetOrder.
		OrderActivity.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				OrderActivity.getInstance().evaluateSuccess();
			}
		});
	}
	/**
	 * 发送验证码失败，计时停止
	 */
	public void stopTimeCount(){
		// Login-screen countdown; stopTimeCountCM below does the same on the change-mobile screen.
		LoginActivity.getInstance().getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				LoginActivity.getInstance().stopTimeCount();
			}
		});
	}
	/**
	 * 变更手机号，发送验证码失败，计时停止
	 */
	public void stopTimeCountCM(){
		ChangeMobileActivity.getInstance().getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				ChangeMobileActivity.getInstance().stopTimeCount();
			}
		});
	}
	
	public ActName getCurActivityName() {
		return curActivityName;
	}
	/**
	 * 设置当前Activity的活动名称
	 */
	public void setCurActivityName(ActName curActivityName) {
		// Affects only the context showProgress chooses; every other method's target activity is
		// fixed.
		this.curActivityName = curActivityName;
	}

	/**
	 * 修改个人信息保存成功时，关闭该页面
	 */
	public void finishPIAct(){
		PersonalInformationActivity.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				PersonalInformationActivity.getInstance().finishAct();
			}
		});
	}
	
	/**
	 * 显示验证码
	 *
	 */
	class ShowVerificationCode implements Runnable{
		/**
		 * Each named Runnable in this class stores its one argument at construction and hands it
		 * to one activity method when the handler runs it; as inner classes, they also keep a
		 * reference to the UiManager that created them.
		 */
		private String code;
		public ShowVerificationCode(String code) {
			this.code=code;
		}
		@Override
		public void run() {
			LoginActivity.getInstance().setCode(code);
		}
	}
	/**
	 * 强制更新
	 *
	 */
	class ForcedUpgrade implements Runnable{
		private String url;
		public ForcedUpgrade(String url) {
			this.url=url;
		}
		@Override
		public void run() {
			SplashActivity.getInstance().forcedUpgrade(url);
		}
	}
	/**
	 * 可选更新
	 *
	 */
	class NeedUpgrade implements Runnable{
		private String url;
		public NeedUpgrade(String url) {
			this.url=url;
		}
		@Override
		public void run() {
			SplashActivity.getInstance().needUpgrade(url);
		}
	}
	/**
	 * 在关于界面更新
	 *
	 */
	class AboutNeedUpgrade implements Runnable{
		private String url;
		public AboutNeedUpgrade(String url) {
			this.url=url;
		}
		@Override
		public void run() {
			AboutActivity.getInstance().needUpgrade(url);
		}
	}
	/**
	 * 调度信息更新
	 *
	 */
	class DispatchInfoUpdate implements Runnable{
		private DispatchInfo myDispatchInfo;
		public DispatchInfoUpdate(DispatchInfo myDispatchInfo) {
			this.myDispatchInfo=myDispatchInfo;
		}
		@Override
		public void run() {
			HomepageActivity.getInstance().dispatchInfoUpdate(myDispatchInfo);
		}
	}
	/**
	 * 费用信息更新
	 *
	 */
	class FeeInfoUpdate implements Runnable{
		private FeeInfo feeInfo;
		public FeeInfoUpdate(FeeInfo feeInfo) {
			this.feeInfo=feeInfo;
		}
		@Override
		public void run() {
			OrderActivity.getInstance().feeInfoUpdate(feeInfo);
		}
	}
	/**
	 * 显示验证码
	 *
	 */
	class ShowCode implements Runnable{
		private String code;
		public ShowCode(String code) {
			this.code=code;
		}
		@Override
		public void run() {
			ChangeMobileActivity.getInstance().setCode(code);
		}
	}
}

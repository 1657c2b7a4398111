/*
 * Connects native game code to a social-platform service object, and holds one shared instance
 * created lazily by getInstance. onCreate asks native code for a platform number and, for 0 only,
 * builds the service through OneBuildServiceFactory, so every forwarding method needs onCreate to
 * have run first. Each request method stores the int handle it is given, then passes itself to the
 * service as listener. The matching callback later hands that stored handle back to native code.
 * Login progress lives in loginSuceess, loginStatus and islogined, which login, logout, gameout,
 * init, reloadData and onReLogin read and write.
 */
package com.milevo.sk10375.sprovider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.AdX.tag.AdXConnect;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;
import com.milevo.sk10375.sprovider.login.PYQHSPService;
import com.milevo.sk10375.sprovider.login.UserData;
import com.milevo.sk10375.sprovider.platform.onebuild.OneBuildServiceFactory;
import com.toast.android.analytics.GameAnalytics;

import java.util.ArrayList;

//핵심클래스로써 외부에서 접근시 이 클래스만 접근할 수 있도록 함
public class ServiceProvider
	implements
		PYQHSPService.ILoginListener,
		PYQHSPService.ILogoutListener,
		PYQHSPService.IGameoutListener,
		PYQHSPService.ISendMessageListener,
		PYQHSPService.IReloadDataListener,
		PYQHSPService.IOnMissionComplete,
		PYQHSPService.IMappingAccountListener,
		PYQHSPService.IShowTermsListener
{
	// 객체 자체
	private static ServiceProvider sInstance;
	
	// 각 플랫폼별 구현체를 생성시켜주는 팩토리
	private IServiceFactory mServiceFactory;
	// 해당 소셜 플랫폼 서비스 구현체
	private PYQHSPService mHspProvider;
	
	/**
	 * Set by onCreate; setLang and setNewUser read it, so they need onCreate to have run.
	 */
	private Activity mMainActivity;
	
	// 네이티브 측의 주소값들
	private int mNativeLoginHandle;
	private int mNativeLogoutHandle;
	private int mNativeGameoutHandle;
	private int mNativeSendMessageHandle;
	private int mNativeBlockMessageHandle;
	/**
	 * Zero means no toast-promotion request is pending; initMission and each onMissionComplete put
	 * it back to 0.
	 */
	private int mNativeOnMissionCompleeteHandle = 0;
	private int mNativeMappingAccountHandle;
	private int mNativeShowTermsHandle;
	/**
	 * Outcome of the latest login attempt. Together with loginStatus it decides whether onReLogin
	 * fires.
	 */
	private loginResult loginSuceess = loginResult.NO_LOGIN;
	private LoginStatus loginStatus = LoginStatus.NONE;
	
	/**
	 * Set true only by onLoginSuccess and false only by onLogoutSuccess, so gameout leaves it as
	 * it was; reloadData checks it.
	 */
	private boolean islogined = false;
	
	// 유저 데이터
	private UserData userData;
	
	private enum loginResult
	{
		NO_LOGIN,
		LOGIN_SUCCESS,
		LOGIN_FAILED,
	}
	
	// 생성자
	private ServiceProvider()
	{
		
	}
	
	// 초기화
	public static ServiceProvider getInstance()
	{
		// Built on first use. After onDestroy clears the reference, the next call makes a fresh
		// object whose handles and login state are back at their defaults.
		if(sInstance == null)
		{
			sInstance = new ServiceProvider();
		}
		return sInstance;
	}
	
	// 액티비티가 생성되었을 때 호출되며, 여기서 java 객체를 생성한다.
	public void onCreate(Activity mainActivity)
	{
		mMainActivity = mainActivity;
		
		// Platform 0 is the only case handled. Any other value leaves mServiceFactory and
		// mHspProvider null.
		int platform = native_get_publish_platform();
		switch(platform)
		{
			case 0:
				mServiceFactory = new OneBuildServiceFactory(mainActivity);
				mHspProvider = mServiceFactory.createOneBuildService();
				break;
			default:		
		}
	}
	
	// 액티비티가 종료되었을 때 호출되며, java 객체를 삭제한다.
	public void onDestroy()
	{
		
		// Only the static reference is dropped. A caller still holding the old object keeps its
		// handles and state.
		sInstance = null;
	}
	
	// 로그인
	public void login(int nativeLoginHandle)
	{
		// A failed result is cleared so the new attempt starts from NO_LOGIN. For example, after a
		// failure the state is LOGIN_FAILED/LOGIN_FINISH; here it becomes NO_LOGIN/LOGINING until
		// a callback sets it again.
		if (loginSuceess == loginResult.LOGIN_FAILED)
		{
			loginSuceess = loginResult.NO_LOGIN;
		}
		
		loginStatus = LoginStatus.LOGINING;
		// Stored before the service call because onLoginSuccess and onLoginFailed pass this field
		// back to native code.
		mNativeLoginHandle = nativeLoginHandle;
		mHspProvider.login(this);
	}
	
	public void loginFirstAction(int socialType)
	{
		mHspProvider.loginFirstAction(socialType);
	}
	
	// 로그아웃
	public void logout(int nativeLogoutHandle, int socialType)
	{
		mNativeLogoutHandle = nativeLogoutHandle;
		// Result and status are cleared at once, before the service answers, but islogined waits
		// for onLogoutSuccess.
		loginSuceess = loginResult.NO_LOGIN;
		loginStatus = LoginStatus.NONE;
		mHspProvider.logout(this, socialType);
	}
	
	public void mappingAccount(int navticeMappingAccountHandle, int mappingType, boolean isOver)
	{
		// Kept so onMappingAccountSuccess and onMappingAccountFailed can return it to native code.
		mNativeMappingAccountHandle = navticeMappingAccountHandle;
		mHspProvider.mappingAccount(this, mappingType, isOver);
	}
	
	// 앱 종료
	public void gameout(int nativeGameoutHandle)
	{
		mNativeGameoutHandle = nativeGameoutHandle;
		loginSuceess = loginResult.NO_LOGIN;
		loginStatus = LoginStatus.NONE;
		mHspProvider.gameout(this);
	}
	
	//소셜 페이지 이용약관 보기
	public void showTerms(int nativeShowTermsHandle)
	{
		mNativeShowTermsHandle = nativeShowTermsHandle;
		mHspProvider.showTerms(this);
	}
	
	//소셜 페이지 언어 설정
	public void setLang(int lang)
	{
		// The language goes into the preference file under the key "langtype". commit writes it
		// synchronously, and its boolean result is not checked.
		SharedPreferences preference = mMainActivity.getSharedPreferences("onebuild.pref.key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("langtype", lang);
		editor.commit();
	}	
	
	// 센터
	public void goCenter()
	{
		mHspProvider.goCenter();
	}
	
	// 문자 보내기
	public void sendMessage(String hspId, String message, int nativeSendMessageHandle)
	{
		mNativeSendMessageHandle = nativeSendMessageHandle;
		mHspProvider.sendMessage(hspId, message, this);
	}
	
	//프로모션 체크함수
	public int getPromotionState()
	{
		return mHspProvider.getPromotionState();
	}
	
	//프로모션 보이기
	public void launchPromotion()
	{ 
		mHspProvider.laungchPromotion();
	}	
	
	//프로모션 코드 받기
	public String getRewardCode()
	{
		return mHspProvider.getRewardCode();
	}
	
	//프로모션 보상내용 문자열 형태로 받기
	public String getRewardValue()
	{
		return mHspProvider.getRewardValue();
	}
	
	//프로모션 완료함수
	public void completePromotion()
	{
		mHspProvider.completePromotion();
	}
	
	//CGP 버튼이미지 Url받기
	public String getCGPButtonUrl()
	{
		return mHspProvider.getCGPButtonUrl();
	}
	
	//CGP 노티나 토스트메시지 보여주지 않음
	public void blockMessage()
	{
		mHspProvider.blockMessage();
	}	
	
	// 리로딩
	public void reloadData()
	{
		// Reload is asked for only between a login success and a logout success. Otherwise nothing
		// happens and no callback follows.
		if(islogined)
			mHspProvider.reloadData(this);
	}
	
	//어넬리틱스 초기화 여부 확인
	public int getAnalyticsState()
	{
		return mHspProvider.getAnalyticsState();
	}
	
	//CGP버튼 이미지 경로 받기
	public String getPromotionBtnImgPath()
	{
		return mHspProvider.getPromotionBtnImgPath();
	}
	
	//프로모션 기능 활성화하고 보여주기 (토스트)
	public void launchToastPromotion(int nativeMissonCompleteHandle)
	{
		// Stored for onMissionComplete, which passes it to native code once and then zeroes it.
		mNativeOnMissionCompleeteHandle = nativeMissonCompleteHandle;
		mHspProvider.laungchToastPromotion(this);
	}
	
	// 미션 초기화
	public void initMission()
	{
		// Clears any earlier toast handle, so a completion arriving before launchToastPromotion
		// reports handle 0 to native code.
		mNativeOnMissionCompleeteHandle = 0;
		mHspProvider.setMissionCompleteListener(this);
		mHspProvider.setMission();
	}
	
	//액션 추적 함수
	public void traceLevelUp(int level)
	{
		GameAnalytics.traceLevelUp(level);
	}
	
	//액션 추적 함수
	public void traceMoneyAcquisition(String code, String type, int count, int level)
	{
		GameAnalytics.traceMoneyAcquisition(code, type, count, level);
	}
	
	//액션 추적 함수
	public void traceMoneyConsumption(String code, String type, int count, int level)
	{
		GameAnalytics.traceMoneyConsumption(code, type, count, level);
	}	
	
	
	//신규 유저 정보 전송
	public void setNewUser()
	{
		String adSource = "";
		String userId = "";
		AdXConnect.getAdXConnectEventInstance(mMainActivity.getApplicationContext(), "Signup", adSource, userId);
	}
	
	public void tutorialComplete()
	{
		MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
		MATEvent event = new MATEvent("Tutorial Complete");
		mobileAppTracker.measureEvent(event);
	}
	
	
	// 재로그인
	public void onReLogin()
	{
		// Fires only when a login handle was stored at some point, no result is held and no login
		// is running. That is the case after logout, gameout or init. Example: login succeeds,
		// then logout runs, giving a nonzero handle with NO_LOGIN and NONE, so native re-login is
		// called. After a failure the result is LOGIN_FAILED, so nothing happens.
		if(mNativeLoginHandle != 0 && loginSuceess == loginResult.NO_LOGIN && loginStatus == LoginStatus.NONE)
			native_on_reLogin(mNativeLoginHandle);
	}
	
	// 아래 override된 함수는 각각 onLoginSuccess, onLoginFailed 등을 처리할 수 있도록 구현
	@Override
	public void onLoginSuccess(UserData userData)
	{
		// State is updated before native code is notified, so native code running in the callback
		// already sees a finished, successful login.
		loginSuceess = loginResult.LOGIN_SUCCESS;
		loginStatus = LoginStatus.LOGIN_FINISH;
		islogined = true;
		this.userData = userData;
		native_on_login_success(mNativeLoginHandle, userData);
	}

	@Override
	public void onLoginFailed(int errcode)
	{
		// Native code is told first, then state changes, so during that call loginStatus is still
		// LOGINING and onReLogin would do nothing.
		native_on_login_failed(mNativeLoginHandle, errcode);
		loginStatus = LoginStatus.LOGIN_FINISH;
		loginSuceess = loginResult.LOGIN_FAILED;
	}
	
	/**
	 * Resets only the result and status. Handles, islogined and userData are left alone.
	 */
	public void init()
	{
		loginStatus = LoginStatus.NONE;
		loginSuceess = loginResult.NO_LOGIN;
	}

	@Override
	public void onGetFriendInApp(ArrayList<UserData> arr)
	{
		// 해당 앱을 실행한 친구
		native_set_friends_in_app(arr);
	}
	@Override
	public void onGetFriendOutApp(ArrayList<UserData> arr)
	{
		// 해당 앱을 실행하지 않은 친구
		native_set_friends_out_app(arr);
	}
	@Override
	public void onCGPExistListener()
	{
	}
	@Override
	public void onCGPRewardedListener()
	{
	}
	
	/**
	 * The purchase methods pass the caller's listener straight to the service, so payment results
	 * never pass through this object's handles.
	 */
	public void purchase(String code, PYQHSPService.IPaymentListener callback)
	{
		mHspProvider.purchase(code, callback);
	}
	
	public void purchase(String code, int price, PYQHSPService.IPaymentListener callback)
	{
		mHspProvider.purchase(code, price, callback);
	}
	
	public void purchase(String code, int price, int level, PYQHSPService.IPaymentListener callback)
	{
		mHspProvider.purchase(code, price, level, callback);
	}	
	public void purchase(String code, int price, int level, String countryCode, PYQHSPService.IPaymentListener callback)
	{
		mHspProvider.purchase(code, price, level, countryCode, callback);
	}
	public void itemDelivery(PYQHSPService.IPaymentListener callback){
		mHspProvider.autoItemDelivery(callback);
	}
	
	public void requestProductInfos(PYQHSPService.IPaymentListener callback){
		mHspProvider.requestProductInfos(callback);
	}
	
	public void finishItemDelivery(){
		mHspProvider.finishItemDelivery();
	}
	
	public void closePurchase()
	{
		mHspProvider.closePurchage();
	}
	
	public UserData getUserData()
	{
		return userData;
	}
	
	public void checkPromotion()
	{
		mHspProvider.checkPromotion(true);
	}
	
	public boolean isCheckingPromotion()
	{
		return mHspProvider.isCheckingPromotion();
	}	

	// 네이티브 쪽 메소드는 각각 onLoginSuccess, onLoginFailed 등을 처리할 수 있도록 구현
	private native int native_get_publish_platform();
	/**
	 * Each of these takes the handle saved by the request method that started the operation,
	 * letting native code match the reply to its caller.
	 */
	private native void native_on_login_success(int nativeLoginHandle, UserData userData);
	private native void native_on_login_failed(int nativeLoginHandle, int errorcode);
	private native void native_on_logout_success(int nativeLogoutHandle);
	private native void native_on_logout_failed(int nativeLogoutHandle, int errorcode);
	private native void native_on_gameout_success(int nativeGameoutHandle);
	private native void native_on_gameout_failed(int nativeGameoutHandle, int errorcode);
	private native void native_on_sendmessage_success(int mNativeSendMessageHandle);
	private native void native_on_sendmessage_failed(int mNativeSendMessageHandle, int errcode);
	private native void native_on_blockmessage_success(int mNativeBlockMessageHandle);
	private native void native_on_blockmessage_failed(int mNativeBlockMessageHandle);
	private native void native_on_reload_success(UserData userData);
	private native void native_set_friends_in_app(ArrayList<UserData> arr);
	private native void native_set_friends_out_app(ArrayList<UserData> arr);
	private native void native_on_reLogin(int nativeLoginHandle);
	private native void native_on_mission_complete(int mNativeOnMissionCompleeteHandle, String completerequest);	
	private native void native_on_mappingaccount_success(int nativeMappingAccountHandle);
	private native void native_on_mappingaccount_failed(int nativeMappingAccountHandle, int errcode, long preMemberNo);
	private native void native_on_confirm_terms(int mNativeShowTerms);	
	
	/**
	 * The cached user data is replaced before native code is told, so getUserData returns the
	 * reloaded value from then on.
	 */
	@Override
	public void onReloadDataSuccess(UserData userData)
	{
		this.userData = userData;
		native_on_reload_success(userData);
	}

	/**
	 * A reload failure is not forwarded to native code, so native code gets no reply in that case.
	 */
	@Override
	public void onReloadDataFailed(int errcode)
	{
	}

	@Override
	public void onSendMessageSuccess()
	{
		native_on_sendmessage_success(mNativeSendMessageHandle);
	}

	@Override
	public void onSendMessageFailed(int errcode)
	{
		native_on_sendmessage_failed(mNativeSendMessageHandle, errcode);
	}

	@Override
	public void onGameoutSuccess()
	{
		native_on_gameout_success(mNativeGameoutHandle);
	}

	@Override
	public void onGameoutFailed(int errcode)
	{ 
		native_on_gameout_failed(mNativeGameoutHandle, errcode);
	}

	@Override
	public void onLogoutSuccess()
	{
		native_on_logout_success(mNativeLogoutHandle);
		// Cleared after native code is told, which stops later reloadData calls.
		islogined = false;
	}

	@Override
	public void onLogoutFailed(int errcode)
	{
		native_on_logout_failed(mNativeLogoutHandle, errcode);
	}

	@Override
	public void onReloadFriendInApp(ArrayList<UserData> arr)
	{
		native_set_friends_in_app(arr);
	}

	@Override
	public void onReloadFriendOutApp(ArrayList<UserData> arr)
	{	
		native_set_friends_out_app(arr);
	}	

	@Override
	public void onMissionComplete(String completerequest)
	{
		native_on_mission_complete(mNativeOnMissionCompleeteHandle, completerequest);
		// Zeroed after reporting, so a second completion without a new launchToastPromotion
		// reports handle 0.
		mNativeOnMissionCompleeteHandle = 0;
	}

	@Override
	public void onMappingAccountSuccess()
	{
		native_on_mappingaccount_success(mNativeMappingAccountHandle);
	}

	@Override
	public void onMappingAccountFailed(int errcode, long preMemberNo)
	{
		native_on_mappingaccount_failed(mNativeMappingAccountHandle, errcode, preMemberNo);
	}

	@Override
	public void onConfirmTerms()
	{
		native_on_confirm_terms(mNativeShowTermsHandle);
	}
	
	/**
	 * Public progress of login: NONE means idle or reset, LOGINING means waiting on the service,
	 * and LOGIN_FINISH means a success or failure callback arrived.
	 */
	public enum LoginStatus
	{
		NONE,
		LOGINING,
		LOGIN_FINISH,
	}
}

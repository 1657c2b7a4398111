/*
 * Replaces ServiceProvider's native login, logout, messaging, friend-list, account and terms
 * callbacks under Robolectric. Each one only appends its arguments to EngineLog, so no engine
 * state changes, and UserData objects and lists appear in the log through their toString.
 */
package nativeengine;

import com.milevo.sk10375.sprovider.ServiceProvider;
import com.milevo.sk10375.sprovider.login.UserData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Native engine stand-in: ServiceProvider's callbacks (see EngineLog). The engine publishes on
 * platform 0, the one platform this build has.
 */
@Implements(ServiceProvider.class)
public class ShadowServiceProvider
{
	private static final String OWNER = "ServiceProvider";

	@Implementation
	protected int native_get_publish_platform()
	{
		EngineLog.add(OWNER, "native_get_publish_platform");
		// Fixed at 0 on every call, whatever the caller.
		return 0;
	}

	@Implementation
	protected void native_on_login_success(int nativeLoginHandle, UserData userData)
	{
		EngineLog.add(OWNER, "native_on_login_success", nativeLoginHandle, userData);
	}

	@Implementation
	protected void native_on_login_failed(int nativeLoginHandle, int errorcode)
	{
		EngineLog.add(OWNER, "native_on_login_failed", nativeLoginHandle, errorcode);
	}

	@Implementation
	protected void native_on_logout_success(int nativeLogoutHandle)
	{
		EngineLog.add(OWNER, "native_on_logout_success", nativeLogoutHandle);
	}

	@Implementation
	protected void native_on_logout_failed(int nativeLogoutHandle, int errorcode)
	{
		EngineLog.add(OWNER, "native_on_logout_failed", nativeLogoutHandle, errorcode);
	}

	@Implementation
	protected void native_on_gameout_success(int nativeGameoutHandle)
	{
		EngineLog.add(OWNER, "native_on_gameout_success", nativeGameoutHandle);
	}

	@Implementation
	protected void native_on_gameout_failed(int nativeGameoutHandle, int errorcode)
	{
		EngineLog.add(OWNER, "native_on_gameout_failed", nativeGameoutHandle, errorcode);
	}

	@Implementation
	protected void native_on_sendmessage_success(int mNativeSendMessageHandle)
	{
		EngineLog.add(OWNER, "native_on_sendmessage_success", mNativeSendMessageHandle);
	}

	@Implementation
	protected void native_on_sendmessage_failed(int mNativeSendMessageHandle, int errcode)
	{
		EngineLog.add(OWNER, "native_on_sendmessage_failed", mNativeSendMessageHandle, errcode);
	}

	@Implementation
	protected void native_on_blockmessage_success(int mNativeBlockMessageHandle)
	{
		EngineLog.add(OWNER, "native_on_blockmessage_success", mNativeBlockMessageHandle);
	}

	@Implementation
	protected void native_on_blockmessage_failed(int mNativeBlockMessageHandle)
	{
		EngineLog.add(OWNER, "native_on_blockmessage_failed", mNativeBlockMessageHandle);
	}

	@Implementation
	protected void native_on_reload_success(UserData userData)
	{
		EngineLog.add(OWNER, "native_on_reload_success", userData);
	}

	@Implementation
	protected void native_set_friends_in_app(ArrayList<UserData> arr)
	{
		EngineLog.add(OWNER, "native_set_friends_in_app", arr);
	}

	@Implementation
	protected void native_set_friends_out_app(ArrayList<UserData> arr)
	{
		EngineLog.add(OWNER, "native_set_friends_out_app", arr);
	}

	@Implementation
	protected void native_on_reLogin(int nativeLoginHandle)
	{
		EngineLog.add(OWNER, "native_on_reLogin", nativeLoginHandle);
	}

	@Implementation
	protected void native_on_mission_complete(int mNativeOnMissionCompleeteHandle, String completerequest)
	{
		EngineLog.add(OWNER, "native_on_mission_complete", mNativeOnMissionCompleeteHandle, completerequest);
	}

	@Implementation
	protected void native_on_mappingaccount_success(int nativeMappingAccountHandle)
	{
		EngineLog.add(OWNER, "native_on_mappingaccount_success", nativeMappingAccountHandle);
	}

	@Implementation
	protected void native_on_mappingaccount_failed(int nativeMappingAccountHandle, int errcode, long preMemberNo)
	{
		EngineLog.add(OWNER, "native_on_mappingaccount_failed", nativeMappingAccountHandle, errcode, preMemberNo);
	}

	@Implementation
	protected void native_on_confirm_terms(int mNativeShowTerms)
	{
		EngineLog.add(OWNER, "native_on_confirm_terms", mNativeShowTerms);
	}
}

// Stand-in for the game platform's service on platform 0 (its login, social and payment SDK and
// server), written for this project: nothing is contacted. The member is one per device, kept in
// the app's preferences; the first login asks WelcomeActivity for the account type. Purchases are
// answered by the billing stand-in's store (IabHelper), which is unpaid unless a test placed one.
package com.milevo.sk10375.sprovider.platform.onebuild;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.milevo.sk10375.WelcomeActivity;
import com.milevo.sk10375.payment.util.IabHelper;
import com.milevo.sk10375.payment.util.IabResult;
import com.milevo.sk10375.payment.util.Inventory;
import com.milevo.sk10375.payment.util.Purchase;
import com.milevo.sk10375.sprovider.login.PYQHSPService;
import com.milevo.sk10375.sprovider.login.UserData;

import java.util.List;
import java.util.UUID;

/**
 * mLoggedIn is shared by login, logout, gameout and the social calls, and only login and
 * loginFirstAction set it. Every purchase overload and autoItemDelivery go through deliver, which
 * sets up a new IabHelper, takes the held purchase for the product, consumes it and reports it, or
 * reports failure, and then disposes of the helper. Each listener is answered on the calling
 * thread, except on the first login, which waits until loginFirstAction is called.
 */
public class OneBuildService extends PYQHSPService
{
	// The one error code every failure answers with
	public static final int FAILURE_CODE = -1;
	public static final int REQUEST_WELCOME = 1;

	private static final String PREFERENCES = "onebuild.member";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_ACCOUNT_TYPE = "accountType";

	private final Activity mActivity;
	private ILoginListener mWaitingLogin = null;
	private boolean mLoggedIn = false;

	public OneBuildService(Activity activity)
	{
		mActivity = activity;
	}

	private SharedPreferences member()
	{
		return mActivity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
	}

	private boolean hasMember()
	{
		return member().contains(KEY_USER_ID);
	}

	private UserData userData()
	{
		String userId = member().getString(KEY_USER_ID, null);
		return new UserData(userId, userId, "", "", "", false, member().getInt(KEY_ACCOUNT_TYPE, 0));
	}

	@Override
	public void login(final ILoginListener listener)
	{
		if (hasMember())
		{
			mLoggedIn = true;
			listener.onLoginSuccess(userData());
			return;
		}
		// The first login: WelcomeActivity's choice comes back through loginFirstAction
		mWaitingLogin = listener;
		mActivity.startActivityForResult(new Intent(mActivity, WelcomeActivity.class), REQUEST_WELCOME);
	}

	@Override
	public void loginFirstAction(int accountType)
	{
		member().edit()
			.putString(KEY_USER_ID, UUID.randomUUID().toString())
			.putInt(KEY_ACCOUNT_TYPE, accountType)
			.commit();
		if (mWaitingLogin != null)
		{
			ILoginListener listener = mWaitingLogin;
			mWaitingLogin = null;
			mLoggedIn = true;
			listener.onLoginSuccess(userData());
		}
	}

	@Override
	public void logout(final ILogoutListener listener, int accountType)
	{
		if (!mLoggedIn)
		{
			listener.onLogoutFailed(FAILURE_CODE);
			return;
		}
		mLoggedIn = false;
		listener.onLogoutSuccess();
	}

	@Override
	public void gameout(final IGameoutListener listener)
	{
		if (!hasMember())
		{
			listener.onGameoutFailed(FAILURE_CODE);
			return;
		}
		member().edit().clear().commit();
		mLoggedIn = false;
		listener.onGameoutSuccess();
	}

	@Override
	public void showTerms(final IShowTermsListener listener)
	{
		listener.onConfirmTerms();
	}

	@Override
	public void mappingAccount(final IMappingAccountListener listener, int accountType, boolean needReload)
	{
		if (!mLoggedIn)
		{
			listener.onMappingAccountFailed(FAILURE_CODE, 0);
			return;
		}
		member().edit().putInt(KEY_ACCOUNT_TYPE, accountType).commit();
		listener.onMappingAccountSuccess();
	}

	@Override
	public void sendMessage(final String userId, final String userMsg, final ISendMessageListener listener)
	{
		if (!mLoggedIn)
		{
			listener.onSendMessageFailed(FAILURE_CODE);
			return;
		}
		listener.onSendMessageSuccess();
	}

	@Override
	public void reloadData(final IReloadDataListener listener)
	{
		if (!mLoggedIn)
		{
			listener.onReloadDataFailed(FAILURE_CODE);
			return;
		}
		listener.onReloadDataSuccess(userData());
	}

	@Override
	public void purchase(final String productCode, final IPaymentListener listner)
	{
		deliver(productCode, listner);
	}

	@Override
	public void purchase(final String productCode, final int productNumber, final IPaymentListener listner)
	{
		deliver(productCode, listner);
	}

	@Override
	public void purchase(final String productCode, final int productNumber, final int price, final IPaymentListener listner)
	{
		deliver(productCode, listner);
	}

	@Override
	public void purchase(final String itemId, final int amount, final int coinValue, final String countryCode, final IPaymentListener listner)
	{
		deliver(itemId, listner);
	}

	@Override
	public void autoItemDelivery(final IPaymentListener listener)
	{
		deliver(null, listener);
	}

	// The store's purchase of the product (any product when null) is delivered once, else unpaid
	private void deliver(final String productCode, final IPaymentListener listener)
	{
		final IabHelper helper = new IabHelper(mActivity, null);
		helper.startSetup(null);
		helper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
				List<Purchase> purchases = inventory.getAllPurchases();
				Purchase purchase = (productCode != null) ? inventory.getPurchase(productCode)
					: (purchases.isEmpty() ? null : purchases.get(0));
				if (purchase == null)
				{
					listener.onPurchageFailed(false);
					return;
				}
				helper.consumeAsync(purchase, null);
				listener.onPurchageSuccess(purchase.getSku(), purchase.getOrderId(), purchase.getToken(), purchase.getOriginalJson());
			}
		});
		helper.dispose();
	}
}

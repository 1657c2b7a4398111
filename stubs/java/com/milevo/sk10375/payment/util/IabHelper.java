// Stand-in for the in-app billing helper (IabHelper), written for this project:
// no store billing service is bound. The "store" is a static map of purchases that only a test fills
// (placePurchase); it never charges anyone. Listeners are answered at once on the calling thread.
package com.milevo.sk10375.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Set up once, then query, buy or consume; dispose ends all use, and each call answers its
 * listener before it returns.
 */
public class IabHelper
{
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	// What the stand-in store holds, by sku. Filled only by a test through placePurchase.
	private static final Map<String, Purchase>	s_store = new LinkedHashMap<String, Purchase>();
	private static boolean						s_debugLog = false;

	private final Context	m_context;
	private boolean			m_setupDone = false;
	private boolean			m_disposed = false;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// Test hook: the store now holds this purchase (replacing any for the same sku).
	public static void placePurchase(Purchase p)
	{
		s_store.put(p.getSku(), p);
	}

	// Test hook: the store holds nothing.
	public static void clearStore()
	{
		s_store.clear();
	}

	public static void enableDebugLogging(boolean enable)
	{
		s_debugLog = enable;
	}

	/**
	 * The public key is ignored here, unlike the public helper, which uses it to check the
	 * signature of each purchase.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		m_context = ctx.getApplicationContext();
		logDebug("IAB helper created.");
	}

	/**
	 * Setup always succeeds here, unlike the public helper, which binds to the billing service and
	 * can report billing as unavailable.
	 */
	public void startSetup(OnIabSetupFinishedListener listener)
	{
		checkNotDisposed();
		if (m_setupDone)
		{
			throw new IllegalStateException("IAB helper is already set up.");
		}
		m_setupDone = true;
		logDebug("Setup successful.");
		if (listener != null)
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}

	/**
	 * querySkuDetails and moreSkus are ignored, so the inventory holds purchases but never any sku
	 * details.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		checkSetupDone("queryInventory");
		Inventory inv = new Inventory();
		for (Purchase p : s_store.values())
		{
			if (isForThisApp(p))
			{
				inv.addPurchase(p);
			}
		}
		logDebug("Inventory query: " + inv.getAllPurchases().size() + " purchase(s).");
		if (listener != null)
		{
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		checkSetupDone("launchPurchaseFlow");
		Purchase held = s_store.get(sku);
		IabResult result;
		if (held != null && isForThisApp(held))
		{
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		else
		{
			held = null;
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		}
		logDebug("Purchase flow for " + sku + ": " + result);
		if (listener != null)
		{
			listener.onIabPurchaseFinished(result, held);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		checkSetupDone("consume");
		Purchase held = s_store.get(purchase.getSku());
		IabResult result;
		if (held != null && isForThisApp(held) && TextUtils.equals(held.getToken(), purchase.getToken()))
		{
			s_store.remove(purchase.getSku());
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
		}
		else
		{
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku() + " (Item not owned)");
		}
		logDebug(result.toString());
		if (listener != null)
		{
			listener.onConsumeFinished(purchase, result);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		checkNotDisposed();
		// No purchase activity is ever started, so there is no result to handle.
		return false;
	}

	public void dispose()
	{
		logDebug("Disposing.");
		m_setupDone = false;
		m_disposed = true;
	}

	private boolean isForThisApp(Purchase p)
	{
		return TextUtils.equals(p.getPackageName(), m_context.getPackageName());
	}

	private void checkNotDisposed()
	{
		if (m_disposed)
		{
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String operation)
	{
		checkNotDisposed();
		if (!m_setupDone)
		{
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void logDebug(String msg)
	{
		if (s_debugLog)
		{
			Log.d(TAG, msg);
		}
	}
}

/*
 * Drives IabHelper billing as a state machine that callers poll. start builds a fresh helper, runs
 * its asynchronous setup and then queries the inventory for the IDs given to
 * initWithProductIdentifiers. launchPurchaseFlow and requestConsume both need that inventory and
 * helper to be in place. Each operation first clears m_purchaseState to NONE, and one of the three
 * listener objects later sets it to SUCCESS, ERROR or ERROR_PURCHASE_OK, which callers read
 * through isFinished, isSuccess and getErrorCode. A successful consume waits half a second and
 * calls start again, so the state returns to NONE until the reloaded inventory arrives.
 */
package com.milevo.sk10375.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.milevo.sk10375.CommonUtilities;
import com.milevo.sk10375.NativeActivitySmap;
import com.milevo.sk10375.payment.util.IabHelper;
import com.milevo.sk10375.payment.util.IabResult;
import com.milevo.sk10375.payment.util.Inventory;
import com.milevo.sk10375.payment.util.Purchase;

import java.util.List;

public class SKProductsRequest {
	
	/**
	 * Only NONE means pending. ERROR_PURCHASE_OK is set by the purchase listener for response
	 * -1002 and counts as finished but not as success.
	 */
	public static final int PURCHASE_STATE_NONE         = 0;		// 状態なし
	public static final int PURCHASE_STATE_SUCCESS      = 1;		// 成功： 購入成功
	public static final int PURCHASE_STATE_ERROR        = 2;		// 失敗： エラー
	public static final int PURCHASE_STATE_ERROR_PURCHASE_OK  = 3;	// エラー（だが、購入OK）
	
	private static final boolean DEBUG = false;
	private static final String LOG_PAYMENT_TAG = "smap Payment";
	private static final String JJ = "<Java> ";
	
	// IAB のための base64 エンコードされた公開鍵
	private String  m_base64EncodedPublicKey;

	// IAB のための Helper オブジェクト。
	private IabHelper   m_paymentIabHelper;
	
	/**
	 * リリース
	 * 
	 * IAB Helper の処理を終了します
	 */
	public void release() {
		// The field is set to null even when dispose throws. Until start builds a new helper,
		// launchPurchaseFlow and requestConsume then fail with -1008 and handleActivityResult
		// returns false.
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "SKProductsRequest::release()");
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "IabHelper の終了");
		try {
			if(m_paymentIabHelper != null) m_paymentIabHelper.dispose();
		} catch(Exception e) {
			CommonUtilities.LOGE(LOG_PAYMENT_TAG, "release() Exception：" + e.getLocalizedMessage());
		}
		m_paymentIabHelper = null;
	}
	
	
	// このアプリで使用する商品IDの一覧
	private List<String> m_productIdentifiers   = null;
	
	
	/**
	 * Shared with the listeners, which run after the starting call has returned; callers poll
	 * these values rather than receiving a return value.
	 */
	private int                 m_purchaseState     = PURCHASE_STATE_NONE;
	private int                 m_errorCode         = 0;
	
	
	private Inventory           m_inventory         = null;
	
	/**
	 * クリアー状態
	 */
	public void clearState() {
		// Leaves m_inventory alone, so hasPurchase and getPurchase keep answering from the last
		// successful query or purchase.
		m_purchaseState = PURCHASE_STATE_NONE;
		m_errorCode     = 0;
	}
	
	/**
	 * エラー設定
	 * @param errorCoce
	 */
	public void setError(int errorCoce) {
		m_purchaseState = PURCHASE_STATE_ERROR;
		m_errorCode     = errorCoce;
	}
	
	/**
	 * 購入状態取得
	 * @return
	 */
	public int getPurchaseState() {
		return m_purchaseState;
	}
	
	/**
	 * エラーCode取得
	 * @return
	 */
	public int getErrorCode() {
		return m_errorCode;
	}
	
	/**
	 * 終了したか？
	 * @return
	 */
	public boolean isFinished() {
		return (m_purchaseState != PURCHASE_STATE_NONE) ? true : false;
	}
	
	/**
	 * 成功か？
	 * @return
	 */
	public boolean isSuccess() {
		return (m_purchaseState == PURCHASE_STATE_SUCCESS) ? true : false;
	}
	
	
	/**
	 * 現在のインベントリー
	 * @return
	 */
	public Inventory getInventory() {
		return m_inventory;
	}
	
	/**
	 * 
	 * 購入情報があるか？
	 *
	 * @return
	 */
	public boolean hasPurchase() {
		// Derived from the inventory, so it becomes true after a query returns owned purchases or
		// after the purchase listener adds one. It becomes false only when a later successful
		// query returns none.
		return (m_inventory != null && m_inventory.getAllPurchases().size() != 0) ? true : false;
	}
	
	/**
	 * 
	 * 購入情報を取り出す
	 * 
	 * @return
	 */
	public Purchase getPurchase() {
		// First entry of getAllPurchases, or null when there is no inventory or it holds no
		// purchase.
		return (m_inventory != null && m_inventory.getAllPurchases().size() != 0) ? m_inventory.getAllPurchases().get(0) : null;
	}
	
	
	// アクティビティへの参照
	private Context m_native_activity_smap;
	
	
	/**
	 * コンストラクター
	 * @param ctx
	 */
	public SKProductsRequest(Context ctx){
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "SKProductsRequest()"
				+ "   ctx:" + ctx);
		m_base64EncodedPublicKey = null;
		m_native_activity_smap = ctx;
		m_paymentIabHelper     = null;
		m_productIdentifiers   = null;
		m_inventory            = null;
		m_purchaseState        = PURCHASE_STATE_NONE;
		m_errorCode            = 0;
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "SKProductsRequest()"
				+ "   IabHelperのデバッグログ出力設定：" + NativeActivitySmap.GetModeBoolean());
		// The helper's debug logging is a static setting, taken from
		// NativeActivitySmap.GetModeBoolean each time an instance is built.
		IabHelper.enableDebugLogging(NativeActivitySmap.GetModeBoolean());
	}
	
	
	/**
	 * @param productIdentifiers
	 */
	public void initWithProductIdentifiers(List<String> productIdentifiers){
		// アプリが内部で使用する有効な製品IDの一覧
		m_productIdentifiers = productIdentifiers;
	}
	
	
	/**
	 * キャンセル
	 */
	public void cancel() {
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "cancel()");
		release();
	}
	
	
	/**
	 * 開始: 商品一覧情報の取得開始
	 * @param base64EncodedPublicKey
	 */
	public void start(String base64EncodedPublicKey) {
		// Kept so the consume listener can rerun start with the same key.
		m_base64EncodedPublicKey = base64EncodedPublicKey;
		
		// 前処理：状態クリアー
		clearState();
		
		// Without product IDs no helper is created and the state becomes ERROR with -1008.
		if (m_productIdentifiers == null || m_productIdentifiers.size() == 0) {
			setError(-1008);
			return;
		}
					
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "商品情報取得開始  (IabHelper の初期化)  m_native_activity_smap：" + m_native_activity_smap);
		
		// IAB-helper を作成します。(a helper from an earlier start is disposed first)
		release();
		try {
			// A construction exception leaves the helper null and the state ERROR with -1008.
			m_paymentIabHelper = new IabHelper(m_native_activity_smap, base64EncodedPublicKey);
		} catch (Exception e) {
			CommonUtilities.LOGE(LOG_PAYMENT_TAG, JJ + "商品情報取得開始  (IabHelper の初期化) 失敗：" + e.getLocalizedMessage());
			m_paymentIabHelper = null;
			setError(-1008);
			return;
		}
		
		
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "start(): IabHelper の開始");
		
		// サービスの開始
		try {
			// Setup runs asynchronously. A failure sets ERROR with the setup response code; a
			// success chains into queryInventoryAsync, whose listener sets the final state. An
			// exception from startSetup itself becomes -1008.
			m_paymentIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "start(): IabHelper のセットアップ完了");
					
					if (result.isFailure()) {
						setError(result.getResponse());
						return;
					}
					
					CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "start(): IabHelper のセットアップ成功");
					
					// 購入済みインベントリーも含め商品詳細の問い合わせ開始
					CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "商品詳細の問い合わせ開始");
					m_paymentIabHelper.queryInventoryAsync(
						true, 
						m_productIdentifiers, 
						paymentInventoryListener);
				}
			});
		} catch(Exception e) {
			setError(-1008);
			CommonUtilities.LOGE(LOG_PAYMENT_TAG, "m_paymentIabHelper.startSetup() Exception：" + e.getLocalizedMessage());
		}
	}
	
	
	/**
	 * 起動PurchaseFlow
	 * @param sku
	 * @param requestCode
	 */
	public void launchPurchaseFlow(String sku, int requestCode) {
		// 前処理：状態クリアー
		clearState();
		
		// activity必須チェック
		if (m_native_activity_smap == null ||	
			m_inventory == null ||
			m_paymentIabHelper == null
		) {
			// A purchase needs a finished inventory query and a live helper, so calling this
			// before start succeeds, or after release, gives -1008 without launching anything.
			setError(-1008);
			return;
		}
		
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "購入手続き開始:  sku:" + sku + ", requestCode:" + requestCode);
		
		// マイクロ決済処理開始
		try{
			// The context is cast to Activity, so a non-Activity context lands in the catch with
			// -1008. On a launch, the outcome arrives later in mPurchaseFinishedListener.
			m_paymentIabHelper.launchPurchaseFlow((Activity)m_native_activity_smap, sku, requestCode, mPurchaseFinishedListener);
		} catch(Exception e) {
			setError(-1008);
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "m_paymentIabHelper.launchPurchaseFlow() Exception !, msg:" + e.getMessage());
		}
	}
	
	
	
	/**
	 * 　@param sku
	 * 　購入アイテムの消費手続き
	 */
	public void requestConsume(String sku) {
		// 前処理：状態クリアー
		clearState();
		
		// activity必須チェック
		if (m_paymentIabHelper == null ||
			m_inventory == null ||
			m_native_activity_smap == null
		) {
			setError(-1008);
			return;
		}
		
		// 在庫アイテムから、除去すべきアイテムの特定
		final Purchase purchase = m_inventory.getPurchase(sku);
		// Consumption needs a purchase for this SKU in m_inventory; an SKU with no recorded
		// purchase gives -1008.
		if(purchase == null){
			setError(-1008);
			return;
		}
			
		// マイクロ決済処理開始（UIスレッドで実行）
		((Activity)m_native_activity_smap).runOnUiThread(new Runnable() {
			@Override
			public void run(){
				try{
					// Runs on the UI thread after requestConsume has returned, so an exception
					// here sets -1008 asynchronously; the result otherwise comes through
					// mConsumeFinishedListener.
					m_paymentIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch(Exception e){
					setError(-1008);
					CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "requestConsume() Exception !, msg:" + e.getMessage());
				}
			}
		});
		
	}
	
	
	/**
	 * Activity の結果を処理する
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		// Returns false when no helper exists, meaning the result was not handled here.
		return m_paymentIabHelper != null ? m_paymentIabHelper.handleActivityResult(requestCode, resultCode, data) : false;
	}
	
	
	/**
	 * 商品一覧情報取得完了の通知コールバック( onQueryInventoryFinished() )で呼び出されます
	 */
	IabHelper.QueryInventoryFinishedListener paymentInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "商品詳細の問い合わせ完了：" + result);
			
			// Is it a failure?
			if (result.isFailure()) {
				setError(result.getResponse());
				return;
			}
			
			// 現在のインベントリーを更新
			m_inventory = inventory;
			m_purchaseState = PURCHASE_STATE_SUCCESS;
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "Initial inventory query finished; enabling main UI.");
		}
	};
	
	
	/**
	 * マイクロ決済の完了の通知コールバック( onIabPurchaseFinished() )で呼び出されます
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "商品購入完了通知のコールバック: " + result + ", purchase: " + purchase);
			
			// Is it a failure?
			if (result.isFailure()) {
				// Response -1002 is stored as ERROR_PURCHASE_OK with that code in m_errorCode, so
				// isFinished is true and isSuccess false while staying distinct from ERROR. Every
				// other failure goes through setError.
				if(result.getResponse() == -1002){
					// エラーあり（だが、購入OK扱い）
					m_purchaseState = PURCHASE_STATE_ERROR_PURCHASE_OK;
					// エラーCodeセット
					m_errorCode = result.getResponse();
				} else {
					setError(result.getResponse());
				}
				return;
			}
			
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "Purchase successful.");
			
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "          mItemType: " + purchase.getItemType());
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "           mOrderId: " + purchase.getOrderId());
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "       mPackageName: " + purchase.getPackageName());
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "               mSku: " + purchase.getSku());
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "      mPurchaseTime: " + purchase.getPurchaseTime());
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "     mPurchaseState: " + purchase.getPurchaseState());
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "  mDeveloperPayload: " + purchase.getDeveloperPayload());
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "             mToken: " + purchase.getToken());
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "      mOriginalJson: " + purchase.getOriginalJson());
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "         mSignature: " + purchase.getSignature());
			
			// 所持情報更新
			if(m_inventory != null){
				// Adding the purchase lets hasPurchase, getPurchase and requestConsume see it
				// without a new query; without an inventory it is only logged.
				m_inventory.addPurchase(purchase);
			}
			
			m_purchaseState = PURCHASE_STATE_SUCCESS;
		}
		
	};

	/**
	 * 購入アイテム消費手続き完了の通知コールバック
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "購入アイテム消費手続き完了通知のコールバック, result:" + result);
			
			if (result.isFailure()) {
				setError(result.getResponse());
				return;
			}
			
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "購入アイテム消費手続き  成功");
			
			// 少し待ってから商品一覧情報を再取得
			try {
				// An interrupted sleep is ignored. start then releases and recreates the helper
				// and re-queries with the saved key, so a successful consume ends in that query's
				// state rather than SUCCESS directly.
				Thread.sleep(500L);
			} catch(Exception e) {}
			start(m_base64EncodedPublicKey);
		}
	};
	
	
	/**
	 * 接続状態取得
	 */
	public boolean isConnected(){
		// Returns false when there is no context, no connectivity service or no active network;
		// otherwise reports whether the active network is connected.
		if(m_native_activity_smap == null) return false;
		ConnectivityManager cm = (ConnectivityManager)m_native_activity_smap.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null) return false;
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if(activeNetwork == null) return false;
		return activeNetwork.isConnected();
	}

}

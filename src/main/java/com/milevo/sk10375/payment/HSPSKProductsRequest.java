/*
 * Tracks one purchase or product query at a time as state that callers poll: each operation sets
 * m_purchaseState to NONE, and callers read isFinished, isSuccess and getErrorCode until a
 * callback moves it to another value. The start variants pass the product ID to the
 * ServiceProvider singleton, some also with price, user level and country code, and register this
 * object as its payment listener. onPurchageSuccess and onPurchageFailed then set the state, and a
 * success stores the items, sequence, transaction ID and receipt for the getters. getProductsPrice
 * instead builds an IabHelper, runs its setup and inventory query, and stores the resulting
 * inventory. It fails with -1008 unless initWithProductIdentifiers has supplied a non-empty list.
 */
package com.milevo.sk10375.payment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.milevo.sk10375.CommonUtilities;
import com.milevo.sk10375.payment.util.IabHelper;
import com.milevo.sk10375.payment.util.IabResult;
import com.milevo.sk10375.payment.util.Inventory;
import com.milevo.sk10375.payment.util.Purchase;
import com.milevo.sk10375.sprovider.ServiceProvider;
import com.milevo.sk10375.sprovider.login.PYQHSPService;

import java.util.List;

public class HSPSKProductsRequest implements PYQHSPService.IPaymentListener {
	
	/**
	 * Only NONE means the current operation is still pending; any other value makes isFinished
	 * return true.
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
	
	
	/**
	 * コンストラクタ
	 * @param ctx
	 */
	public HSPSKProductsRequest(Context ctx){
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "HSPSKProductsRequest()"
		                   + "   ctx:" + ctx);
		m_base64EncodedPublicKey = null;
		m_native_activity_smap = ctx;
		m_paymentIabHelper     = null;
		m_productIdentifiers   = null;
		m_inventory            = null;
		m_purchaseState        = PURCHASE_STATE_NONE;
		m_errorCode            = 0;
	}
	
	/**
	 * The local flag is cleared before the provider is told delivery is finished, so hasPurchase
	 * returns false afterwards while the stored items, sequence, transaction ID and receipt are
	 * kept.
	 */
	public void finishItemDelivery(){
		initHasPurchage();
		ServiceProvider.getInstance().finishItemDelivery();
	}
	

	// IAB のための Helper オブジェクト。
	private IabHelper   m_paymentIabHelper;
	
	
	// このアプリで使用する商品IDの一覧
	private List<String> m_productIdentifiers   = null;
	
	
	/**
	 * リリース
	 */
	public void release() {
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "HSPSKProductsRequest::release()");
	}
	
	/**
	 * キャンセル
	 */
	public void cancel() {
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "cancel()");
		release();
	}
	
	
	/**
	 * Written by the listener callbacks, which arrive after the starting call has returned, and
	 * read by the polling getters.
	 */
	private int                 m_purchaseState     = PURCHASE_STATE_NONE;
	private int                 m_errorCode         = 0;
	
	private Inventory           m_inventory         = null;
	
	
	/**
	 * クリアー状態
	 */
	public void clearState() {
		// Also clears hasPurchase, but leaves the stored purchase strings and the inventory
		// unchanged.
		m_purchaseState = PURCHASE_STATE_NONE;
		m_errorCode     = 0;
		initHasPurchage();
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
		// The error states count as finished too, so callers must check isSuccess or getErrorCode
		// afterwards.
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
	 * Set to true only by onPurchageSuccess when both items and sequence are non-null; cleared by
	 * clearState, initHasPurchage and finishItemDelivery.
	 */
	private boolean hasPurchase=false;
	
	public boolean hasPurchase(){

		return hasPurchase;
	}
	
	public void initHasPurchage(){
		hasPurchase=false;
	}
	
	/**
	 * 
	 * 購入情報を取り出す
	 * 
	 * @return
	 */
	public Purchase getPurchase() {
		// Reads the inventory that getProductsPrice stored and returns its first purchase. Returns
		// null when no query has succeeded or when the inventory holds no purchases.
		return (m_inventory != null && m_inventory.getAllPurchases().size() != 0) ? m_inventory.getAllPurchases().get(0) : null;
	}
	
	
	/**
	 * 開始: 購入手続きの開始
	 * @param productId
	 */
	public void start(String productId) {
		// 前処理：状態クリアー
		clearState();
		
		CommonUtilities.LOGE(LOG_PAYMENT_TAG, JJ + "productId = " + productId);
		
		// The call returns before the purchase completes; the state stays NONE until
		// onPurchageSuccess or onPurchageFailed is called on this object.
		ServiceProvider.getInstance().purchase(productId, this);
		
	}
	
	/**
	 * Same flow as start, with the price also passed to the provider.
	 */
	public void start2(int price,String productId) {
		// 前処理：状態クリアー
		clearState();
		
		CommonUtilities.LOGE(LOG_PAYMENT_TAG, JJ + "productId = " + productId);

		ServiceProvider.getInstance().purchase(productId, price, this);
		
	}
	
	
	/**
	 * Adds the user level to the start2 arguments; unlike start and start2 it does not log the
	 * product ID.
	 */
	public void start3(int price, int userLevel,String productId) {
		// 前処理：状態クリアー
		clearState();
		
		ServiceProvider.getInstance().purchase(productId, price,userLevel, this);
		
	}
	
	
	/**
	 * Adds a country code to the start3 arguments.
	 */
	public void start4(int price, int userLevel,String productId,String countryCode) {
		// 前処理：状態クリアー
		clearState();
		
		ServiceProvider.getInstance().purchase(productId, price,userLevel,countryCode,this);
		
	}
	
	
	/**
	 * Does not call clearState first, so a caller polling isFinished sees the previous operation's
	 * state until a callback changes it.
	 */
	public void itemDelivery(){
		ServiceProvider.getInstance().itemDelivery(this);
	}
	
	public Inventory getInventory() {
		return m_inventory;
	}
	
	
	// アクティビティへの参照
	private Context m_native_activity_smap;
	
	
	/**
	 * @param productIdentifiers
	 */
	public void initWithProductIdentifiers(List<String> productIdentifiers){
		// アプリが内部で使用する有効な製品IDの一覧
		m_productIdentifiers = productIdentifiers;
	}
	
	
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
	
	
	private String items;
	private String sequences;
	private String transId;
	private String receipt;
	

	@Override
	public void onPurchageSuccess(String items,String sequence,String transId,String receipt) {
		// The state becomes SUCCESS even when items or sequence is null; in that case only
		// hasPurchase is cleared, and the strings stored by an earlier success are kept.
		m_purchaseState = PURCHASE_STATE_SUCCESS;
		if(items!=null&& sequence!=null ){
			hasPurchase=true;
			this.items = items;
			this.sequences = sequence;
			this.transId = transId;
			this.receipt = receipt;
		}else{
			hasPurchase=false;
		}

	}

	@Override
	public void onPurchageFailed(boolean isAuto) {
		// When isAuto is true, the failure is reported as success without touching hasPurchase or
		// the stored strings. Otherwise it becomes ERROR with IABHELPER_USER_CANCELLED as the
		// code.
		if(isAuto){
			m_purchaseState = PURCHASE_STATE_SUCCESS;
		}else{
			setError(IabHelper.IABHELPER_USER_CANCELLED);
		}

	}

	@Override
	public void onGetRequestInfoFailed() {
	}

	@Override
	public void onGetSuccessInfoSuccess() {
	}

	
	/**
	 * 商品一覧情報の取得開始
	 */
	public void getProductsPrice(String base64EncodedPublicKey){
		// The key is stored before clearState and the ID check, so an early -1008 return still
		// keeps the new key.
		m_base64EncodedPublicKey = base64EncodedPublicKey;
		
		// 前処理：状態クリアー
		clearState();
		
		if (m_productIdentifiers == null || m_productIdentifiers.size() == 0) {
			setError(-1008);
			return;
		}
		
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "商品情報取得開始  (IabHelper の初期化)  m_native_activity_smap：" + m_native_activity_smap);
		
		// IAB-helper を作成します。
		try {
			// A construction exception is caught, the helper is left null and the state becomes
			// ERROR with -1008.
			m_paymentIabHelper = new IabHelper(m_native_activity_smap, m_base64EncodedPublicKey);
		} catch (Exception e) {
			CommonUtilities.LOGE(LOG_PAYMENT_TAG, JJ + "商品情報取得開始  (IabHelper の初期化) 失敗：" + e.getLocalizedMessage());
			m_paymentIabHelper = null;
			setError(-1008);
			return;
		}
		
		
		CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "start(): IabHelper の開始");
		
		// サービスの開始
		try {
			// Setup finishes asynchronously. A setup failure sets ERROR with its response code,
			// and a success chains into the inventory query. An exception thrown while starting
			// setup is reported as -1008.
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
			// Only a successful query replaces m_inventory; on failure the previous inventory
			// stays and only the state and error code change.
			m_purchaseState = PURCHASE_STATE_SUCCESS;
			CommonUtilities.LOGD(LOG_PAYMENT_TAG, JJ + "Initial inventory query finished; enabling main UI.");
			
		}
	};
	
	
	/**
	 * 購入アイテム
	 * @return
	 */
	public String getItems(){
		// Each getter returns the value from the last onPurchageSuccess that had non-null items
		// and sequence, or null if none has arrived; clearState does not reset them.
		return items;
	}
	
	/**
	 * シーケンス
	 * @return
	 */
	public String getSequences(){
		return sequences;
	}
	

	/**
	 * トランザクションID
	 * @return
	 */
	public String getTransId(){
		return transId;
	}
	

	/**
	 * レシート
	 * @return
	 */
	public String getReceipt(){
		return receipt;
	}
	
}

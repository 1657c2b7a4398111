/*
 * Checks the purchase requests SKProductsRequest and HSPSKProductsRequest against IabHelper's
 * store, which setUp empties and placePurchase fills. Each request records a purchase state and an
 * error code after every step. The state helpers join them into one string, so a test asserts a
 * whole outcome, such as "1 0" or "2 -1008", in one line. The tests follow the order the requests
 * need: product ids from initWithProductIdentifiers, then start or a price query, then purchase,
 * consume or delivery.
 */
package com.milevo.sk10375.payment;

import static org.junit.Assert.*;

import com.milevo.sk10375.LoginTest;
import com.milevo.sk10375.NativeActivitySmap;
import com.milevo.sk10375.payment.util.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest
{
	NativeActivitySmap activity;

	@Before
	public void setUp()
	{
		// Emptied before LoginTest.boot so no purchase from an earlier test is found; the activity
		// is the one boot leaves in LoginTest.
		IabHelper.clearStore();
		LoginTest.boot();
		activity = LoginTest.activity;
	}

	Purchase placePurchase(String token)
	{
		// Each placed purchase is for "gem" with order o1 under this app's package; only the token
		// varies.
		Purchase purchase = new Purchase("gem", "o1", token, activity.getPackageName());
		IabHelper.placePurchase(purchase);
		return purchase;
	}

	String state(SKProductsRequest request)
	{
		return request.getPurchaseState() + " " + request.getErrorCode();
	}

	String state(HSPSKProductsRequest request)
	{
		return request.getPurchaseState() + " " + request.getErrorCode() + " " + request.hasPurchase();
	}

	@Test
	public void queryPurchaseAndConsume()
	{
		SKProductsRequest request = new SKProductsRequest(activity);
		IabHelper.enableDebugLogging(true);
		request.initWithProductIdentifiers(List.of("gem"));
		request.start("key");
		assertEquals("1 0", state(request));
		assertFalse(request.hasPurchase());
		request.launchPurchaseFlow("gem", 1);
		// With the store empty the flow ends as 2 -1005; after placePurchase the same call
		// succeeds and holds token t1.
		assertEquals("2 -1005", state(request));
		placePurchase("t1");
		request.launchPurchaseFlow("gem", 1);
		assertEquals("1 0", state(request));
		assertEquals("t1", request.getPurchase().getToken());
		request.requestConsume("gem");
		assertEquals("1 0", state(request));
		assertFalse(request.hasPurchase());
		// the query after a consume disposes of the helper it replaces
		assertEquals(1, ShadowLog.getLogsForTag("IabHelper").stream().filter(log -> log.msg.equals("Disposing.")).count());
	}

	@Test
	public void missingIdsInventoryOrOwnership()
	{
		SKProductsRequest request = new SKProductsRequest(activity);
		request.launchPurchaseFlow("gem", 1);
		// Without product ids, purchase, consume and start all end as 2 -1008. With ids set,
		// consuming "x", which is outside the list, gives the same code, and consuming "gem" after
		// a second purchase, t2, is placed gives 2 8.
		assertEquals("2 -1008", state(request));
		request.requestConsume("gem");
		assertEquals("2 -1008", state(request));
		request.start("key");
		assertEquals("2 -1008", state(request));
		request.initWithProductIdentifiers(List.of("gem"));
		placePurchase("t1");
		request.start("key");
		request.requestConsume("x");
		assertEquals("2 -1008", state(request));
		placePurchase("t2");
		request.requestConsume("gem");
		assertEquals("2 8", state(request));
	}

	@Test
	public void hspPurchaseThroughPlatform()
	{
		HSPSKProductsRequest request = new HSPSKProductsRequest(activity);
		request.start("gem");
		assertEquals("2 -1005 false", state(request));
		Purchase purchase = placePurchase("t1");
		request.start4(100, 3, "gem", "KR");
		// Items, sequences, transaction id and receipt come from the placed purchase: "gem", o1,
		// t1 and its original JSON.
		assertEquals("1 0 true gem o1 t1 " + purchase.getOriginalJson(), state(request) + " " + request.getItems() + " "
			+ request.getSequences() + " " + request.getTransId() + " " + request.getReceipt());
		// a purchase is delivered once
		request.start2(100, "gem");
		assertEquals("2 -1005 false", state(request));
	}

	@Test
	public void hspFailuresPricesAndDelivery()
	{
		HSPSKProductsRequest request = new HSPSKProductsRequest(activity);
		request.onPurchageFailed(true);
		assertEquals("1 0 false", state(request));
		request.start3(100, 3, "gem");
		assertEquals("2 -1005 false", state(request));
		request.getProductsPrice("key");
		assertEquals("2 -1008 false", state(request));
		request.initWithProductIdentifiers(List.of("gem"));
		placePurchase("t1");
		request.getProductsPrice("key");
		assertEquals("1 0 false", state(request));
		assertEquals("t1", request.getPurchase().getToken());
		// itemDelivery exposes the held purchase, token t1, and finishItemDelivery drops it, so a
		// second itemDelivery finds nothing and ends as 2 -1005.
		request.itemDelivery();
		assertTrue(request.hasPurchase());
		assertEquals("t1", request.getTransId());
		request.finishItemDelivery();
		assertFalse(request.hasPurchase());
		request.itemDelivery();
		assertEquals("2 -1005 false", state(request));
	}
}

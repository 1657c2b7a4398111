package com.milevo.sk10375.payment;

import static org.junit.Assert.*;

import com.milevo.sk10375.LoginTest;
import com.milevo.sk10375.NativeActivitySmap;
import com.milevo.sk10375.payment.util.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	NativeActivitySmap a;

	@Before
	public void setUp() throws Exception {
		IabHelper.clearStore();
		LoginTest.boot();
		a = LoginTest.act;
	}

	void place(String token) {
		IabHelper.placePurchase(new Purchase("gem", "o1", token, a.getPackageName()));
	}

	String st(SKProductsRequest r) { return r.getPurchaseState() + " " + r.getErrorCode(); }

	String st(HSPSKProductsRequest r) { return r.getPurchaseState() + " " + r.getErrorCode() + " " + r.hasPurchase(); }

	@Test
	public void queryPurchaseAndConsume() {
		SKProductsRequest r = new SKProductsRequest(a);
		r.initWithProductIdentifiers(List.of("gem"));
		r.start("key");
		assertEquals("1 0", st(r));
		assertFalse(r.hasPurchase());
		r.launchPurchaseFlow("gem", 1);
		assertEquals("2 -1005", st(r));
		place("t1");
		r.launchPurchaseFlow("gem", 1);
		assertEquals("1 0", st(r));
		assertEquals("t1", r.getPurchase().getToken());
		r.requestConsume("gem");
		assertEquals("1 0", st(r));
		assertFalse(r.hasPurchase());
	}

	@Test
	public void missingIdsInventoryOrOwnership() {
		SKProductsRequest r = new SKProductsRequest(a);
		r.launchPurchaseFlow("gem", 1);
		assertEquals("2 -1008", st(r));
		r.requestConsume("gem");
		assertEquals("2 -1008", st(r));
		r.start("key");
		assertEquals("2 -1008", st(r));
		r.initWithProductIdentifiers(List.of("gem"));
		place("t1");
		r.start("key");
		r.requestConsume("x");
		assertEquals("2 -1008", st(r));
		place("t2");
		r.requestConsume("gem");
		assertEquals("2 8", st(r));
	}

	@Test
	public void hspPurchaseThroughPlatform() {
		HSPSKProductsRequest h = new HSPSKProductsRequest(a);
		h.start("gem");
		assertEquals(List.of("[purchase, gem]"), LoginTest.spy.c);
		assertSame(h, LoginTest.spy.l.get(0));
		h.onPurchageSuccess("items", "seq", "tid", "rcpt");
		assertEquals("1 0 true items seq tid rcpt",
				st(h) + " " + h.getItems() + " " + h.getSequences() + " " + h.getTransId() + " " + h.getReceipt());
	}

	@Test
	public void hspFailuresPricesAndDelivery() {
		HSPSKProductsRequest h = new HSPSKProductsRequest(a);
		h.start("gem");
		h.onPurchageFailed(false);
		assertEquals("2 -1005 false", st(h));
		h.start("gem");
		assertEquals("0 0 false", st(h));
		h.onPurchageFailed(true);
		assertEquals("1 0 false", st(h));
		h.getProductsPrice("key");
		assertEquals("2 -1008 false", st(h));
		h.initWithProductIdentifiers(List.of("gem"));
		place("t1");
		h.getProductsPrice("key");
		assertEquals("1 0 false", st(h));
		assertEquals("t1", h.getPurchase().getToken());
		h.itemDelivery();
		h.onPurchageSuccess("i", "s", "t", "r");
		assertTrue(h.hasPurchase());
		h.finishItemDelivery();
		assertFalse(h.hasPurchase());
		assertEquals("[[purchase, gem], [purchase, gem], [delivery], [finish]]", LoginTest.spy.c.toString());
		assertEquals(Arrays.asList(h, h, h, null), LoginTest.spy.l);
	}
}

// Stand-in for the in-app billing helper's Inventory, written for this project:
// the purchases the local stand-in store holds for this app, keyed by sku (no billing service).
package com.milevo.sk10375.payment.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase>	m_purchaseMap = new LinkedHashMap<String, Purchase>();

	public Purchase getPurchase(String sku)
	{
		return m_purchaseMap.get(sku);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(m_purchaseMap.values());
	}

	public void addPurchase(Purchase p)
	{
		m_purchaseMap.put(p.getSku(), p);
	}
}

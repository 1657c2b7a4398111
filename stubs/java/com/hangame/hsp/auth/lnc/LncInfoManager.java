// Stand-in for the game platform SDK's com.hangame.hsp.auth.lnc.LncInfoManager, written for this
// project: instead of settings downloaded from the platform, the values come from Java system
// properties (hsp.<idp>.id, hsp.<idp>.clientId, hsp.login.url) whose defaults point at this machine.
package com.hangame.hsp.auth.lnc;

import android.app.ActivityThread;

import java.util.HashMap;
import java.util.Map;

public class LncInfoManager
{
	public static LncIdpInfo getIdpInfo(String idp)
	{
		String id = System.getProperty("hsp." + idp + ".id", idp + "@localhost");
		String clientId = System.getProperty("hsp." + idp + ".clientId", ActivityThread.currentApplication().getPackageName());
		return new LncIdpInfo(id, clientId);
	}

	public static Map<String, String> getLoginUrlMap()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("toastLoginUrl", System.getProperty("hsp.login.url", "http://localhost:8080/"));
		return map;
	}
}

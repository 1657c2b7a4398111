// Stand-in for the game platform SDK's com.hangame.hsp.auth.lnc.LncIdpInfo, written for this
// project: a plain holder of an identity provider's id and the game's client id.
package com.hangame.hsp.auth.lnc;

public class LncIdpInfo
{
	private final String	id;
	private final String	clientId;

	public LncIdpInfo(String id, String clientId)
	{
		this.id = id;
		this.clientId = clientId;
	}

	public String getId()
	{
		return id;
	}

	public String getClientId()
	{
		return clientId;
	}
}

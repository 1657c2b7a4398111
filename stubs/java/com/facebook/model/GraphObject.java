// Stand-in for the Facebook SDK 3's com.facebook.model.GraphObject, written for this project: a
// plain map of properties, not backed by any JSON from a server.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphObject
{
	private final Map<String, Object> m_properties = new HashMap<String, Object>();

	public static class Factory
	{
		public static GraphObject create()
		{
			return new GraphObject();
		}
	}

	protected GraphObject()
	{
	}

	public Object getProperty(String name)
	{
		return m_properties.get(name);
	}

	public void setProperty(String name, Object value)
	{
		m_properties.put(name, value);
	}

	public Map<String, Object> asMap()
	{
		return m_properties;
	}
}

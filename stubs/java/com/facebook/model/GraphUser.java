// Stand-in for the Facebook SDK 3's com.facebook.model.GraphUser, written for this project: a
// GraphObject whose "id" property is the user id of the test's account or one of its friends.
package com.facebook.model;

public class GraphUser extends GraphObject
{
	public GraphUser(String id)
	{
		setProperty("id", id);
	}

	public String getId()
	{
		return (String) getProperty("id");
	}
}

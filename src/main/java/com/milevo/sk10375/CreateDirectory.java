/*
 * Creates the missing parent directories of a file path, not the path itself. For example,
 * "/a/b/c.txt" creates /a/b. The result is true if they already existed or mkdirs succeeded.
 */
package com.milevo.sk10375;

import java.io.File;

public class CreateDirectory{

	static boolean create(final String strUrl)
	{
		File newdir = new File(strUrl); 
		File parent = newdir.getParentFile();
		boolean rc = true;
		if(!parent.exists()){
			rc = parent.mkdirs();
		}
		return rc;
	}
}

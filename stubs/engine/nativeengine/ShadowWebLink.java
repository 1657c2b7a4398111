package nativeengine;

import com.milevo.sk10375.WebLink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: WebLink's callbacks (see EngineLog). */
@Implements(WebLink.class)
public class ShadowWebLink
{
	private static final String OWNER = "WebLink";

	@Implementation
	protected void native_callback_web_link(String linkPath)
	{
		EngineLog.add(OWNER, "native_callback_web_link", linkPath);
	}
}

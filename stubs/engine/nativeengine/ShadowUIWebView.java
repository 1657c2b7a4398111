package nativeengine;

import com.milevo.sk10375.UIWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: UIWebView's callbacks (see EngineLog). */
@Implements(UIWebView.class)
public class ShadowUIWebView
{
	private static final String OWNER = "UIWebView";

	@Implementation
	protected void webview_callback_backButton_onClick(int nativeHandle)
	{
		EngineLog.add(OWNER, "webview_callback_backButton_onClick", nativeHandle);
	}
}

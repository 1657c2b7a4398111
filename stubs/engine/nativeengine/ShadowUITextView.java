package nativeengine;

import com.milevo.sk10375.UITextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: UITextView's callbacks (see EngineLog). */
@Implements(UITextView.class)
public class ShadowUITextView
{
	private static final String OWNER = "UITextView";

	@Implementation
	protected void textview_callback_onTextChanged(int handle, String text, String utf8Text)
	{
		EngineLog.add(OWNER, "textview_callback_onTextChanged", handle, text, utf8Text);
	}
}

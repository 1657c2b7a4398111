/*
 * Text changes only log the handle and both strings.
 */
package nativeengine;

import com.milevo.sk10375.UITextField;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: UITextField's callbacks (see EngineLog). */
@Implements(UITextField.class)
public class ShadowUITextField
{
	private static final String OWNER = "UITextField";

	@Implementation
	protected void textfield_callback_onTextChanged(int handle, String text, String utf8Text)
	{
		EngineLog.add(OWNER, "textfield_callback_onTextChanged", handle, text, utf8Text);
	}
}

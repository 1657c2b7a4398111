/*
 * Tap and cancel from the address book only reach EngineLog.
 */
package nativeengine;

import com.milevo.sk10375.UIAddressBook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: UIAddressBook's callbacks (see EngineLog). */
@Implements(UIAddressBook.class)
public class ShadowUIAddressBook
{
	private static final String OWNER = "UIAddressBook";

	@Implementation
	protected void callback_onClick(int nativeHandle, String url)
	{
		EngineLog.add(OWNER, "callback_onClick", nativeHandle, url);
	}

	@Implementation
	protected void callback_onCancel(int nativeHandle)
	{
		EngineLog.add(OWNER, "callback_onCancel", nativeHandle);
	}
}

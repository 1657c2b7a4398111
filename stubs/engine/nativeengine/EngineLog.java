package nativeengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native engine (C++, not in this repository): every native method of
 * the Java layer lands here through the Robolectric shadows beside this file. Each call is kept
 * as one entry, "Class.method(arg, ...)", and printed as one line; nothing else is done with it.
 */
public final class EngineLog
{
	private static final List<String> s_calls = new ArrayList<String>();

	private EngineLog()
	{
	}

	public static void add(String owner, String method, Object... args)
	{
		StringBuilder entry = new StringBuilder(owner).append('.').append(method).append('(');
		for (int i = 0; i < args.length; i++)
		{
			if (i > 0)
			{
				entry.append(", ");
			}
			entry.append(text(args[i]));
		}
		String line = entry.append(')').toString();
		synchronized (s_calls)
		{
			s_calls.add(line);
		}
		System.out.println("[engine] " + line);
	}

	private static String text(Object arg)
	{
		if (arg instanceof byte[])
		{
			byte[] bytes = (byte[]) arg;
			return "bytes[" + bytes.length + "]:" + new String(bytes);
		}
		if (arg instanceof float[])
		{
			return Arrays.toString((float[]) arg);
		}
		return String.valueOf(arg);
	}

	/** The calls so far, oldest first. */
	public static List<String> calls()
	{
		synchronized (s_calls)
		{
			return new ArrayList<String>(s_calls);
		}
	}

	public static void clear()
	{
		synchronized (s_calls)
		{
			s_calls.clear();
		}
	}
}

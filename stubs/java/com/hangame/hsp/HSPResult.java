// Stand-in for the game platform SDK's com.hangame.hsp.HSPResult, written for this project: a plain
// holder of a result code (0 is success) and a detail text.
package com.hangame.hsp;

public class HSPResult
{
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;

	private final int	code;
	private String		detail;

	public HSPResult(int code, String detail)
	{
		this.code = code;
		this.detail = detail;
	}

	public boolean isSuccess()
	{
		return code == SUCCESS;
	}

	public int getCode()
	{
		return code;
	}

	public String getDetail()
	{
		return detail;
	}

	public void setDetail(String detail)
	{
		this.detail = detail;
	}
}

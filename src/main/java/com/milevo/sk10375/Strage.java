/*
 * Reports whether a filesystem path has more free space available than a requested number of
 * bytes, using StatFs block counts.
 */
package com.milevo.sk10375;

import android.os.StatFs;

/**
 * ストレージ関連のクラス
 *
 */
public class Strage
{
	/**
	 * 指定されたパスの空き領域が引数で指定したサイズより多いかを返す
	 * 
	 * @param path ストレージのパス
	 * @param size 指定サイズ
	 * @return サイズを満たす場合はtrue
	 */
	public static boolean IsFreeSpace(String path, int size)
	{
		boolean bRet = true;
		try{
			StatFs stat = new StatFs(path);
			// The long cast comes before the multiply: for example, 1,000,000 blocks of 4096 bytes
			// gives 4,096,000,000, which overflows int.
			long nSpaceSize = (long)stat.getAvailableBlocks() * stat.getBlockSize();
			CommonUtilities.LOGD("FileStrage",String.format("パス(" +  path + ")の空きサイズ = " + nSpaceSize + " bytes 要求サイズ = " + size + " bytes", path, nSpaceSize, size));
			// The comparison is strict, so free space exactly equal to size gives false; any
			// exception also gives false.
			bRet = (nSpaceSize > size);
		} catch (Exception e) {
			   e.printStackTrace();
			   bRet = false;
		}
		return bRet;		
	}
}

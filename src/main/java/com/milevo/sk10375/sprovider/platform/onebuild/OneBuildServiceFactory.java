/*
 * Factory for platform 0: each createOneBuildService call returns a new OneBuildService bound to
 * the activity given at construction.
 */
package com.milevo.sk10375.sprovider.platform.onebuild;

import android.app.Activity;

import com.milevo.sk10375.sprovider.IServiceFactory;
import com.milevo.sk10375.sprovider.login.PYQHSPService;

/*
 * 원빌드 플랫폼(플랫폼 0)의 팩토리
 */
public class OneBuildServiceFactory implements IServiceFactory
{
	private Activity mActivity;

	public OneBuildServiceFactory(Activity activity)
	{
		mActivity = activity;
	}

	@Override
	public PYQHSPService createOneBuildService()
	{
		return new OneBuildService(mActivity);
	}
}

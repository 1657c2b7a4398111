package com.milevo.sk10375.sprovider;

import com.milevo.sk10375.sprovider.login.PYQHSPService;

/*
 * IServiceFactory 소셜 플랫폼 팩토리로 사용전에 플랫폼에 따라서 해당 플랫폼에 
 * 대응되는 적합한 구현을 추상화함 이 클래스를 계승받는 클래스는 구체적인 구현을 제공해야 함
 */
public interface IServiceFactory
{
	/*
	 * 각각 플랫폼별 소셜 서비스 프로바이더 구현체를 생성한다.
	 */
	public PYQHSPService createOneBuildService();
}

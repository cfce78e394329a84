/*
 * Base URLs for the two API families; the request classes choose among them according to the SDK
 * development mode.
 */
package com.galratix.asdk.core.api;

final class Constants {
	/** APIエンドへリクエストを行うベースとなるエンドポイント。 */
	public static final String END_POINT = "https://www.game-portal.example/service/freegame/-/app/=/env=develop/";
	/**
	 * Used in sandbox modes by DmmApiRequest.getBaseUri; Config.Get, User.Check and User.St
	 * override that choice with END_POINT_SANDBOX_CORE.
	 */
	public static final String END_POINT_SANDBOX = "https://www.game-portal.example/service/freegame/-/app/=/env=sandbox/";
	public static final String END_POINT_SANDBOX_CORE = "https://sandbox-api.game-portal.example/sp/api/android/";

	private Constants() {}
}

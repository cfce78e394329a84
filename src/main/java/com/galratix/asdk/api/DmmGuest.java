package com.galratix.asdk.api;

/**
 * Guest constants class
 */
public class DmmGuest {

	/**
	 * Error code specifications
	 */
	public static final class ErrorCode {

		/**
		 * Guest upgrade error code
		 */
		public static final int OSAPI_GUEST_UPGRADE = 405;
	}

	/**
	 * "startGuestActivityForResult" extra key specifications.
	 */
	public static final class ExtraKey {

		/**
		 * Return the set value the resultCode parameter.
		 */
		public static final String ERROR_CODE = "extrakeyErrorCode";

		/**
		 * Return the Guest result code ResultCode parameter.
		 */
		public static final String RESULT_CODE = "extrakeyResultCode";
	}

	/**
	 * Guest result code specifications.
	 */
	public static final class ResultCode {

		/**
		 * Default result code.
		 */
		public static final int DEFAULT = -1;

		/**
		 * The user cancelled.
		 */
		public static final int CANCEL = 0x300;

		/**
		 * Failure result fields Result Code.
		 */
		public static final class Failure {
			/**
			 * Verification failure.
			 */
			public static final int AUTH_CHECK = 0x311;
			/**
			 * Guest registration failure.
			 */
			public static final int GUEST_REGIST = 0x312;
			/**
			 * Failed to install SDK linked applications.
			 */
			public static final int GUEST_APPLICATION_INSTALL = 0x313;
			/**
			 * Guest upgrade verification failure.
			 */
			public static final int GUEST_UPGRADE_CHECK = 0x314;
			/**
			 * Failed to delete data in the store.
			 */
			public static final int STORE_DATA_CLEAR = 0x315;
		}

		/**
		 * Successful results fields Result Code.
		 */
		public static final class Success {
			/**
			 * Guest games.
			 */
			public static final int GUEST_PLAY = 0x301;
			/**
			 * Game user.
			 */
			public static final int MEMBER_PLAY = 0x302;
		}

		/**
		 * Registration result fields Result Code.
		 */
		public static final class Register {
			/**
			 * You are already user.
			 */
			public static final int ALREADY_MEMBER = 0x321;
			/**
			 * Succeed user, show approve application screen.
			 */
			public static final int RECEIVED_AUTHORIZED_FORM_SUCCESS = 0x322;
			/**
			 * User registration, error screen shows.
			 */
			public static final int RECEIVED_AUTHORIZED_FORM_ERROR = 0x323;
			/**
			 * Failed to open WebView screen.
			 */
			public static final int RECEIVED_WEBVIEW_ERROR = 0x324;
			/**
			 * Login screen is already display.
			 */
			public static final int LOGIN_SCREEN = 0x325;
		}
	}

	/**
	 * Guest request code specifications.
	 */
	public static final class RequestCode {
		/**
		 * Guest initialization.
		 */
		public static final int GUEST_INITIALIZE = 0x13880;
		/**
		 * Get the Guest identification.
		 */
		public static final int GUEST_ID = 0x15F90;
		/**
		 * Upgrade Guest identification.
		 */
		public static final int GUEST_UPGRADE = 0x186A0;
	}

}

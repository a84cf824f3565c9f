/*
 * Applies pushed updates of a user's accepted terms-of-service version to the local user store.
 * handlePayload returns false only when the full sync has not completed. A disabled setting, a
 * payload judged stale before the full sync, or an unlisted object type all return true with no
 * change. Accepted updates write the version through UserDao and broadcast a config database
 * update when the write reports success.
 */
package com.selbetia.pos.push.handlers;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.library.cache.store.UserDao;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.model.SyncPayload;
import com.selbetia.pos.terms.UserTosAcceptanceDto;

public class UserTosPayloadHandler extends BasePayloadHandler {

	// ==============================================================================================
	// Members
	// ==============================================================================================

	private static final String TAG = UserTosPayloadHandler.class.getName();


	// ==============================================================================================
	// Public Methods
	// ==============================================================================================

	public static boolean handlePayload(SyncPayload payload) {
		boolean isHandled = true;

		if (FlavorUtils.isUserTosSyncEnabled()) {
			// Because the full-sync check comes first, every payload returns false until the full
			// sync completes, even one that would later be judged stale.
			if (!checkFullSyncComplete(TAG, payload, false)) {
				isHandled = false;

			} else if (!isStaleBeforeFullSync(TAG, payload, false)) {
				SyncEntityType objectType = payload.getObjectType();
				String data = payload.getData();

				switch (objectType) {
					case UserAcceptedTosVersion:
						UserTosAcceptanceDto userTosAcceptanceDto = parseDto(data, UserTosAcceptanceDto.class);
						isHandled = handleUserTosAcceptance(payload, userTosAcceptanceDto);
						break;
				}
			}
		}

		return isHandled;
	}


	// ==============================================================================================
	// Private Methods
	// ==============================================================================================

	private static boolean handleUserTosAcceptance(SyncPayload payload, UserTosAcceptanceDto dto) {
		// Always returns true: a null dto, a bad user id or an unsupported action is only logged.
		if (dto == null) {
			auditLog(TAG, "Failed to convert payload to UserAcceptedTosVersionDto");

		} else {
			SyncOperation objectAction = payload.getActionType();
			UserDao userDao = new UserDao(MainApplication.getInstance());
			boolean shouldNotifyConfigDbUpdated = false;

			switch (objectAction) {
				case ApiUpdate:
				case ClientUpdate:
					// User ids of 0 or below are rejected; for example, a payload with userId 0 is
					// logged and nothing is written.
					if (dto.getUserId() > 0) {
						shouldNotifyConfigDbUpdated = userDao.updateAcceptedTosVersion(dto.getUserId(), dto.getAcceptedTosVersion());
					} else {
						auditLog(TAG, "Invalid userId " + dto.getUserId() + " in UserAcceptedTosVersion payload");
					}
					break;

				default:
					auditLog(TAG, "Unhandled UserAcceptedTosVersion PayloadActionType: " + objectAction);
					break;
			}

			// The broadcast fires only when updateAcceptedTosVersion returned true.
			if (shouldNotifyConfigDbUpdated) {
				AppEventBroadcasts.notifyConfigDbUpdated();
			}
		}

		return true;
	}

}

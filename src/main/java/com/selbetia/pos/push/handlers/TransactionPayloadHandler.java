/*
 * Applies pushed transaction sync payloads to the local transaction store, choosing a path by
 * object type. A group is split into single transactions. A single transaction passes a
 * primary-cart claim check, then a revision-date check, before it is saved. A transaction number
 * leads to a remote delete. A path returns false only when checkNoTransactionTasksRunning returns
 * false; parse failures, ignored updates and refusals all return true. Save attempts and
 * successful deletes broadcast a transaction database update.
 */
package com.selbetia.pos.push.handlers;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.TxRequestHelper;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionGroupDto;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.model.SyncPayload;

import java.util.Date;
import java.util.List;

public class TransactionPayloadHandler extends BasePayloadHandler {


	// ==============================================================================================
	// Members
	// ==============================================================================================

	private static final String TAG = TransactionPayloadHandler.class.getName();


	// ==============================================================================================
	// Public Methods
	// ==============================================================================================

	public static boolean handlePayload(SyncPayload payload) {
		// Starts true, so a disabled sync setting or an object type with no case here reports the
		// payload as handled while doing nothing.
		boolean isHandled = true;

		if (FlavorUtils.isTransactionSyncEnabled()) {
			SyncEntityType objectType = payload.getObjectType();
			String data = payload.getData();

			switch (objectType) {
				case TransactionGroupModel:
					TransactionGroupDto transactionGroupDto = parseDto(data, TransactionGroupDto.class);
					isHandled = handleTransactionGroup(payload, transactionGroupDto);
					break;

				case TransactionModel:
					TransactionDto transactionDto = parseDto(data, TransactionDto.class);
					isHandled = handleTransaction(payload, transactionDto);
					break;

				case TransactionNumber:
					// For this type the payload data is the transaction number itself, which the
					// delete handler parses as a long.
					isHandled = handleTransactionDelete(payload);
					break;
			}
		}

		return isHandled;
	}


	// ==============================================================================================
	// Private Methods
	// ==============================================================================================

	private static boolean handleTransactionGroup(SyncPayload payload, TransactionGroupDto dto) {
		boolean isHandled = true;

		if (dto != null) {
			// Stops at the first transaction that is not handled and returns false for the whole
			// group. Transactions applied before it stay applied, and an empty group returns true.
			for (TransactionDto txDto : dto.getTransactions()) {
				isHandled = handleTransaction(payload, txDto);

				if (!isHandled) {
					break;
				}
			}
		} else {
			AuditMessages.logRabbitPayload(TAG, payload,
					"Failed to convert payload to TransactionGroupModel");

		}

		return isHandled;
	}


	private static boolean handleTransaction(SyncPayload payload, TransactionDto dto) {
		boolean isHandled = true;
		// Records that the save path was reached, so the update broadcast fires even when
		// cartFromTransactionDto threw and the transaction was removed.
		boolean didTransactionHandle = false;

		if (dto == null) {
			AuditMessages.logRabbitPayload(TAG, payload, "Failed to convert payload to TransactionModel");

		} else {
			long transactionNumber;
			CartDatabaseWriter txDao = new CartDatabaseWriter(MainApplication.getInstance());
			Date transactionCreatedDate;

			SyncOperation objectAction = payload.getActionType();

			switch (objectAction) {
				case ApiAdd:
				case ApiUpdate:
				case ClientAdd:
				case ClientUpdate:
					transactionNumber = dto.getTransactionNumber();

					// Primary Cart Tx Claim Logic
					if (transactionNumber == PrimaryCartManager.getPrimaryTransactionNumberAllowingDemo(false)) {
						transactionCreatedDate = txDao.getClaimDateTime(transactionNumber);
						// Without both claim times there is nothing to compare, so the incoming
						// copy is dropped.
						if (transactionCreatedDate == null || dto.getClaimDateTime() == null) {
							isHandled = true;
							break;
						}

						if (transactionCreatedDate.before(dto.getClaimDateTime())) {
							isHandled = true;
							break;
						} else if (transactionCreatedDate.after(dto.getClaimDateTime())) {
							List<TxDbTender> localTenders = txDao.getTenders(transactionNumber);

							// Only allow revert if no tenders
							if (localTenders != null && localTenders.size() > 0) {
								isHandled = true;
								break;
							} else {
								// The revert call only logs and broadcasts. The cart is actually
								// replaced by the save below, if the revision check passes.
								revertPrimaryCartTransaction(transactionNumber, dto, transactionCreatedDate);
							}
						} else {
							// ClaimTimes are the same, lowest RegisterId wins
							if (AppSettings.getRegisterId() < dto.getRegisterId()) {
								isHandled = true;
								break;
							} else {
								List<TxDbTender> localTenders = txDao.getTenders(transactionNumber);

								// Only allow revert if no tenders
								if (localTenders != null && localTenders.size() > 0) {
									isHandled = true;
									break;
								} else {
									revertPrimaryCartTransaction(transactionNumber, dto, transactionCreatedDate);
								}
							}
						}
					}
					// Primary Cart Tx Claim Logic

					if (checkNoTransactionTasksRunning(TAG, payload, false)) {
						Date cachedRevisionDateTime = txDao.getRevisionDateTime(transactionNumber);

						// Saves only if there is no local revision date or the incoming one is
						// strictly later. An equal time counts as older and is ignored.
						if (cachedRevisionDateTime == null || dto.getRevisionDateTime().after(cachedRevisionDateTime)) {
							isHandled = true;

							if (objectAction == SyncOperation.ApiAdd || objectAction == SyncOperation.ApiUpdate) {
								auditLog(TAG, "Saving incoming transaction " + transactionNumber + " from server");
							}

							try {
								PrimaryCartManager.cartFromTransactionDto(dto, FlavorUtils.getCartBehavior());
							} catch (Exception e) {
								// If building the cart fails, the local transaction is removed and
								// the payload still counts as handled.
								txDao.removeTransaction(transactionNumber);
								auditLog(TAG, "Unable to save incoming transaction " + transactionNumber + ": " + e.getMessage());
							}

							didTransactionHandle = true;

						} else {
							isHandled = true;
							auditLog(TAG, "Incoming transaction " + transactionNumber + " RevisionDateTime older than local copy, ignoring");
						}

					} else {
						isHandled = false;
					}
					break;

				default:
					auditLog(TAG, "Unhandled PayloadActionType: " + objectAction);
					break;
			}

			if (didTransactionHandle) {
				AppEventBroadcasts.notifyTransactionDbUpdated();
			}
		}

		return isHandled;
	}


	private static boolean handleTransactionDelete(SyncPayload payload) {
		boolean isHandled = true;

		boolean didDeleteTransaction = false;
		CartDatabaseWriter txDao = new CartDatabaseWriter(MainApplication.getInstance());

		// The task check comes first, so while tasks run even a malformed payload returns false.
		if (checkNoTransactionTasksRunning(TAG, payload, false)) {
			SyncOperation objectAction = payload.getActionType();
			long transactionNumber;

			try {
				switch (objectAction) {
					case ApiDelete:
						try {
							transactionNumber = Long.parseLong(payload.getData());
						} catch (Exception e) {
							isHandled = true;
							AuditMessages.logRabbitPayload(TAG, payload, "Remote transaction delete failed: unable to parse payload for transaction number");
							// This break, inside the catch, leaves the switch, so an unparsable
							// number is logged and reported as handled.
							break;
						}

						// Do not allow deletion of active transactions
						if (transactionNumber == PrimaryCartManager.getPrimaryTransactionNumber()) {
							isHandled = true;
							AuditMessages.logRabbitPayload(TAG, payload, "Remote transaction delete denied: transaction is the current active cart");
							break;
						}

						// Make sure the transaction exists
						if (!txDao.exists(transactionNumber)) {
							isHandled = true;
							AuditMessages.logRabbitPayload(TAG, payload, "Remote transaction delete failed: transaction not found");
							break;
						}

						// Log the transaction before removing it
						try {
							TransactionDto dto = TxRequestHelper.buildTransactionDto(PrimaryCartManager.loadCart(transactionNumber));

							auditLog(TAG, "Remote transaction delete: transaction to be deleted: " + dto.toJson());

							AuditMessages.logRabbitPayload(TAG, payload, "Remote transaction delete: transaction sent for repair");
						} catch (Exception e) {
							AuditMessages.logRabbitPayload(TAG, payload, "Remote transaction delete: failed to send transaction for repair");
						}

						if (txDao.removeTransaction(transactionNumber)) {
							isHandled = true;
							didDeleteTransaction = true;

							AuditMessages.logRabbitPayload(TAG, payload, "Remote transaction delete successful");

						} else {
							isHandled = true;
							AuditMessages.logRabbitPayload(TAG, payload, "Remote transaction delete failed: transaction not found");
						}

						break;

					default:
						auditLog(TAG, "Unhandled PayloadActionType: " + objectAction);
						break;
				}
			} finally {
				// The broadcast sits in finally, so after a removal it fires even if a later step
				// throws.
				if (didDeleteTransaction) {
					AppEventBroadcasts.notifyTransactionDbUpdated();
				}
			}

		} else {
			isHandled = false;
		}

		return isHandled;
	}

	private static void revertPrimaryCartTransaction(long transactionNumber, TransactionDto dto, Date localClaimTime) {
		// Only logs both claim times and broadcasts the conflict with the incoming register's
		// name; it changes no stored data.
		auditLog(TAG, "Reverting Primary Cart Transaction " + transactionNumber + " / Received ClaimTime: " + dto.getClaimDateTime().toString() + " / Local ClaimTime: " + localClaimTime.toString());
		AppEventBroadcasts.notifyTxClaimConflict(dto.getRegisterName());
	}

}

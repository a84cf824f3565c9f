/*
 * Caches user accounts, their permission keys and discount-to-user links in the local tables
 * USERS, USERPERMISSIONS and DISCOUNTUSERASSNS, and reads them back as transfer objects or single
 * values. Bulk refreshes go through replaceAll and replaceDiscountUsers, which empty tables and
 * reinsert from the given lists. The update, delete and lookup methods each touch rows by ID,
 * USERID, USERNAME or PIN. Writes map DTOs to ContentValues through the toContentValues overloads,
 * and reads map rows back through fromCursor. Each public method that uses the database holds the
 * inherited dbLock while it opens the database, works on it and calls onClose, so those calls are
 * serialized on that lock.
 */
package com.selbetia.pos.library.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.selbetia.pos.library.database.BaseDao;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.transferobjects.DiscountUserDto;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao {

	/**
	 * Tag passed to PosLogger so that logged exceptions carry this class name.
	 */
	private static final String logTag = UserDao.class.getName();

	public UserDao(Context context) {
		super(context);
	}

	/**
	 * Column list for full-user queries; ROWID is aliased to _id, the column name Android cursor
	 * adapters expect. PIN is not in the list, so rows read with this projection leave the pin
	 * unset unless the caller sets it afterwards, as getUserByPin does.
	 */
	public String[] getProjection() {
		return new String[] {
				"ROWID AS _id", "ID",
				"FIRSTNAME", "LASTNAME", 
				"USERNAME", "PASSWORD", "PASSWORDFORMAT", "EMAIL",
				"ISAPPROVED", "ACCEPTED_TOS_VERSION"
		};
	}
	
	/**
	 * Maps a user to a USERS row, one column per field; permissions are left out and are stored
	 * separately by insertPermissions. ISAPPROVED is put as a Boolean, which SQLite stores as 1 or
	 * 0, and fromCursor turns it back with intToBoolean.
	 */
	public ContentValues toContentValues(UserResponseDto response) {

		// Extract object attributes
		int i_Id = response.getUserId();
		String i_UserName = response.getUserName();
		String i_FirstName = response.getFirstName();
		String i_LastName = response.getLastName();
		String i_Password = response.getPassword();
		int i_PasswordFormat = response.getPasswordFormat();
		String i_Email = response.getEmail();
		String i_Pin = response.getPin();
		boolean i_IsApproved = response.isApproved();
		int i_AcceptedTOSVersion = response.getAcceptedTosVersion();

		ContentValues contentValues = new ContentValues();
		contentValues.put("ID", i_Id);
		contentValues.put("USERNAME", i_UserName);
		contentValues.put("FIRSTNAME", i_FirstName);
		contentValues.put("LASTNAME", i_LastName);
		contentValues.put("PASSWORD", i_Password);
		contentValues.put("PASSWORDFORMAT", i_PasswordFormat);
		contentValues.put("EMAIL", i_Email);
		contentValues.put("PIN", i_Pin);
		contentValues.put("ISAPPROVED", i_IsApproved);
		contentValues.put("ACCEPTED_TOS_VERSION", i_AcceptedTOSVersion);

		return contentValues;
	}

	public ContentValues toContentValues(DiscountUserDto response) {

		// Extract object attributes
		int i_DiscountId = response.getDiscountId();
		int i_UserId = response.getUserId();

		ContentValues contentValues = new ContentValues();
		contentValues.put("DISCOUNTID", i_DiscountId);
		contentValues.put("USERID", i_UserId);

		return contentValues;
	}
	
	/**
	 * Sets only the fields whose columns are present in the cursor, so narrow projections give
	 * partly filled objects: with the FIRSTNAME and LASTNAME projection of getUserFullName, only
	 * those two names are set. Columns it does not know, such as _id, are skipped. The cursor must
	 * already sit on a row, because this method never moves it.
	 */
	public UserResponseDto fromCursor(Cursor c) {

		UserResponseDto response = new UserResponseDto();
		String[] columnNames = c.getColumnNames();

		for (String columnName : columnNames) {
			if (columnName.equals("ID")) {
				int value = c.getInt(c.getColumnIndex("ID"));
				response.setUserId(value);
			} else if (columnName.equals("USERNAME")) {
				String value = c.getString(c.getColumnIndex("USERNAME"));
				response.setUserName(value);
			} else if (columnName.equals("FIRSTNAME")) {
				String value = c.getString(c.getColumnIndex("FIRSTNAME"));
				response.setFirstName(value);
			} else if (columnName.equals("LASTNAME")) {
				String value = c.getString(c.getColumnIndex("LASTNAME"));
				response.setLastName(value);
			} else if (columnName.equals("PASSWORD")) {
				String value = c.getString(c.getColumnIndex("PASSWORD"));
				response.setPassword(value);
			} else if (columnName.equals("PASSWORDFORMAT")) {
				int value = c.getInt(c.getColumnIndex("PASSWORDFORMAT"));
				response.setPasswordFormat(value);
			} else if (columnName.equals("EMAIL")) {
				String value = c.getString(c.getColumnIndex("EMAIL"));
				response.setEmail(value);
			} else if (columnName.equals("PIN")) {
				String value = c.getString(c.getColumnIndex("PIN"));
				response.setPin(value);
			} else if (columnName.equals("ISAPPROVED")) {
				int value = c.getInt(c.getColumnIndex("ISAPPROVED"));
				response.setIsApproved(intToBoolean(value));
			} else if (columnName.equals("ACCEPTED_TOS_VERSION")) {
				int value = c.getInt(c.getColumnIndex("ACCEPTED_TOS_VERSION"));
				response.setAcceptedTosVersion(value);
			}
		}

		return response;
	}

	/**
	 * Replaces every cached user and permission with the given list and returns false if any
	 * insert fails or throws. A null list throws before the database is opened. Any exception
	 * inside the try, including the IllegalArgumentException that insertPermissions throws for a
	 * user ID of zero or less or a null permission list, skips setTransactionSuccessful, so
	 * endTransaction rolls back the inserts.
	 */
	public boolean replaceAll(List<UserResponseDto> users) {
		
		synchronized (dbLock) {
			if (users == null) {
                throw new IllegalArgumentException("List<UserResponseDto> can't be null");
			}
			
			openDatabase();
			
			// Both tables are cleared together so that no permission row is left behind for a user
			// that is no longer listed.
			database.delete("USERS", null, null);
			database.delete("USERPERMISSIONS", null, null);
			
			boolean success = true;
			try {
				database.beginTransaction();
				// Register the users
				for (UserResponseDto user : users) {
					// insert the user data
					ContentValues contentValues = toContentValues(user);
					database.insertOrThrow("USERS", null, contentValues);
	
					// Then save the permissions tied to that user
					success = insertPermissions(user.getUserId(), user.getPermissions()) ? success : false;
				}
				
				database.setTransactionSuccessful();
			} catch (Exception ex) {
				PosLogger.logThrowableWithTag(logTag, ex);
				success = false;
			} finally {
				// Runs whether or not an exception occurred, so the transaction is ended before
				// onClose.
				database.endTransaction();
			}
			onClose();
			return success;
		}
	}

	// Expects the database to be already open
	private boolean insertPermissions(int userId, List<Permission> permissions) {
		// Java monitors are reentrant, so taking dbLock again while replaceAll already holds it
		// does not block.
		synchronized (dbLock) {
			if (userId <= 0 || permissions == null) {
                throw new IllegalArgumentException("Invalid userId or List<Permission> can't be null");
			}
	
			boolean success = true;
			// Null entries are skipped; each other permission becomes one USERPERMISSIONS row
			// holding its key. insertOrThrow throws on a failed insert instead of returning -1.
			for (Permission permission : permissions) {
				if (permission != null) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("USERID", userId);
					contentValues.put("PERMISSION", permission.key);
	
					success = database.insertOrThrow("USERPERMISSIONS", null, contentValues) > 0 ? success : false;
				}
			}
	
			return success;
		}
	}

	/**
	 * Replaces all discount-to-user links with the given list. The table is cleared even when the
	 * list is null or empty, in which case nothing is inserted and true is returned. A failing
	 * insert is logged, rolls back the inserts and makes the result false.
	 */
	public boolean replaceDiscountUsers(List<DiscountUserDto> discountUsers) {
		
		synchronized (dbLock) {
			openDatabase();
			database.delete("DISCOUNTUSERASSNS", null, null);
			
			boolean success = true;
			if (discountUsers != null && discountUsers.size() > 0) {
				try {
					database.beginTransaction();
					// Register the discount/user associations
					for (DiscountUserDto user : discountUsers) {
						// insert the association data
						ContentValues contentValues = toContentValues(user);
						database.insertOrThrow("DISCOUNTUSERASSNS", null, contentValues);
					}
					
					database.setTransactionSuccessful();
				} catch (Exception ex) {
					PosLogger.logThrowableWithTag(logTag, ex);
					success = false;
				} finally {
					database.endTransaction();
				}
			}
			
			onClose();
			return success;
		}
	}

	/**
	 * Sets the accepted terms version on one user and returns true only if a row with that ID was
	 * updated, so an unknown ID gives false. IDs of zero or less throw before the database is
	 * opened.
	 */
	public boolean updateAcceptedTosVersion(int userId, int version) {

		synchronized (dbLock) {
			if (userId <= 0) {
            throw new IllegalArgumentException("Invalid userId");
			}

		openDatabase();

		String where = "ID = ?";
		String[] whereArgs = { String.valueOf(userId) };

		ContentValues contentValues = new ContentValues();
		contentValues.put("ACCEPTED_TOS_VERSION", version);

		int result = database.update("USERS", contentValues, where, whereArgs);
		onClose();

    return result > 0;
	}
	}

	/**
	 * Stores the given string in PASSWORD as is, and PASSWORDFORMAT is left unchanged. A null or
	 * empty password, or an ID of zero or less, throws.
	 */
	public boolean updatePassword(int userId, String password) {

		synchronized (dbLock) {
			if (userId <= 0 || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Invalid userId or password can't be null or empty");
			}

		openDatabase();

		String where = "ID = ?";
		String[] whereArgs = { String.valueOf(userId) };

		ContentValues contentValues = new ContentValues();
		contentValues.put("PASSWORD", password);

		int result = database.update("USERS", contentValues, where, whereArgs);
		onClose();

    return result > 0;
	}
	}

	/**
	 * Follows the same pattern as updatePassword for the PIN column, and the result is true only
	 * if a row matched the ID.
	 */
	public boolean updatePin(int userId, String pin) {

		synchronized (dbLock) {
			if (userId <= 0 || TextUtils.isEmpty(pin)) {
            throw new IllegalArgumentException("Invalid userId and/or pin");
			}

		openDatabase();

		String where = "ID = ?";
		String[] whereArgs = { String.valueOf(userId) };

		ContentValues contentValues = new ContentValues();
		contentValues.put("PIN", pin);

		int result = database.update("USERS", contentValues, where, whereArgs);
		onClose();

    return result > 0;
	}
	}

	/**
	 * Removes the user row and all of its permission rows. The result is true only when both
	 * deletes removed something, so a user without permission rows gives false even though its
	 * USERS row was deleted.
	 */
	public boolean deleteUser(int userId) {

		synchronized (dbLock) {
			if (userId <= 0) {
            throw new IllegalArgumentException("Invalid userId");
			}

			openDatabase();

			String whereUsers = "ID = ?";
			String[] whereArgsUsers = { String.valueOf(userId) };

			int userResult = database.delete("USERS", whereUsers, whereArgsUsers);

			String wherePermissions = "USERID = ?";
			String[] whereArgsPermissions = { String.valueOf(userId) };

			int permissionResult = database.delete("USERPERMISSIONS", wherePermissions, whereArgsPermissions);

			onClose();

			return (userResult > 0 && permissionResult > 0);
		}
	}

	/**
	 * Returns the first user whose name matches without regard to case, or null when none matches
	 * or reading fails. The returned name is replaced by the argument, so looking up "ADMIN"
	 * against a stored "admin" returns "ADMIN". The pin stays unset because the projection has no
	 * PIN column.
	 */
	public UserResponseDto getUserByUsername(String username) {
		
		synchronized (dbLock) {
			UserResponseDto user = null;
	
			openDatabase();
	
			String where = "USERNAME = ? COLLATE NOCASE";
			Cursor cursor = query("USERS", getProjection(), where, new String[] { username }, null, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					 user = fromCursor(cursor);
					 user.setUserName(username);
				}
			} catch (Exception e) {
	            PosLogger.logThrowableWithTag(logTag, e);
			}
			// Closed outside the try so that the cursor is released even after a logged read
			// error.
			cursor.close();
	
			onClose();
	
			return user;
    	}
    }
    
	/**
	 * Looks up a user by exact PIN and returns the first matching row or null. The projection has
	 * no PIN column, so the pin on the result is copied from the argument.
	 */
	public UserResponseDto getUserByPin(String pin) {
		
		synchronized (dbLock) {
			UserResponseDto user = null;

			openDatabase();

			String where = "PIN = ?";
			Cursor cursor = query("USERS", getProjection(), where, new String[] { pin }, null, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					user = fromCursor(cursor);
					user.setPin(pin);
				}
			} catch (Exception e) {
				PosLogger.logThrowableWithTag(logTag, e);
			}
			cursor.close();

			onClose();

			return user;
		}
	}

	/**
	 * Both branches close the cursor and call onClose. The ID on the result is set from the
	 * argument.
	 */
	public UserResponseDto getUserById(int id) {
		
		synchronized (dbLock) {
			UserResponseDto user = null;
	
			openDatabase();
			
			String where = "ID = ?";
			Cursor cursor = query("USERS", getProjection(), where, new String[] { String.valueOf(id) }, null, null, null, null);
			
			if (cursor.getCount() == 0) {
				cursor.close();
				onClose();
			} else {
				// There should be only one user
				try {
					if (cursor.moveToFirst()) {
						user = fromCursor(cursor);
						user.setUserId(id);
					}
				} catch (Exception e) {
		            PosLogger.logThrowableWithTag(logTag, e);
				}
				cursor.close();
		
				onClose();
			}
			return user;
    	}
    }
    
	/**
	 * Returns a two-element array holding first and last name; both entries stay null when no user
	 * has the ID or reading fails.
	 */
	public String[] getUserFullName(int id) {
		
		synchronized (dbLock) {
			openDatabase();
	
			String where = "ID = ?";
			String[] whereArgs = { String.valueOf(id) };
	
			String[] firstLastNames = new String[2];
	
			Cursor cursor = query("USERS", new String[] { "FIRSTNAME", "LASTNAME" }, where, whereArgs, null, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					UserResponseDto user = fromCursor(cursor);
					firstLastNames[0] = user.getFirstName();
					firstLastNames[1] = user.getLastName();
				}
			} catch (Exception e) {
				PosLogger.logThrowableWithTag(logTag, e);
			}
			cursor.close();
	
			onClose();
	
			return firstLastNames;
		}
	}
	
	/**
	 * Returns -1 when no user has the ID or the read throws.
	 */
	public int getAcceptedTosVersion(int id) {
		
		synchronized (dbLock) {
			openDatabase();
	
			String where = "ID = ?";
			String[] whereArgs = { String.valueOf(id) };
	
			int acceptedVersion = -1;
	
			Cursor cursor = query("USERS", new String[] { "ACCEPTED_TOS_VERSION" }, where, whereArgs, null, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					UserResponseDto user = fromCursor(cursor);
					acceptedVersion = user.getAcceptedTosVersion();
				}
			} catch (Exception e) {
				PosLogger.logThrowableWithTag(logTag, e);
			}
			cursor.close();
	
			onClose();
	
			return acceptedVersion;
		}
	}
	
	/**
	 * Returns every cached user in query order, and an empty list when there are none. A read
	 * error ends the loop, and the users already added are kept.
	 */
	public List<UserResponseDto> getAllUsers() {
		
		synchronized (dbLock) {
			openDatabase();
	
			Cursor cursor = query("USERS", getProjection(), null, null, null, null, null, null);
	
			List<UserResponseDto> users = new ArrayList<UserResponseDto>();
			try {
				if (cursor.moveToFirst()) {
					do {
						UserResponseDto user = fromCursor(cursor);
	
						users.add(user);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				PosLogger.logThrowableWithTag(logTag, e);
			}
			cursor.close();
	
			onClose();
	
			return users;
		}
	}

	/**
	 * Counts USERS rows by fetching only the ID column. An SQLException is logged and gives 0.
	 */
	public int countUsers() {
		
		synchronized (dbLock) {
			int users = 0;
	
			try {
				openDatabase();
				Cursor cursor = query("USERS", new String[] { "ID" }, null, null, null, null, null, null);
				users = cursor.getCount();
				cursor.close();
				onClose();
			} catch (SQLException ex) {
	            PosLogger.logThrowableWithTag(logTag, ex);
	            users = 0;
	        }
	
			return users;
		}
	}

	/**
	 * A user ID of zero or less or a null permission is logged at config level and answered false
	 * without opening the database. The key is compared as a string, and one matching row is
	 * enough to grant the permission.
	 */
	public boolean hasPermission(int userId, Permission permission) {
		
		synchronized (dbLock) {
			boolean hasPermission = false;
		
			// Check all required params
			if (userId > 0 && permission != null) {
				openDatabase();
	
				String where = "USERID = ? AND PERMISSION = ?";
				String[] whereArgs = { String.valueOf(userId), String.valueOf(permission.key) };
	
				Cursor cursor = query("USERPERMISSIONS", null, where, whereArgs, null, null, null, null);
	
				if (cursor.getCount() > 0) {
					hasPermission = true;
				}
	
				cursor.close();
	
				onClose();
			} else {
	            PosLogger.logConfigWithTag(logTag, "Invalid userId and/or Permission");
			}
	
			return hasPermission;
		}
	}

	/**
	 * True when at least one link between the user and the discount exists. Unlike hasPermission,
	 * this method checks neither argument.
	 */
	public boolean hasDiscountUser(int userId, int discountId) {
		
		synchronized (dbLock) {
			boolean hasDiscountUser = false;
	
			openDatabase();
	
			String where = "USERID = ? AND DISCOUNTID = ?";
			String[] whereArgs = { String.valueOf(userId), String.valueOf(discountId) };
	
			Cursor cursor = query("DISCOUNTUSERASSNS", null, where, whereArgs, null, null, null, null);
	
			if (cursor.getCount() > 0) {
				hasDiscountUser = true;
			}
	
			cursor.close();
	
			onClose();
	
			return hasDiscountUser;
		}
	}

	/**
	 * Reads only the PIN column, which fromCursor maps onto the pin field. Returns null when no
	 * user has the ID, the read fails or the stored PIN is null.
	 */
	public String getPin(int userId) {
		
		synchronized (dbLock) {
			String pin = null;
			
			openDatabase();
			
			String where = "ID = ?";
			String[] whereArgs = { String.valueOf(userId) };
			
			Cursor cursor = query("USERS", new String[] { "PIN" }, where, whereArgs, null, null, null, null);
			
			if (cursor.getCount() == 0) {
				cursor.close();
				onClose();
			} else {
				UserResponseDto user = null;
				try {
					if (cursor.moveToFirst()) {
						user = fromCursor(cursor);
					}
				} catch (Exception e) {
					PosLogger.logThrowableWithTag(logTag, e);
				}
				cursor.close();
				
				onClose();
				if (user != null) {
					pin = user.getPin();
				}
			}
			
			return pin;
		}
	}
	
	/**
	 * Scans the PIN column of every user and stops at the first value that is neither null nor
	 * empty. With no users, or only empty PINs, the result is false.
	 */
	public boolean hasAnyPin() {
		
		synchronized (dbLock) {
			boolean hasAnyPin = false;
			
			openDatabase();
			
			Cursor userCursor = query("USERS", new String[] { "PIN" }, null, null, null, null, null, null);
			
			try {
				if (userCursor.moveToFirst()) {
					
					do {
						String pin = userCursor.getString(userCursor.getColumnIndex("PIN"));
						if (!TextUtils.isEmpty(pin)) {
							hasAnyPin = true;
							break;
						}
					} while (userCursor.moveToNext());
				}
			} catch (Exception e) {
				PosLogger.logThrowableWithTag(logTag, e);
			}
			userCursor.close();
			
			onClose();
			
			return hasAnyPin;
		}
	}
}

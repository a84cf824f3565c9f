/*
 * Keeps the signed-in user's id, username and display name in preferences through PrefHelper.
 * Other user data is looked up through a new UserDao on each call. Display names take the first
 * name plus the initial of the last name with a period. In the book-fair flavor they use the first
 * name only. The methods for the current user read the id stored under "user_id".
 */
package com.selbetia.pos.receipt;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.cache.store.UserDao;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;

import java.util.List;

public class UserHelper {
    private static UserDao createUserService() {
        // A new DAO is built on every call, so nothing is cached between calls.
        return new UserDao(MainApplication.getInstance());
    }

    /**
     * Returns the id of the user that is currently signed in to the application.
     * @return The id of the signed in user.
     */
    public static int getUserId() {
        // Gives -1 when no user id has been stored.
        return PrefHelper.getInt("user_id", -1);
    }

    public static void setUserId(int userId) {
        PrefHelper.setInt("user_id", userId);
        AppState.setTimeoutSeconds(userId);
    }

    public static String getUsername() {
        return PrefHelper.getString("username", null);
    }

    public static void setUsername(String username) {
        PrefHelper.setString("username", username);
    }

    public static String getDisplayName() {
        // Uses the stored display name, or the username when none is stored.
        String name = PrefHelper.getString("user_display_name", getUsername());
        if (FlavorUtils.isBookFairFlavor()) {
            // Keeps the text before the first space, so "Ana R." becomes "Ana".
            return name.split(" ")[0];
        }
        return name;
    }

    public static String getDisplayNameFor(int userId) {
        String displayName;

        // If id is for current user, get local value
        if (userId == getUserId()) {
            displayName = getDisplayName();
        }
        // Otherwise look in DB
        else {
            UserResponseDto user = getUser(userId);
            // A user missing from the database falls back to the current user's display name.
            displayName = (user != null) ? buildDisplayName(user.getFirstName(), user.getLastName())
                    : getDisplayName(); // Fall back to current user if we cant get correct data
        }

        return displayName;
    }

    /**
     * Stores the display name built from the first and last name, or removes the stored
     * display name when the built name is empty.
     *
     * @param firstName Name of user
     * @param lastName Last name of user
     */
    public static void setDisplayName(String firstName, String lastName) {
        // For example, ("Ana", "Reyes") gives "Ana R." and (null, "Reyes") gives "R.". Two empty
        // names give "", which removes the key so that getDisplayName falls back to the username.
        String name = buildDisplayName(firstName, lastName);
        if (name.length() > 0) {
            PrefHelper.setString("user_display_name", name);
        } else {
            PrefHelper.remove("user_display_name");
        }
    }

    private static String buildDisplayName(String firstName, String lastName) {
        StringBuilder name = new StringBuilder();

        if (firstName != null && firstName.length() > 0) {
            name = name.append(firstName);
            if (FlavorUtils.isBookFairFlavor()) {
                // In the book-fair flavor a non-empty first name is returned alone. If the first
                // name is empty, the last-name initial is still used.
                return name.toString();
            }
        }

        if (lastName != null && lastName.length() > 0) {
            if (name.length() > 0) {
                name.append(" ");
            }
            // Only the first character of the last name is kept, followed by a period.
            name.append(lastName.substring(0, 1)).append(".");
        }

        return name.toString();
    }

    public static int getAcceptedTosVersion() {
        return createUserService().getAcceptedTosVersion(getUserId());
    }

    public static boolean updateAcceptedTosVersion(int userId, int tosVersion) {
        return createUserService().updateAcceptedTosVersion(userId, tosVersion);
    }

    public static boolean updatePin(int userId, String pin) {
        return createUserService().updatePin(userId, pin);
    }

    public static String getUserDisplayName(int userId, boolean shortName) {
        String[] names = createUserService().getUserFullName(userId);
        // Expects the first name at index 0 and the last name at index 1, and returns null when
        // the DAO finds nothing. The book-fair flavor ignores shortName.
        return (names != null) ? (FlavorUtils.isBookFairFlavor() ? names[0] : formatName(names[0], names[1], shortName)) : null;
    }

    public static String getCurrentUserDisplayName(boolean shortName) {
        return getUserDisplayName(getUserId(), shortName);
    }

    public static String formatName(String firstName, String lastName, boolean shortName) {
        return TextFormatUtils.formatName(firstName, lastName, shortName);
    }

    public static boolean hasPermission(Permission permission) {
        return createUserService().hasPermission(getUserId(), permission);
    }

    public static boolean hasPermissionFor(int userId, Permission permission) {
        return createUserService().hasPermission(userId, permission);
    }

    public static boolean canManageUser(int userId) {
        // Runs the same DAO check as canActOn, with the current user as the actor.
        return createUserService().hasDiscountUser(getUserId(), userId);
    }

    public static boolean canActOn(int actor, int target) {
        return createUserService().hasDiscountUser(actor, target);
    }

    public static boolean deleteUser(int userId) {
        return createUserService().deleteUser(userId);
    }

    public static String getUserCode(int userId) {
        // Returns the value from the DAO's getPin for this user.
        return createUserService().getPin(userId);
    }

    public static UserResponseDto getUser(int id) {
        return createUserService().getUserById(id);
    }

    public static UserResponseDto findUserByName(String name) {
        return createUserService().getUserByUsername(name);
    }

    public static UserResponseDto findUserByCode(String code) {
        return createUserService().getUserByPin(code);
    }

    public static List<UserResponseDto> getAllUsers() {
        return createUserService().getAllUsers();
    }

    public static int getUserCount() {
        return createUserService().countUsers();
    }

    public static boolean hasPendingSync() {
        // The result comes directly from UserDao.hasAnyPin.
        return createUserService().hasAnyPin();
    }
}

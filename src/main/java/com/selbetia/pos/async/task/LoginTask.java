/*
 * Background task that checks a user name and password against the cached user record and returns
 * true on a match. Password format 0 compares the stored value directly with equals, format 1
 * delegates to PasswordUtils.checkPassword, and any other format never authenticates. On success
 * with saveSession set, the user name and display name are stored through UserHelper. Both
 * outcomes wait for the application to be enabled before returning.
 */
package com.selbetia.pos.async.task;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.library.cache.store.UserDao;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.PasswordUtils;
import com.selbetia.pos.receipt.UserHelper;

public class LoginTask extends PosAsyncTask<Void, Void, Boolean> {

    private String userName;
    private String password;
    /**
     * When false, a successful check stores nothing about the user.
     */
    private boolean saveSession;

    public LoginTask(FragmentActivity activity, String userName, String password, boolean saveSession) {
        super(activity);
        this.userName = userName;
        this.password = password;
        this.saveSession = saveSession;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        UserDao userDao = new UserDao(app);

        //get user from cache
        UserResponseDto user = userDao.getUserByUsername(userName);
        if (user != null) {
            boolean auth = false;
            // auth stays false for any format other than 0 or 1.
            if (user.getPasswordFormat() == 0) {
                auth = this.password.equals(user.getPassword());
            } else if (user.getPasswordFormat() == 1) {
                auth = PasswordUtils.checkPassword(this.password, user.getPassword());
            }
            if (auth) {
                //Keep a local copy of the user's name
                if (saveSession) {
                    UserHelper.setUsername(user.getUserName());
                    UserHelper.setDisplayName(user.getFirstName(), user.getLastName());
                }
                waitForInit();
                return true;
            }
        }
        // Reached for an unknown user, an unsupported format or a wrong password, and the caller
        // gets the same false in each case.
        waitForInit();
        return false;
    }

}

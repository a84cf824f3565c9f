/*
 * Background task that looks up a cached user by name and stores a new password for that user id
 * through UserDao. It returns whether the update succeeded, and false when the user is unknown. It
 * waits for the application to be enabled before returning.
 */
package com.selbetia.pos.async.task;

import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.library.cache.store.UserDao;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;

public class UserPasswordTask extends PosAsyncTask<Void, Void, Boolean> {

    private String userName;
    private String password;

    public UserPasswordTask(FragmentActivity activity, String userName, String password) {
        super(activity);
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result;

        UserDao userDao = new UserDao(app);
        //get user from cache
        UserResponseDto user = userDao.getUserByUsername(userName);
        if (user != null) {
            // The password is handed to updatePassword as given.
            result = userDao.updatePassword(user.getUserId(), password);
        } else {
            // An unknown user name gives false without touching the store.
            result = false;
        }
        // Runs in both branches, so the result is returned only once the application is enabled.
        waitForInit();

        return result;
    }
}

/*
 * Loader that returns the user list from UserHelper.getAllUsers on a worker thread, with
 * ParamsLoader caching it.
 */
package com.selbetia.pos.async.task;

import android.content.Context;

import com.selbetia.pos.async.ParamsLoader;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.UserHelper;

import java.util.List;

public class UserListLoader extends ParamsLoader {

    @Override
    public Object loadInBackground() {
        return loadUsers();
    }

    public UserListLoader(Context context) {
        super(context);
    }

    public List<UserResponseDto> loadUsers() {
        // Takes no arguments, so every reload asks UserHelper again.
        return UserHelper.getAllUsers();
    }

}

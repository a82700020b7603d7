package com.peltetra.framework;

import com.google.gson.Gson;

/**
 * The user data of the SDK server's access-token answer.
 */
public class LoginCallbackDataInfo {

    public String pid;
    public String pid_prefix;
    public String user_type;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

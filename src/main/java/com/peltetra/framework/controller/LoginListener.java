package com.peltetra.framework.controller;

/**
 * Result of a login or an account switch; on success msg holds the login data.
 */
public interface LoginListener {

    void onLoginSuccess(String msg);

    void onLoginFail(String msg);
}

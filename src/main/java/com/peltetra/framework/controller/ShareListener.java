package com.peltetra.framework.controller;

/**
 * Listener of a platform call that this channel does not back: it is never called.
 */
public interface ShareListener {
}

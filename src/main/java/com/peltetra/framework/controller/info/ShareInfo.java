package com.peltetra.framework.controller.info;

/**
 * Argument of a platform call that this channel does not back.
 */
public class ShareInfo {
}

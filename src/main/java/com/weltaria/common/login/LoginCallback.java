package com.weltaria.common.login;

/**
 * The game's login callback: the same two methods as {@link LoginDelegate}, so a login
 * callback can be handed where the pay side expects a delegate.
 */
public interface LoginCallback extends LoginDelegate {
}

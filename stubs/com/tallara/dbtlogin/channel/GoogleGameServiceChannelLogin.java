/* STAND-IN: the google_game_service sign-in (see ChannelSignIn). */
package com.tallara.dbtlogin.channel;

public class GoogleGameServiceChannelLogin extends ChannelSignIn {
    public GoogleGameServiceChannelLogin() {
        super("google_game_service");
    }
}

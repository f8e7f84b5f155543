/* STAND-IN: the google sign-in (see ChannelSignIn). */
package com.tallara.dbtlogin.channel;

public class GoogleChannelLogin extends ChannelSignIn {
    public GoogleChannelLogin() {
        super("google");
    }
}

/* STAND-IN: the facebook sign-in (see ChannelSignIn). */
package com.tallara.dbtlogin.channel;

public class FacebookChannelLogin extends ChannelSignIn {
    public FacebookChannelLogin() {
        super("facebook");
    }
}

/* STAND-IN: the wx sign-in (see ChannelSignIn). */
package com.tallara.dbtlogin.channel;

public class WXChannelLogin extends ChannelSignIn {
    public WXChannelLogin() {
        super("wx");
    }
}

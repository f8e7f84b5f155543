/* STAND-IN: the line sign-in (see ChannelSignIn). */
package com.tallara.dbtlogin.channel;

public class LineChannelLogin extends ChannelSignIn {
    public LineChannelLogin() {
        super("line");
    }
}

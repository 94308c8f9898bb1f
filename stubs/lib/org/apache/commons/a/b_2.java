package org.apache.commons.a;

import java.io.PrintWriter;

import org.apache.commons.net.PrintCommandListener;

/**
 * Stand-in under the name the app calls: commons-net's PrintCommandListener, which prints the FTP
 * commands and replies.
 */
public class b_2 extends PrintCommandListener {
    public b_2(PrintWriter writer, boolean suppressLogin) {
        super(writer, suppressLogin);
    }
}

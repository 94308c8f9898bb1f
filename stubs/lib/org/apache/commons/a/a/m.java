package org.apache.commons.a.a;

import org.apache.commons.net.ftp.FTPReply;

/** Stand-in under the name the app calls: commons-net's FTPReply. */
public class m {
    public static boolean aG(int reply) {
        return FTPReply.isPositiveCompletion(reply);
    }
}

/*
 * Marks in the shared app session that startup initialization has run; initialized() only checks
 * that the attribute exists.
 */
package com.cn.obrenix;

import com.tortalor.engine.Session;

public class ObreNixSession {

    private static final String SESSION_INITIALIZE = "initialize";
    private static final Session session = ObreNixApp.getSession();

    public static void initialize() {
        session.setAttribute(SESSION_INITIALIZE, true);
    }

    public static boolean initialized() {
        return session.hasAttribute(SESSION_INITIALIZE);
    }
}

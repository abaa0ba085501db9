/*
 * Stand-in for the UserVoice SDK, which no registry here serves: the members the app calls.
 */
package com.uservoice.uservoicesdk;

public class Config {
    final String site;

    public Config(String site) {
        this.site = site;
    }
}

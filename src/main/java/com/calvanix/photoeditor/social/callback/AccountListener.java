/*
 * Callback that receives an account operation's success flag and a message resource id.
 */
package com.calvanix.photoeditor.social.callback;

public interface AccountListener {
    void onResult(boolean response, int messageRes);
}

/*
 * Base response; success() is true only for an exact, case-sensitive "success" message, and false
 * for null.
 */
package com.calvanix.photoeditor.model;

public class NResponse {

    public String message;
    public String toast;

    public boolean success() {
        return "success".equals(message);
    }

}

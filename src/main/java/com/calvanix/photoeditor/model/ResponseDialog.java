/*
 * Title and message pair attached to a response.
 */
package com.calvanix.photoeditor.model;

public class ResponseDialog {
    public String msg;
    public String title;
}

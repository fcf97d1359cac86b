/*
 * Files response: a list of cloud files plus a delay_time value.
 */
package com.calvanix.photoeditor.model;

import java.util.List;

public class GetFileResponse {

    public long delay_time;

    public List<CloudFile> files;
}

/*
 * Response holder for a single auth_key string.
 */
package com.calvanix.photoeditor.model.ugc;

public class GetAuthKey {

   public String auth_key;
}

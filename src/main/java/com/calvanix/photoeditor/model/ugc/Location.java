/*
 * Position record holding float coordinates plus a position label and a city name.
 */
package com.calvanix.photoeditor.model.ugc;

public class Location{
   public float longitude;
   public float latitude;
   public String position;
   public String city;

}

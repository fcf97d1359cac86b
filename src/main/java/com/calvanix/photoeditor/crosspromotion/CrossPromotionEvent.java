/*
 * Event carrying a parsed popup entity; its fixed name CrossPromotionEvent is the key listeners
 * register under in EventPool.
 */
package com.calvanix.photoeditor.crosspromotion;

public class CrossPromotionEvent extends BaseEvent{

    public CrossPromotionEntity entity;

    public CrossPromotionEvent(){
        eventName = "CrossPromotionEvent";
    }
}

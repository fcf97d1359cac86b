/*
 * Names the two collage aspect ratios, 1:1 and 3:4.
 */
package com.calvanix.photoeditor.collage;

/**
 * 九宫格常量
 */
public class CollageConstant {

    public enum RatioType {
        oneToOne,
        threeToFour
    }
}

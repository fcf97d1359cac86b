package com.calvanix.photoeditor.base.mvp;

/**
 * Base for data sources that belong to no screen.
 */
public class BaseModel {
}

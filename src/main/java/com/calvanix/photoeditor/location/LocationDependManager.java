/*
 * Empty marker type, implemented by the location managers and required of loaded adapters.
 */
package com.calvanix.photoeditor.location;

public interface LocationDependManager {
}

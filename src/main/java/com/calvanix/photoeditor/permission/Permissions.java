/*
 * Three permission states, granted, denied and not found, visible only inside this package.
 */
package com.calvanix.photoeditor.permission;

enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}

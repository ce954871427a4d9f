/*
 * Three-valued result for a permission lookup: granted, denied, or not found.
 */
package com.example.mrluo.spa.runtimepermissions;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND;
}

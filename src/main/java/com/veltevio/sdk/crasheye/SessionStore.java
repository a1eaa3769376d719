/*
 * Declares the public class SessionStore, which has no fields or methods.
 */
package com.veltevio.sdk.crasheye;

public class SessionStore {
}

/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package com.mu77.aam;

import android.support.v4.content.FileProvider;

public class aamFileProvider extends FileProvider {
}

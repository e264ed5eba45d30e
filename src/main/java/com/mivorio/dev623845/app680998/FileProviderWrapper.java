/*
 * Adds nothing to the support-library `FileProvider` and inherits all of its behaviour under its
 * own class name.
 */
package com.mivorio.dev623845.app680998;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}

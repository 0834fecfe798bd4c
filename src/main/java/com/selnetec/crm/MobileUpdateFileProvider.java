/*
 * Declares an app-owned subclass of FileProviderUtils, adding no behaviour.
 */
package com.selnetec.crm;

import unnamed.FileProviderUtils;

public final class MobileUpdateFileProvider extends FileProviderUtils {
}

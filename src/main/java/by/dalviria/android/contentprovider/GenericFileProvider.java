/*
 * Subclasses the AndroidX FileProvider without changes, inheriting all of its behavior.
 */
package by.dalviria.android.contentprovider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderUtils extends FileProvider {

    public static Uri uriForFile(Context context, String authority, File file) {
        return getUriForFile(context, authority, file);
    }
}

/*
 * Stand-in for the support library's FileProvider (android.support.v4.content.FileProvider): a
 * content provider that serves the files under the roots its meta-data
 * android.support.FILE_PROVIDER_PATHS names (@xml/provider_paths: external-path, cache-path,
 * files-path), as content://<authority>/<root name>/<path in the root>.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final String META_DATA = "android.support.FILE_PROVIDER_PATHS";

    /**
     * Without an attachInfo override, an exported provider or one without grantUriPermissions is
     * accepted; the support library throws SecurityException for both.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        // Takes the first matching root in hash order; the support library picks the longest
        // matching root.
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = canonical(root.getValue());
            if (path.equals(rootPath) || path.startsWith(rootPath + "/")) {
                String rest = path.substring(rootPath.length()).replaceFirst("^/", "");
                return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath(Uri.encode(root.getKey()) + "/" + Uri.encode(rest, "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        // Always returns both columns and ignores projection, which the support library honours.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }

    private File fileFor(Uri uri) {
        String path = uri.getEncodedPath().replaceFirst("^/", "");
        int slash = path.indexOf('/');
        File root = roots(getContext(), uri.getAuthority()).get(Uri.decode(slash < 0 ? path : path.substring(0, slash)));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = new File(root, slash < 0 ? "" : Uri.decode(path.substring(slash + 1)));
        if (!canonical(file).startsWith(canonical(root))) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    /** The roots of @xml/provider_paths, by name. */
    private static Map<String, File> roots(Context context, String authority) {
        // Reads the XML on every call; the support library caches the roots per authority.
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null || info.metaData == null) {
            throw new IllegalArgumentException("No provider with meta-data " + META_DATA + " for " + authority);
        }
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser xml = context.getResources().getXml(info.metaData.getInt(META_DATA))) {
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                File base;
                switch (xml.getName()) {
                    case "external-path":
                        base = Environment.getExternalStorageDirectory();
                        break;
                    case "cache-path":
                        base = context.getCacheDir();
                        break;
                    case "files-path":
                        base = context.getFilesDir();
                        break;
                    default:
                        // Skips root-path, external-files-path and external-cache-path, which the
                        // support library maps.
                        continue;
                }
                roots.put(xml.getAttributeValue(null, "name"), new File(base, xml.getAttributeValue(null, "path")));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA, e);
        }
        return roots;
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }
}

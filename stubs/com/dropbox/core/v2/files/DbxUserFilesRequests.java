// Stand-in for the Dropbox SDK's DbxUserFilesRequests: the local account's files, case-insensitive paths, pages of dropbox.stub.pageSize (2000).
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.NetworkIOException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DbxUserFilesRequests {
    private final File accountDir;

    public DbxUserFilesRequests(File accountDir) {
        this.accountDir = accountDir;
        accountDir.mkdirs();
    }

    public ListFolderResult listFolder(String path) throws DbxException {
        return listPage(resolve(path), 0);
    }

    public ListFolderResult listFolderContinue(String cursor) throws DbxException {
        int separator = cursor.indexOf(':');
        return listPage(resolve(cursor.substring(separator + 1)), Integer.parseInt(cursor.substring(0, separator)));
    }

    public DbxDownloader<FileMetadata> download(String path, String rev) throws DbxException {
        File file = resolve(path);
        if (!file.isFile() || (rev != null && !rev.equals(rev(file)))) {
            throw new DownloadErrorException("path/not_found/");
        }
        FileMetadata metadata = (FileMetadata) metadata(file);
        try {
            return new DbxDownloader<>(metadata, new FileInputStream(file));
        } catch (IOException e) {
            throw new NetworkIOException(e);
        }
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }

    public Metadata delete(String path) throws DbxException {
        File file = resolve(path);
        if (!file.exists()) {
            throw new DbxException("path_lookup/not_found/");
        }
        Metadata metadata = metadata(file);
        deleteTree(file);
        return metadata;
    }

    FileMetadata upload(String path, Date clientModified, WriteMode mode, InputStream in)
            throws DbxException, IOException {
        File file = resolve(path);
        if (file.isDirectory() || (file.exists() && mode == WriteMode.ADD)) {
            throw new DbxException("path/conflict/");
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        long time = clientModified != null ? clientModified.getTime() : System.currentTimeMillis();
        file.setLastModified(time / 1000 * 1000);
        return (FileMetadata) metadata(file);
    }

    private ListFolderResult listPage(File folder, int offset) throws DbxException {
        File[] children = folder.listFiles();
        if (children == null) {
            throw new DbxException("path/not_found/");
        }
        Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        int end = Math.min(children.length, offset + Integer.getInteger("dropbox.stub.pageSize", 2000));
        List<Metadata> entries = new ArrayList<>();
        for (int i = offset; i < end; i++) {
            entries.add(metadata(children[i]));
        }
        return new ListFolderResult(entries, end + ":" + displayPath(folder), end < children.length);
    }

    private File resolve(String path) {
        if (!path.isEmpty() && !path.startsWith("/")) {
            throw new IllegalArgumentException("String 'path' does not match pattern");
        }
        File file = accountDir;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            File match = new File(file, part);
            String[] names = file.list();
            if (names != null) {
                for (String name : names) {
                    if (name.equalsIgnoreCase(part)) {
                        match = new File(file, name);
                    }
                }
            }
            file = match;
        }
        return file;
    }

    private String displayPath(File file) {
        return file.getPath().substring(accountDir.getPath().length());
    }

    private Metadata metadata(File file) {
        String pathLower = displayPath(file).toLowerCase(Locale.ROOT);
        if (file.isDirectory()) {
            return new FolderMetadata(file.getName(), pathLower);
        }
        return new FileMetadata(file.getName(), pathLower, new Date(file.lastModified()), rev(file));
    }

    private static String rev(File file) {
        return String.format("%016x%08x", file.lastModified(), file.length());
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}

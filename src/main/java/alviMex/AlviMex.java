package alviMex;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AlviMex
{
    /**
     * Shared by every method and set only by initFileCache; before that call, lookups in the
     * assets fail and paths are built from a null directory.
     */
    private static Context context;

    private static File directoryFile;
    private static String directoryPath;

    public static void initFileCache(Context context)
    {
        // The path is derived from the context passed in, before the static fields are assigned.
        String cacheFolderPath = AlviMex.cacheFolderPath(context);

        AlviMex.context = context;
        directoryPath = cacheFolderPath;

        directoryFile = new File(cacheFolderPath);
        // Assets are copied only when the folder did not exist yet, so an asset added later
        // reaches the cache through the on-demand copy in cachedFilePathForWebviewForFile or
        // through a download.
        if(!directoryFile.exists())
        {
            try
            {
                directoryFile.mkdirs();

                AlviMex.copyAssetsIntoCache();
            }
            catch(Exception e)
            {
                Log.d("Error", "Could not create AlviMex folder - already exists?");
            }
        }

        // Runs on every init, whether or not the folder was just created, and starts one download
        // thread per bundled asset name.
        AlviMex.checkForCacheUpdates();
    }

    private static void copyAssetsIntoCache()
    {
        try
        {
            // Names are relative to the "filecache" asset folder; an empty folder means nothing is
            // copied, and any failure is silently ignored.
            String[] fileNames = context.getAssets().list("filecache");

            for(String fileName : fileNames)
            {
                copyFileFromAssetsToCacheFolder(fileName);
            }
        }
        catch(Exception e)
        {
        }
    }

    public static void checkForCacheUpdates()
    {
        try
        {
            // Only names bundled as assets are fetched; a file that exists only on the server is
            // never downloaded.
            for(String fileName : context.getAssets().list("filecache"))
            {
                // The default base ends with a slash, so a name such as "a.html" is appended
                // directly to give the base followed by a.html.
                String urlString = fileServerUrl() + fileName;
                AlviMex.updateCachedFileFromInternetWithUrlString(urlString, fileName);
            }
        }
        catch(Exception e)
        {
            Log.d("ERROR", "UPDATING CACHE");
        }
    }

    //
    // Utility methods
    //

    /**
     * The file server's folder of pages; the system property "saol.files.url" points it
     * elsewhere.
     */
    public static String fileServerUrl()
    {
        return System.getProperty("saol.files.url", "https://files.example/html_files/");
    }

    public static String cacheFolderPath(Context context)
    {
        return context.getFilesDir().getPath() + "/filecache";
    }

    public static String cachedFilePathForFile(String filename)
    {
        // Builds the path without checking that the file exists.
        return directoryPath + "/" + filename;
    }

    public static String cachedFilePathForWebviewForFile(String filename)
    {
        // A file already in the folder, whether copied or downloaded, is kept because the copy
        // happens only when it is missing.
        AlviMex.copyFileFromAssetsToCacheFolderIfNotExisting(filename);
        File file = new File(directoryPath + "/" + filename);
        if (file.exists())
        {
            return "file://" + directoryPath + "/" + filename;
        }
        else
        {
            // Returned when the file is neither cached nor copyable from assets; the copy failure
            // has already been logged.
            return "";
        }
    }

    //
    // Copy methods
    //

    private static void copyFileFromAssetsToCacheFolder(String filename)
    {
        // FileOutputStream truncates, so an existing cached file is overwritten with the bundled
        // copy.
        String absoluteCachePath = directoryPath + "/" + filename;
        try
        {
            InputStream inputStream = context.getAssets().open("filecache" + "/" + filename);
            OutputStream outputStream = new FileOutputStream(absoluteCachePath);
            byte[] buffer = new byte[1024];
            int size;

            while((size = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, size);
            }

            inputStream.close();
            outputStream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.d("ERROR", "Could not copy file from assets to cache" + e.toString());
        }
    }

    public static void copyFileFromAssetsToCacheFolderIfNotExisting(String filename)
    {
        String absoluteCachePath = directoryPath + "/" + filename;
        if (!new File(absoluteCachePath).exists())
        {
            copyFileFromAssetsToCacheFolder(filename);
        }
    }

    //
    // Update methods
    //

    public static void updateCachedFileFromInternetWithUrlString(final String urlString, final String filename)
    {
        // Returns at once; each call runs on its own thread, and several downloads finish in no
        // set order.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    URL url = new URL(urlString);
                    File outputFile = new File(directoryFile, filename);

                    URLConnection connection = url.openConnection();
                    InputStream inputStream = connection.getInputStream();

                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                    // The whole response is buffered in memory before the output file is opened,
                    // so a download that fails midway leaves the cached file untouched.
                    ByteArrayOutputStream content = new ByteArrayOutputStream();

                    int bufferSize = 50;
                    byte[] buffer = new byte[bufferSize];

                    int readLength;
                    while ((readLength = bufferedInputStream.read(buffer, 0, bufferSize)) != -1)
                    {
                        content.write(buffer, 0, readLength);
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                    fileOutputStream.write(content.toByteArray());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e)
                {
                    // On failure the previous cached copy stays in place.
                    Log.d("ERROR", e.toString());
                }
            }
        }).start();
    }
}

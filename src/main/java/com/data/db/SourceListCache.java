package com.data.db;

import android.content.Context;

import com.data.model.ListGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Caches the source list as one Java-serialized file, "all_sources_name.dat".
 */
public class SourceListCache
{
    /**
     * show whether there is source list cache
     * 
     * @param context application context
     * @return true the cache file exist and it's size > 0.
     */
    public static boolean hasCache(Context context)
    {
        File file = cacheFile(context);
        if (file.exists())
        {
            // A zero-length file counts as no cache.
            return file.length() > 0;
        }
        return false;
    }
    
    /**
     * get source list cache file, creating its directory if needed.
     * 
     * @param context application context
     * @return the cache file
     */
    private static final File cacheFile(Context context)
    {
        // The folder name is the package name's hashCode in decimal, which can be negative, e.g.
        // "-12345". mkdir creates only this last level.
        File dir = new File(com.galsaza.utils.StorageHelper.getStorageDir(), String.valueOf(context.getPackageName().hashCode()));
        if (!dir.exists())
        {
            dir.mkdir();
        }
        return new File(dir, "all_sources_name.dat");
    }
    
    /**
     * save <code>list</code> as source list cache.
     * 
     * @param context
     * @param list
     * @return true if a cache already exists or the list was written
     */
    public static synchronized boolean save(final Context context, final List<ListGroup> list)
    {
        // A null context, or a null or empty list, writes nothing and returns false.
        if (context == null || list == null || list.size() == 0)
        {
            return false;
        }
        File file = cacheFile(context);
        // An existing non-empty cache is never overwritten: the new list is ignored and true is
        // returned.
        if (hasCache(context))
        {
            return true;
        }
        return writeCache(context, list, file);
    }
    
    /**
     * write cache file to the disk
     */
    private static final boolean writeCache(final Context context, final List<ListGroup> groups,
            final File cacheFile)
    {
        boolean isSuccess = true;
        OutputStream out = null;
        try
        {
            if (!cacheFile.exists())
            {
                cacheFile.createNewFile();
            }
            // ListGroup and everything it references must be Serializable, or writeObject throws
            // and false is returned.
            out = new FileOutputStream(cacheFile);
            ObjectOutputStream objStream = new ObjectOutputStream(out);
            objStream.writeObject(groups);
            objStream.close();
        }
        catch (Exception e)
        {
            isSuccess = false;
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ignored)
                {
                }
            }
            cacheFile.delete();
        }
        
        return isSuccess;
    }
}

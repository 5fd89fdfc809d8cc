/*
 * Downloads the items of a download set in the background, saving each one under the external
 * cache directory and reporting each result to the set through fetchDone, with 0 for success and
 * -1 for failure. The public fetch walks the set and queues one task per item through the private
 * fetch. Each task skips a file already on disk at the expected size and refuses any destination
 * outside the asset base path. Otherwise it sends an HTTP GET through one static client, built on
 * first use and shared by all tasks, and inflates gzip bodies as it writes. getInstance keeps one
 * instance in a static field until stop shuts the pool down and clears it.
 */
package com.pelmevex.android.service.impl;

import android.content.Context;

import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.service.mdos.network.StorageManager;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class StorageManagerImpl implements StorageManager
{
	private static final int EXECUTOR_MAX_POOL_SIZE = 8;
    private static final int EXECUTOR_CORE_POOL_SIZE = 0;
    /**
     * Because the core size is 0, an idle worker ends after this many milliseconds (one second),
     * and a new one starts for the next task.
     */
    private static final int KEEP_ALIVE_TIME = 1000;
    private static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;
    /**
     * Bytes read per loop when copying a response body to disk (16 KiB).
     */
    private static final int READ_BUFFER_SIZE = 16384;
    
    /**
     * Set by getInstance and cleared by stop, so a call after stop builds a new pool.
     */
    private static StorageManagerImpl instance;
    private final ThreadPoolExecutor executor;
    /**
     * Static, so it outlives stop and any instance; it is built lazily under the class lock in the
     * fetch task and never rebuilt.
     */
    private static DefaultHttpClient httpClient;

    private final Context context;

    /**
     * The lock makes concurrent first calls create a single instance; the context passed to any
     * later call is ignored.
     */
    public static synchronized StorageManagerImpl getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new StorageManagerImpl(context);
        }
        return instance;
    }
    
    private StorageManagerImpl(Context context)
    {
        this.context = context;
        // With a core size of 0, tasks queue first and a single worker runs them. The queue has no
        // bound, so every item of a set is taken, however many there are.
        executor = new ThreadPoolExecutor(EXECUTOR_CORE_POOL_SIZE, EXECUTOR_MAX_POOL_SIZE, 
                                          KEEP_ALIVE_TIME, TIME_UNIT, 
                                          new LinkedBlockingQueue<Runnable>());
    }
    
    /**
     * Connect timeout 120 s and read timeout 60 s. The pool allows 1000 connections in total and
     * 100 per route, and the thread-safe manager lets pool threads share the client.
     */
    private DefaultHttpClient getHttpClient()
    {
        final SSLSocketFactory sslSocketFactory;
        final SchemeRegistry schemeRegistry;
        final BasicHttpParams params;

        params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 120000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        ConnManagerParams.setMaxTotalConnections(params, 1000);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(100));

        schemeRegistry = new SchemeRegistry();
        sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);
        httpClient.setCookieStore(new BasicCookieStore());
        // ConnRouteParams.NO_HOST is the library's marker for no proxy, so requests go directly to
        // the target host.
        HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST);
        httpClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
        return httpClient;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator is appended so
     * that base "/c/.hide" accepts "/c/.hide/a.png" but rejects "/c/.hide2/a.png". An IOException
     * counts as outside, so the fetch fails with -1.
     */
    private boolean isInsideAssetBasePath(File target)
    {
        try
        {
            String base = getAssetBasePath().getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Only the first Content-Encoding header is checked, and it must equal "gzip" ignoring case,
     * so a value such as "gzip, br" is not treated as gzip.
     */
    private boolean isGzipped(HttpResponse response)
    {
        Header h = response.getFirstHeader("Content-Encoding");
        return (h != null && h.getValue().equalsIgnoreCase("gzip"));
    }

    /**
     * Only queues the download and returns false at once, without waiting for it. The synchronized
     * lock covers the queuing, not the download, which runs later on a pool thread.
     */
    private synchronized boolean fetch(DownloadSet downloadSet, DownloadItem item)
    {
        final DownloadSet set = downloadSet;
        final DownloadItem downloadItem = item;
        
        executor.execute(
                new Runnable()
                {
                    // Held as fields of the task so the catch block can reach the streams opened
                    // inside the try.
                    FileOutputStream fOut;
                    InputStream contentStream;
                    InputStream inputStream;

                    @Override
                     public void run()
                    {
                        long count = 0;
                        String url = downloadItem.url.replaceAll("\\s", "");
                        String file = downloadItem.file;
                        long size = downloadItem.size;
                        Loggy.storage("fetching " + url + " to " + file);
                        File destinationFile = new File(file);
                        // An existing file counts as done when its length matches the item's size,
                        // or when the size is 0. For example, size 2048 with a 2048-byte file is
                        // skipped, while a 1000-byte file is downloaded again and overwritten.
                        if (destinationFile.exists())
                        {
                            //***** Check that file size matches file size listed in manifest *****
                            if ((destinationFile.length() == size) || (size == 0))
                            {
                                Loggy.storage("cached asset validation passed or size defined as zero an file exists... skipping fetch " + file);
                                set.fetchDone(url, file, 0);
                                return;
                            }
                            else
                                Loggy.storage("file size mismatch manifest size " + size + " actual size " + destinationFile.length() + " " + url + " will be redownloaded");
                        }

                        if (Utils.isSdCardPresent())
                        {
                            // Checked before any network traffic, so a destination outside the
                            // asset base path never gets a request.
                            if (!isInsideAssetBasePath(destinationFile))
                            {
                                Loggy.storage("destination " + file + " is outside of " + getAssetBasePath() + ", skipping fetch " + url);
                                set.fetchDone(url, file, -1);
                                return;
                            }
                            // The lock is on the class because httpClient is static and shared by
                            // every instance's tasks.
                            synchronized (StorageManagerImpl.class)
                            {
                                if (httpClient == null)
                                    httpClient = getHttpClient();
                            }
                            HttpGet request = new HttpGet(url);
                            HttpResponse response;

                            try
                            {
                                // Protocol and I/O errors both end the item with -1 and leave no
                                // file written.
                                response = httpClient.execute(request);
                            }
                            catch (ClientProtocolException e)
                            {
                                Loggy.storage("Fetch failed for " + url, e);
                                set.fetchDone(url, file, -1);
                                return;
                            }
                            catch (IOException e)
                            {
                                Loggy.storage("Fetch failed for " + url, e);
                                set.fetchDone(url, file, -1);
                                return;
                            }
                            
                            int httpResponseStatus = response.getStatusLine().getStatusCode();
                            
                            // Any status other than 200 fails; its body is only consumed, which
                            // releases the connection.
                            if (httpResponseStatus != HttpStatus.SC_OK)
                            {
                                EntityUtils.consumeQuietly(response.getEntity());
                                Loggy.storage(url + " failed to download. HttpResponse: " + httpResponseStatus);
                                set.fetchDone(url, file, -1);
                                return;
                            }
                            else
                            {
                                try
                                {
                                    // The raw stream is kept apart from the gzip wrapper so that
                                    // both can be closed.
                                    contentStream = response.getEntity().getContent();
                                    inputStream = contentStream;
                                    if (isGzipped(response))
                                    {
                                        inputStream = new GZIPInputStream(contentStream);
                                    }
                                    File storageFile = new File(file);
                                    // Opening the file truncates any earlier partial copy. If the
                                    // copy fails partway, a shorter file stays behind, and a later
                                    // fetch downloads it again when its length differs from the
                                    // item's size.
                                    fOut = new FileOutputStream(storageFile);
                                    byte[] buffer = new byte[READ_BUFFER_SIZE];
                                    int read;
                                    while ((read = inputStream.read(buffer)) != -1)
                                    {
                                        // count is only used in the success log line.
                                        count += read;
                                        fOut.write(buffer, 0, read);
                                    }
                                    fOut.flush();
                                    fOut.close();
                                    inputStream.close();
                                    contentStream.close();
                                    Loggy.storage("StorageManager.fetchDone(" + url + ", " + file + ", " + count + ")");
                                    set.fetchDone(url, file, 0);
                                }
                                catch (Exception e)
                                {
                                    // The failure is reported before the streams are closed, and
                                    // any error while closing is ignored.
                                    Loggy.storage("Fetch failed for " + url, e);
                                    set.fetchDone(url, file, -1);
                                    try
                                    {
                                        if (fOut != null)
                                        {
                                            fOut.flush();
                                            fOut.close();
                                        }
                                        inputStream.close();
                                        contentStream.close();
                                    }
                                    catch (Exception e1)
                                    {
                                    }
                                }
                            }
                        }
                        else
                        {
                            set.fetchDone(url, file, -1);
                        }
                    }
                }
        );

        // Logged when the task is queued; the download itself may still be pending.
        Loggy.storage("StorageManager.fetch(" + item.url + ", " + item.file + ")");

        return false;
    }

    @Override
    public synchronized String baseDir()
    {
        String ret = "";

        if (Utils.isSdCardPresent() && (context.getExternalCacheDir() != null))
        {
            // if we have an sd card return path of directory for downlaod
            ret = context.getExternalCacheDir().toString() + "/.hide";
            File outputDir = new File(ret);
            outputDir.mkdirs();

            Loggy.storage("StorageManager.baseDir(): " + ret);
        }

        return ret;
    }

    @Override
    public File getAssetBasePath()
    {
        return new File(baseDir());
    }

    @Override
    public void stop()
    {
        Loggy.storage("shutting down...");
        if (executor != null)
        {
            executor.shutdownNow();
        }
        /** Drop the singleton so that the next getInstance creates a fresh storage manager */
        instance = null;
    }

    @Override
    public void fetch(DownloadSet downloadSet)
    {
        // Downloads run asynchronously, so failed() reflects only results reported so far.
        // Submission stops at the first failure seen; items already queued still run. An empty
        // set is complete at once.
        if (!downloadSet.iterator().hasNext())
        {
            // fetchDone is called with null url and file, so DownloadSet must accept nulls here.
            downloadSet.fetchDone(null, null, 0);
        }
        for(DownloadItem item : downloadSet)
        {
            fetch(downloadSet, item);

            if (downloadSet.failed())
            {
                return;
            }
        }
    }

}

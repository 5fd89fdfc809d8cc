package com.galritra;

import android.os.Bundle;
import android.util.Log;

import b.a.a.a.e_2;
import b.a.a.a.g.g;
import b.a.a.a.k.b_2;

import com.b.a.a.d_2;
import com.b.a.a.e;
import com.b.a.a.l;
import com.b.a.a.o;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Bridges native HTTP requests to clientLoopj and hands every result back to native code on the GL
 * thread through the processXxxJava methods.
 */
public class HttpClient {   
    private static HttpClient instance = null;    
    protected String TAG = "HttpClient";

    private com.b.a.a.a_2 clientLoopj;
    private com.b.a.a.l cookieStore;
    private String APIVersion;
    
    protected HttpClient() { 
        this.clientLoopj = new com.b.a.a.a_2();
    }
    
    /**
     * Lazily creates the one shared instance; send and getFile reach it from the UI thread.
     */
    public static HttpClient getInstance() {
        if (HttpClient.instance == null) {
            HttpClient.instance = new HttpClient();
        }
        return HttpClient.instance;
    }
    
    
    /**
     * Builds the cookie store from the application context and passes it to clientLoopj, so
     * PlatformActivity.getActivity() has to be non-null by then.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.cookieStore = new l(PlatformActivity.getActivity().getApplicationContext());
        this.clientLoopj.a(this.cookieStore);
    }
    
    /**
     * Each entry is split at its first colon only, so "Accept: a:b" gives name "Accept" and value
     * " a:b", with the leading space kept. An entry with no colon throws
     * ArrayIndexOutOfBoundsException. An empty list gives an empty array.
     */
    public e_2[] convertHeaderString(ArrayList<String> headers) {
        e_2[] headersConverted = new e_2[headers.size()];
        
        for (int i = 0; i < headers.size(); i++) {
            String[] pieces = headers.get(i).split(":", 2);
            headersConverted[i] = new b_2(pieces[0], pieces[1]);
        }
        
        return headersConverted;
    }
    
    /**
     * Writes one "c() : d()" line per entry, ending in a newline, and returns "" for null.
     * Locale.US keeps the formatting the same whatever the device locale is.
     */
    public final String convertHeadersToString(e_2[] headers) {
        StringBuilder sb = new StringBuilder();
        
        if (headers != null) {
            for (e_2 h : headers) {
                sb.append(String.format(Locale.US,"%s : %s", h.c(), h.d()));
                sb.append ("\n");
            }
        }
        
        return sb.toString();
    }
  
    /**
     * The method is matched case-insensitively. Anything other than GET, POST, PUT or DELETE sends
     * nothing, and no callback ever reaches native code.
     */
    public void sendJava(final String method, final int callbackId, final String url, final String body, final ArrayList<String> headers, final int timeout) {
        String[] contentTypes = {".*"}; 
        
        d_2 h = new d_2(contentTypes)
        {    
            @Override
            public void a(int statusCode, e_2[] headers, byte[] body)
            {
                Log.i(HttpClient.this.TAG, "onSuccess");
                // Any status up to and including 300 counts as success, so 204 is true and 301 is
                // false.
                boolean success = (statusCode <= 300);
                String headerString = HttpClient.this.convertHeadersToString(headers);
                HttpClient.processRequestJava(callbackId, success, statusCode, body, headerString);
            }
 
            @Override
            public void a(int statusCode, e_2[] headers, byte[] body, Throwable e)
            {
                Log.i(HttpClient.this.TAG, "onFailure:" + e);
                String headerString = HttpClient.this.convertHeadersToString(headers);
                HttpClient.processRequestJava(callbackId, false, statusCode, body, headerString);
            }
        };

        // convert from cocos2dx format to loopj                        
        e_2[] hConverted = convertHeaderString(headers);
        
        // params is used for GET and DELETE methods only
        o params = new o();
        
        // entity is used with POST and PUT methods only
        g entity = null;
        // If this throws, entity stays null and is passed as-is to the POST and PUT calls.
        try {
            entity = new g(body);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }   
        
        // contentType is passed in as header
        if (method.equalsIgnoreCase("GET")) {
            this.clientLoopj.b(Cocos2dxActivity.getContext(), url, hConverted, params, h);
        } else if (method.equalsIgnoreCase("POST")) {
            this.clientLoopj.a(Cocos2dxActivity.getContext(), url, hConverted, entity, null, h);
        } else if (method.equalsIgnoreCase("PUT")) {
            this.clientLoopj.b(Cocos2dxActivity.getContext(), url, hConverted, entity, null, h);
        } else if (method.equalsIgnoreCase("DELETE")) {
            this.clientLoopj.c(Cocos2dxActivity.getContext(), url, hConverted, params, h);
        }
        
    }
    

    
    public void getFileJava(final int callbackId, final String url, final String localPath, final ArrayList<String> headers, final int timeout) {
        File file = new File(localPath);
        
        e h = new e(file)
        {
            @Override
            public void a(int statusCode, e_2[] headers, File file)
            {
                Log.i(HttpClient.this.TAG, "onSuccess");
                // This handler treats every status except 304 as success, so both 200 and 206
                // report true.
                boolean success = (statusCode != 304);
                String headerString = HttpClient.this.convertHeadersToString(headers);
                HttpClient.processFileJava(callbackId, success, statusCode, headerString);
            }
            
            @Override
            public void a(int statusCode, e_2[] headers, Throwable e, File file)
            {
                Log.i(HttpClient.this.TAG, "onFailure:" + e);
                String headerString = HttpClient.this.convertHeadersToString(headers);
                HttpClient.processFileJava(callbackId, false, statusCode, headerString);
            } 
            
            @Override
            public void a(long bytesWritten, long bytesExpected)
            {
                // The long counters widen to double for the native call.
                HttpClient.processFileProgressJava(callbackId, bytesWritten, bytesExpected);
            }
        };
          
        // convert from cocos2dx format to loopj                        
        e_2[] hConverted = convertHeaderString(headers);
        o params = new o();
        
        this.clientLoopj.b(Cocos2dxActivity.getContext(), url, hConverted, params, h);
    }
    
    /**
     * Posts to the UI thread so the request starts there. The response comes back to native code
     * on the GL thread via processRequestJava.
     */
    public static void send(final int callbackId, final String method, final String url, final String body, final ArrayList<String> headers, final int timeout) {
        final Runnable r = new Runnable() {
            public void run() {
                HttpClient.getInstance().sendJava(method, callbackId, url, body, headers, timeout);       
            }
        };
        
        PlatformActivity.getActivity().runOnUiThread(r);
    }
    
    public static void getFile(final int callbackId, final String url, final String localPath, final ArrayList<String> headers, final int timeout) {
        final Runnable r = new Runnable() {
            public void run() {
                HttpClient.getInstance().getFileJava(callbackId, url, localPath, headers, timeout);       
            }
        };
        
        PlatformActivity.getActivity().runOnUiThread(r);
    }
    
    /**
     * Native callbacks are run on the GL thread, not on the thread the response handler ran on.
     */
    public static void processRequestJava(final int callbackId, final boolean success, final int httpStatus, final byte[] buffer, final String headers) {
        final Runnable r = new Runnable() {
            public void run() {
                // have to call native method here.
                HttpClient.processRequest(callbackId, success, httpStatus, buffer, headers);
            }
        };
        
        PlatformActivity.getActivity().runOnGLThread(r);
    }
    
    public static void processFileJava(final int callbackId, final boolean success, final int httpStatus, final String headers) {
        final Runnable r = new Runnable() {
            public void run() {
                // have to call native method here.
                HttpClient.processFile(callbackId, success, httpStatus, headers);           
            }
        };
        
        PlatformActivity.getActivity().runOnGLThread(r);
    }
    
    public static void processFileProgressJava(final int callbackId, final double bytesWritten, final double bytesExpected) {
        final Runnable r = new Runnable() {
            public void run() {
                // have to call native method here.
                HttpClient.processFileProgress(callbackId, bytesWritten, bytesExpected);
            }
        };
        
        PlatformActivity.getActivity().runOnGLThread(r);
    }
      
    public static native void processRequest(int callbackId, boolean success, int httpStatus, byte[] response, String headers);
    
    public static native void processFile(int callbackId, boolean success, int httpStatus, String headers);
    
    public static native void processFileProgress(int callbackId, double bytesWritten, double bytesExpected);
}

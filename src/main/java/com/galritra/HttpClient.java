/*
 * Bridges native HTTP requests to the loopj AsyncHttpClient and hands the results back to native
 * code. The static send and getFile entry points queue work on the UI thread through
 * PlatformActivity. There the shared singleton builds a response handler, converts "name:value"
 * header strings into Header objects and starts the request. Each handler callback turns the
 * response headers into text and passes the result through processRequestJava, processFileJava or
 * processFileProgressJava, which give the native call to PlatformActivity.runOnGLThread. The
 * callbackId given at the start is passed unchanged to every callback, so native code can match
 * each response to its request.
 */
package com.galritra;

import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HttpClient {   
    private static HttpClient instance = null;    
    protected String TAG = "HttpClient";

    /**
     * Shared by every request made through the singleton, so cookies and client settings apply to
     * all of them.
     */
    private AsyncHttpClient clientLoopj;
    private PersistentCookieStore cookieStore;
    private String APIVersion;
    
    protected HttpClient() { 
        this.clientLoopj = new AsyncHttpClient();
    }
    
    /**
     * Created lazily on first use; send and getFile reach it from runnables posted to the UI
     * thread.
     */
    public static HttpClient getInstance() {
        if (HttpClient.instance == null) {
            HttpClient.instance = new HttpClient();
        }
        return HttpClient.instance;
    }
    
    
    public void onCreate(Bundle savedInstanceState) {
        // Until this runs, no PersistentCookieStore is attached, so cookies from responses are
        // persisted only for requests issued after onCreate.
        this.cookieStore = new PersistentCookieStore(PlatformActivity.getActivity().getApplicationContext());
        this.clientLoopj.setCookieStore(this.cookieStore);
    }
    
    public Header[] convertHeaderString(ArrayList<String> headers) {
        Header[] headersConverted = new Header[headers.size()];
        
        for (int i = 0; i < headers.size(); i++) {
            // Splits at the first colon only, so "Authorization: Bearer a:b" gives name
            // "Authorization" and value " Bearer a:b" with the leading space kept; an entry with
            // no colon leaves one piece, and pieces[1] throws ArrayIndexOutOfBoundsException.
            String[] pieces = headers.get(i).split(":", 2);
            headersConverted[i] = new BasicHeader(pieces[0], pieces[1]);
        }
        
        return headersConverted;
    }
    
    /**
     * Writes one "name : value" line per entry, ending in a newline, and returns "" for null.
     * Locale.US keeps the formatting the same whatever the device locale is.
     */
    public final String convertHeadersToString(Header[] headers) {
        StringBuilder sb = new StringBuilder();
        
        if (headers != null) {
            for (Header h : headers) {
                sb.append(String.format(Locale.US,"%s : %s", h.getName(), h.getValue()));
                sb.append ("\n");
            }
        }
        
        return sb.toString();
    }
  
    public void sendJava(final String method, final int callbackId, final String url, final String body, final ArrayList<String> headers, final int timeout) {
        // The ".*" pattern lets BinaryHttpResponseHandler accept a response of any content type
        // instead of sending it to onFailure.
        String[] contentTypes = {".*"}; 
        
        BinaryHttpResponseHandler h = new BinaryHttpResponseHandler(contentTypes)
        {    
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body)
            {
                Log.i(HttpClient.this.TAG, "onSuccess");
                // The bound is inclusive, so 200 and 300 both count as success, while 301 and
                // above report false but still pass the body and status on.
                boolean success = (statusCode <= 300);
                String headerString = HttpClient.this.convertHeadersToString(headers);
                HttpClient.processRequestJava(callbackId, success, statusCode, body, headerString);
            }
 
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e)
            {
                Log.i(HttpClient.this.TAG, "onFailure:" + e);
                String headerString = HttpClient.this.convertHeadersToString(headers);
                // Uses the same processRequestJava path as a success, with success forced to false
                // and the status code and body passed through as received.
                HttpClient.processRequestJava(callbackId, false, statusCode, body, headerString);
            }
        };

        // convert from cocos2dx format to loopj                        
        Header[] hConverted = convertHeaderString(headers);
        
        // params is used for GET and DELETE methods only
        RequestParams params = new RequestParams();
        
        // entity is used with POST and PUT methods only
        StringEntity entity = null;
        try {
            // If the encoding fails, the exception is only printed and entity stays null for POST
            // and PUT.
            entity = new StringEntity(body);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }   
        
        // contentType is passed in as header
        if (method.equalsIgnoreCase("GET")) {
            // Methods are matched case-insensitively; for any other method string, such as
            // "PATCH", nothing is sent and no callback is ever made for that callbackId.
            this.clientLoopj.get(Cocos2dxActivity.getContext(), url, hConverted, params, h);
        } else if (method.equalsIgnoreCase("POST")) {
            this.clientLoopj.post(Cocos2dxActivity.getContext(), url, hConverted, entity, null, h);
        } else if (method.equalsIgnoreCase("PUT")) {
            this.clientLoopj.put(Cocos2dxActivity.getContext(), url, hConverted, entity, null, h);
        } else if (method.equalsIgnoreCase("DELETE")) {
            this.clientLoopj.delete(Cocos2dxActivity.getContext(), url, hConverted, params, h);
        }
        
    }
    

    
    /**
     * Downloads url straight into the file at localPath through FileAsyncHttpResponseHandler, and
     * reports progress and the final outcome against callbackId.
     */
    public void getFileJava(final int callbackId, final String url, final String localPath, final ArrayList<String> headers, final int timeout) {
        File file = new File(localPath);
        
        FileAsyncHttpResponseHandler h = new FileAsyncHttpResponseHandler(file)
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file)
            {
                Log.i(HttpClient.this.TAG, "onSuccess");
                // Any status other than 304 that reaches onSuccess counts as success, so a 304 Not
                // Modified reports false even though it arrived through onSuccess.
                boolean success = (statusCode != 304);
                String headerString = HttpClient.this.convertHeadersToString(headers);
                HttpClient.processFileJava(callbackId, success, statusCode, headerString);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, File file)
            {
                Log.i(HttpClient.this.TAG, "onFailure:" + e);
                String headerString = HttpClient.this.convertHeadersToString(headers);
                HttpClient.processFileJava(callbackId, false, statusCode, headerString);
            } 
            
            @Override
            public void onProgress(long bytesWritten, long bytesExpected)
            {
                // The long byte counts are widened to double to match the native signature.
                HttpClient.processFileProgressJava(callbackId, bytesWritten, bytesExpected);
            }
        };
          
        // convert from cocos2dx format to loopj                        
        Header[] hConverted = convertHeaderString(headers);
        // The params are empty, so the URL is requested exactly as given, with no query string
        // added.
        RequestParams params = new RequestParams();
        
        this.clientLoopj.get(Cocos2dxActivity.getContext(), url, hConverted, params, h);
    }
    
    /**
     * Entry point for native code: the arguments are captured by the runnable and the request
     * starts on the UI thread, not the caller's thread. Here callbackId comes first, while
     * sendJava takes method first.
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
     * The native method is not called from the loopj callback itself; the call is wrapped in a
     * runnable and handed to PlatformActivity.runOnGLThread.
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
      
    /**
     * Implemented in native code; if no native binding is registered, UnsatisfiedLinkError is
     * thrown when the queued runnable runs.
     */
    public static native void processRequest(int callbackId, boolean success, int httpStatus, byte[] response, String headers);
    
    public static native void processFile(int callbackId, boolean success, int httpStatus, String headers);
    
    public static native void processFileProgress(int callbackId, double bytesWritten, double bytesExpected);
}

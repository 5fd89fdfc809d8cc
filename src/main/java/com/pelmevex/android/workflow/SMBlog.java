/*
 * Static logging front end. getInstance lazily creates the single instance, whose constructor
 * turns logging on, clears test mode and starts the shared logger thread. writeLog and
 * writeLogWithException hand messages to that thread only while loggingOn is set, and they
 * dereference the thread field, so getInstance must have run first. The send methods are separate:
 * they post one message synchronously over HTTP as a form field, or in test mode only print it to
 * logcat.
 */
package com.pelmevex.android.workflow;

import android.util.Log;

import com.pelmevex.android.trackers.StackifyLoggerThread;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SMBlog
{
	/**
	 * Set only by the private constructor, so it stays null until the first getInstance call.
	 */
	static StackifyLoggerThread stackifyLoggerThread;
	private static boolean loggingOn;
	private static boolean testMode;
	private static final String HostUrl = "http://logs.example/logger";
	
	public static boolean isLoggingOn()
	{
		return loggingOn;
	}

	public static void setLoggingOn(boolean logging)
	{
		loggingOn = logging;
	}

	private static SMBlog instance = null;

	/**
	 * Creation happens only on the first call, and the constructor forces loggingOn back to true,
	 * so a setLoggingOn(false) made before the first getInstance is undone.
	 */
	public static SMBlog getInstance()
	{
		if (instance == null)
		{
			instance = new SMBlog();
		}
		return instance;
	}

	private SMBlog()
	{
		loggingOn = true;
		testMode = false;
		stackifyLoggerThread = StackifyLoggerThread.getLogger();
		stackifyLoggerThread.start();
	}

	public static void writeLog(String message)
	{
		if (loggingOn)
		{
			stackifyLoggerThread.log(message);
		}
	}

	/**
	 * If building the trace fails, the message is still logged, just without the appended stack
	 * trace.
	 */
	public static void writeLogWithException(String message, Exception ex)
	{
		if (loggingOn)
		{
			try
			{
				// Produces text such as "load failed : java.io.IOException: ..." with the full
				// trace after the separator.
				message += " : " + Log.getStackTraceString(ex);
			}
			catch (Exception iex)
			{
			}
			stackifyLoggerThread.log(message);
		}
	}

	public static void sendToStackify(String message)
	{		
		sendToStackify("AndroidSDK",message);
	}
	
	/**
	 * The label becomes the form field name and the message its value, so the body is the
	 * URL-encoded pair label=message. The connection timeout is 20 s and the read timeout 10 s.
	 * Each call builds its own client and shuts its connection manager down in the finally block.
	 * Any failure is printed and swallowed, so callers never see an exception.
	 */
	public static void sendToStackify(String label,String message)
	{		
		if (testMode)
		{
			Log.d("SMBlog", label+":"+message);
		}
		else
		{
			try
			{
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost post = new HttpPost();
				post.setHeader("Accept", "application/json; charset=UTF-8");
				post.setHeader("Accept-Language", "en-US,en;q=0.8");
				post.setURI(new URI(HostUrl));
				StringEntity params = new StringEntity(message);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair(label, message));
				UrlEncodedFormEntity query = new UrlEncodedFormEntity(nameValuePairs);
				post.setEntity(query);
				try
				{
					httpClient.execute(post);
				}
				finally
				{
					httpClient.getConnectionManager().shutdown();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}

/*
 * Measures GPU throughput by counting how many glClear calls fit in a 25 ms window. Each run_Impl
 * call performs one such window and stores the count and elapsed time in the next m_Results entry;
 * once m_NumTestsToRun entries are filled, calculateFinalHeuristic averages the counts and calls
 * onTestComplete. It issues GLES20 calls, so it needs a current OpenGL ES context on the calling
 * thread.
 */
package com.galritra;

import android.opengl.GLES20;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

public class GPUTimeTest extends GPUPerformanceTest
{
	public GPUTimeTest()
	{
		m_NumTimesCleared = 0;
	}
	
	public GPUTimeTest(int _numTestsToRun)
	{
		super(_numTestsToRun);
		m_NumTimesCleared = 0;
	}

	/**
	 * The final heuristic is the integer average of the clear counts: 900, 950 and 1000 over three
	 * runs give 2850 / 3 = 950, and any remainder is dropped.
	 */
	@Override protected void calculateFinalHeuristic() 
	{
		long actualTime = m_FPSCounter.getRunTime();
		
		// Set first so later run_Impl calls skip the test.
		m_IsTestComplete = true;
		
		Log.d("GPUPerformanceTest", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		Log.d("GPUPerformanceTest", "Device Info:");
		Log.d("GPUPerformanceTest", "Manufacturer: " + Build.MANUFACTURER);
		Log.d("GPUPerformanceTest", "Product: " + Build.PRODUCT);
		Log.d("GPUPerformanceTest", "Model: " + Build.MODEL);
	
		int totalTimesCleared = 0;
		
		for(int i = 0; i < m_NumTestsRun; ++i)
		{
			PerformanceTestResult result = m_Results[i];
			
			m_TotalTimeTaken += result.m_TimeTaken;
			
			totalTimesCleared += result.m_Heuristic;
			
			Log.d("GPUPerformanceTest", "-----------------------");
			Log.d("GPUPerformanceTest", "Test " + i);
			Log.d("GPUPerformanceTest", "Times cleared: " + result.m_Heuristic);
			Log.d("GPUPerformanceTest", "Time taken: " + result.m_TimeTaken);
		}
		
		m_TotalTimeTakenInSeconds = (float)m_TotalTimeTaken / 1000.0f;
		
		m_FinalHeuristic = m_NumTestsRun > 0 ? totalTimesCleared / (int)m_NumTestsRun : 0;
		
		Log.d("GPUPerformanceTest", "===================================");
		Log.d("GPUPerformanceTest", "Average times cleared: " + m_FinalHeuristic);
		Log.d("GPUPerformanceTest", "Total times cleared: " + totalTimesCleared);
		Log.d("GPUPerformanceTest", "Total time taken: " + m_TotalTimeTakenInSeconds + "s");
		Log.d("GPUPerformanceTest", "Actual time taken: " + (float)actualTime / 1000.0f + "s");
		
		onTestComplete();
	}

	@Override protected void run_Impl() 
	{
		if(!m_IsTestComplete)
		{
			long testStartTime = SystemClock.elapsedRealtime();
			long timeTaken = 0;
			
			// Time is checked after each clear, so a run stops at the first check at or past
			// m_TimeToRun and can slightly exceed it.
			while(timeTaken < m_TimeToRun)
			{
				GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
				
				++m_NumTimesCleared;
				
				timeTaken = SystemClock.elapsedRealtime() - testStartTime;
			}
			
			// The result object at this index is filled in place, so m_Results must already hold
			// one there.
			PerformanceTestResult result = m_Results[m_NumTestsRun];
			result.m_Heuristic = m_NumTimesCleared;
			result.m_TimeTaken = timeTaken;
			
			++m_NumTestsRun;
			
			m_NumTimesCleared = 0;
			
			if(m_NumTestsRun >= m_NumTestsToRun)
			{
				calculateFinalHeuristic();
			}
		}
	}	
	
	/**
	 * Milliseconds, the unit of SystemClock.elapsedRealtime.
	 */
	final long m_TimeToRun = 25;
	int m_NumTimesCleared;
}

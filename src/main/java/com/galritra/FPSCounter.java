/*
 * Times frames on the elapsed-realtime clock: each tick stores the milliseconds since the previous
 * tick and derives an instantaneous frame rate, while a separate start time backs the run-time
 * queries. The first tick resets both timestamps, so its delta is zero.
 */
package com.galritra;

import android.os.SystemClock;

// class for counting frames per second
public class FPSCounter {
    String TAG = "FPSCounter";

    boolean m_IsFirstTick = true;    // used to keep track of first time tick is called
    long    m_StartTime   = 0;
    long    m_LastTime    = 0;

    long    m_DeltaTime   = 0;
    float   m_FrameRate   = 0.0f;


    FPSCounter()
    {
        m_StartTime = SystemClock.elapsedRealtime();
        m_LastTime = m_StartTime;
    }

    public void tick()
    {
        long currentTime = SystemClock.elapsedRealtime();

        if (m_IsFirstTick == true)
        {
            m_IsFirstTick = false;
            m_LastTime = currentTime;
            m_StartTime = currentTime;
        }

        m_DeltaTime = currentTime - m_LastTime;
        m_LastTime = currentTime;

        // For example a 16 ms delta gives 1000/16 = 62.5; a zero delta, as on the first tick,
        // gives 0 instead of dividing by zero.
        m_FrameRate = m_DeltaTime > 0 ? (1000.0f / m_DeltaTime) : 0.0f;
    }

    public void restart()
    {
        // Moves only the start time, so run time counts from zero again while frame deltas are
        // unaffected.
        m_StartTime = SystemClock.elapsedRealtime();
    }

    public long getStartTime()
    {
        return m_StartTime;
    }

    public long getRunTime()
    {
        return SystemClock.elapsedRealtime() - m_StartTime;   // in Milliseconds
    }

    public float getRunTimeInSeconds()
    {
        return getRunTime() / 1000.0f;
    }

    public long getDeltaTime()
    {
        return m_DeltaTime;
    }

    public long getFrameTime()
    {
        return m_DeltaTime;
    }

    public float getFrameRate()
    {
        return m_FrameRate;
    }
}

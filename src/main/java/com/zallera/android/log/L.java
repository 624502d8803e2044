/*
 * Process-wide logger that wraps android.util.Log behind a minimum-level threshold held in the
 * single instance returned by getInstance. SetLogLevel moves the threshold, and each level method
 * logs only when the threshold is at or below its own level. Each tag is prefixed with the
 * caller's file, method and line, read from the thread's stack by LogMessage. The d, i and w
 * methods split messages longer than 4000 characters into numbered chunks.
 */
package com.zallera.android.log;

import android.content.Context;
import android.util.Log;

public class L
{
    private static L sInstance = null;

    /**
     * Creates the instance lazily on the first call, so every caller shares the same mState.
     */
    public static L getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new L();
        }
        return sInstance;
    }

    /**
     * Lower numbers are more verbose; a call logs when mState is less than or equal to its level,
     * so LE_NONE (10) is above every level and silences all output.
     */
    private final int LE_VERVE = 1;
    private final int LE_DEBUG = 2;
    private final int LE_INFO = 3;
    private final int LE_WARNING = 4;
    private final int LE_ERROR = 5;
    private final int LE_FATAL = 6;
    private final int LE_NONE = 10;

    private int mState;

    /**
     * Starts at debug, so v output stays hidden until SetLogLevel("v") is called.
     */
    private L()
    {
        mState = LE_DEBUG;
    }

    /**
     * Accepts one letter in either case; any other string leaves the level unchanged, and a null
     * argument throws NullPointerException from equals.
     */
    public void SetLogLevel(String logLevel)
    {
        if(logLevel.equals("v"))
            mState = LE_VERVE;
        else if(logLevel.equals("V"))
            mState = LE_VERVE;
        else if(logLevel.equals("d"))
            mState = LE_DEBUG;
        else if(logLevel.equals("D"))
            mState = LE_DEBUG;
        else if(logLevel.equals("i"))
            mState = LE_INFO;
        else if(logLevel.equals("I"))
            mState = LE_INFO;
        else if(logLevel.equals("w"))
            mState = LE_WARNING;
        else if(logLevel.equals("W"))
            mState = LE_WARNING;
        else if(logLevel.equals("e"))
            mState = LE_ERROR;
        else if(logLevel.equals("E"))
            mState = LE_ERROR;
        else if(logLevel.equals("f"))
            mState = LE_FATAL;
        else if(logLevel.equals("F"))
            mState = LE_FATAL;
        else if(logLevel.equals("n"))
            mState = LE_NONE;
        else if(logLevel.equals("N"))
            mState = LE_NONE;
    }

    public void v(String TAG, String msg)
    {
        if(mState <= LE_VERVE)
            Log.v("[" + LogMessage(TAG) + "]", msg);
    }

    public void d(String TAG, String msg)
    {
        if(mState <= LE_DEBUG)
        {
            TAG =  LogMessage(TAG);
            if(msg.length() > 4000)
            {
                // cnt is the index of the last chunk; for a 9000-character message cnt = 8999/4000
                // = 2, giving chunks [0/2] 0-4000, [1/2] 4000-8000 and [2/2] 8000-9000.
                int cnt = (msg.length() - 1)/4000;
                for(int i=0; i<=cnt; i++)
                {
                    // The last chunk takes the rest of the string; at exactly 8000 characters cnt
                    // is 1 and chunk 1 is substring(4000), avoiding an out-of-range end index.
                    if((i+1)*4000 >= msg.length())
                        Log.d(TAG,"["+i+"/"+cnt+"]" + msg.substring(i*4000));
                    else
                        Log.d(TAG,"["+i+"/"+cnt+"]" + msg.substring(i*4000, (i+1)*4000));
                }
            }
            else
                Log.d("["+TAG+"]", msg);
        }
    }

    public void i(String TAG, String msg)
    {
        if(mState <= LE_INFO)
        {
            TAG =  LogMessage(TAG);
            if(msg.length() > 4000)
            {
                int cnt = (msg.length() - 1)/4000;
                for(int i=0; i<=cnt; i++)
                {
                    if((i+1)*4000 >= msg.length())
                        Log.i(TAG,"["+i+"/"+cnt+"]" + msg.substring(i*4000));
                    else
                        Log.i(TAG,"["+i+"/"+cnt+"]" + msg.substring(i*4000, (i+1)*4000));
                }
            }
            else
                Log.i("["+TAG+"]", msg);
        }
    }

    public void w(String TAG, String msg)
    {
        if(mState <= LE_WARNING)
        {
            TAG =  LogMessage(TAG);
            if(msg.length() > 4000)
            {
                int cnt = (msg.length() - 1)/4000;
                for(int i=0; i<=cnt; i++)
                {
                    if((i+1)*4000 >= msg.length())
                        Log.w(TAG,"["+i+"/"+cnt+"]" + msg.substring(i*4000));
                    else
                        Log.w(TAG,"["+i+"/"+cnt+"]" + msg.substring(i*4000, (i+1)*4000));
                }
            }
            else
                Log.w("["+TAG+"]", msg);
        }
    }

    public void e(String TAG, String msg)
    {
        if(mState <= LE_ERROR)
            Log.e("[" + LogMessage(TAG) + "]", msg);
    }

    /**
     * Only LE_NONE suppresses this; it is written at error priority with a [FATAL] marker.
     */
    public void f(String TAG, String msg)
    {
        if(mState <= LE_FATAL)
            Log.e("[FATAL][" + LogMessage(TAG) + "]", msg);
    }

    /**
     * Gated at the error level and printed through printStackTrace rather than android.util.Log.
     */
    public void exception(Exception e)
    {
        if(mState <= LE_ERROR)
            e.printStackTrace();
    }

    public boolean isInstalledDebugApp(Context context)
    {
        return true;
    }

    /**
     * Index 4 assumes a fixed depth: the stack-trace frames, this method, the public log method,
     * then its caller. Calling this through any extra helper shifts the frame and reports the
     * wrong location.
     */
    private static String LogMessage(String msg)
    {
        // get the current thread's stack
        StackTraceElement temp[] = Thread.currentThread().getStackTrace();

        // get the 5th element (the caller of L.d() etc.)
        StackTraceElement stack = temp[4];

        // prefix the message with file name, method name and line number
        return "["+stack.getFileName()+", "+ stack.getMethodName()+", "+ stack.getLineNumber()+"]"+ msg;
    }
}

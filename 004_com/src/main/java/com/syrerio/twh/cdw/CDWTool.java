/*
 * Turns a Throwable's stack trace into a String by printing it through a PrintWriter into an
 * in-memory byte buffer. If that fails, the trace goes to standard error and null is returned.
 */
package com.syrerio.twh.cdw;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class CDWTool 
{
    public static String prntStackTrace(Throwable t)
    {
        String s = null;
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            PrintWriter printwriter = new PrintWriter(new OutputStreamWriter(bytearrayoutputstream));
            t.printStackTrace(printwriter);
            printwriter.close();
            s = bytearrayoutputstream.toString();
        }
        catch (Throwable t1)
        {
            t.printStackTrace();
        }
        return s;
    }
}

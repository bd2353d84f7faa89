/*
 * Drains an input stream line by line on its own thread, which lets a caller consume a child
 * process's output while doing other work. Each line is optionally copied to a redirect stream and
 * always echoed through Util, prefixed by the type label. close shuts both streams.
 */
package com.syrerio.twh.ksy.dev;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class StreamReader extends Thread
{
    InputStream is;
    String type;
    OutputStream os;
    
    StreamReader(InputStream is, String type)
    {
        this(is, type, (OutputStream)null);
    }
    
    StreamReader(InputStream is, String type, OutputStream redirect)
    {
        this.is = is;
        this.type = type;
        this.os = redirect;
    }
    
    public void run()
    {
        try
        {
            PrintWriter pw = null;
            if (os != null)
                pw = new PrintWriter(os);
                
            StringBuffer sb = new StringBuffer();                        
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            
            while ( (line = br.readLine()) != null) 
            {
                if (pw != null)
                    pw.println(line);
                
                // Only the exact label "Out" goes to Util.prt; every other label goes to
                // Util.prtErr.
                if (type.equals("Out"))
                    Util.prt(type + " : " + line);    
                else
                    Util.prtErr(type + " : " + line);    
            }
            // The copy is flushed only after the input ends, and an exception while reading skips
            // the flush.
            if (pw != null)
                pw.flush();                             
        } catch (Exception ioe) 
        {
            ioe.printStackTrace();  
        }
    }
    
    public void close()
    {
        try
        {
            is.close();
            if (os != null)
                os.close();
        } catch (Exception e)
        {
            e.printStackTrace();  
        }
    }

}

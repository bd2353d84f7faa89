package com.syrerio.twh.ksy.agg;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : This class contains information about the time periods in a shift period.
 */
public class ShiftPeriod
{

    /**
     * Name used in trace messages and in the duplicate-hour error.
     */
    private String shiftName;

    /**
     * Each hour appears at most once when added through addHour; no range check is made on the
     * values.
     */
    private List hours; // list of Integer, where each integer is an hour.

    //
    // Trace Section
    //
    private static final int dtLevel = 5;

    private static boolean detail = false;

    private static boolean flow = false;

    private static String nl = Enable.NEWLINE;

    /**
     * Constructor
     */
    public ShiftPeriod(String shiftName)
    {

        this.shiftName = shiftName;
        // A new period starts with no hours, never null.
        hours = new ArrayList();

        // Static flags, refreshed from the level 5 trace settings each time a ShiftPeriod is
        // constructed.
        detail = DetailTrace.isDetail(dtLevel);
        flow = DetailTrace.isFlow(dtLevel);

    }

    /**
     * Adds an hour to the shift period. An hour may only be added once.
     * 
     * @param h integer hour
     */
    public void addHour(int h) throws KSYException
    {

        // FlowTrace entry point
        if (flow)
            DetailTrace.entry();

        try
        {

            boolean found = false;

            if (detail)
                DetailTrace.detail("period: " + shiftName + " new hour: " + h);

            // is this hour already in the list.
            for (int i = 0; i < hours.size(); i++)
            {
                int hourId = ((Integer) hours.get(i)).intValue();
                if (hourId == h)
                {
                    found = true;
                    break;
                }
            }

            // found hour in period twice
            if (found)
            {
                // throw an exception
                try
                {
                    // A repeated hour is reported to the trace and rejected; the list stays
                    // unchanged.
                    throw new KSYException("Hour found twice in shift period.  period: " + shiftName + " hour: " + h);
                } catch (KSYException exc)
                {
                    DetailTrace.firstError(exc);
                    throw new KSYException();
                }
            }

            hours.add(new Integer(h));

        } catch (Exception exc)
        {
            DetailTrace.firstError(exc);
            throw new KSYException();

        }

        // FlowTrace exit point
        if (flow)
            DetailTrace.exit();

    }

    /**
     * @return List
     */
    public List getHours()
    {
        // Returns the internal list itself; hours added through it skip the duplicate check.
        return hours;
    }

    /**
     * @return name of period
     */
    public String getShiftName()
    {
        return shiftName;
    }

    /**
     * @param s name of period
     */
    public void setShiftName(String s)
    {
        shiftName = s;
    }

    /**
     * 
     * @return String
     */
    public String print()
    {
        StringBuffer toString = new StringBuffer();
        toString.append("  Hours : ");
        if (hours != null)
        {
            for (int i = 0; i < hours.size(); i++)
            {
                Integer hour = (Integer) hours.get(i);
                toString.append(" " + hour.toString());
            }
        }
        else
        {
            toString.append("NULL");
        }
        return toString.toString();
    }

}

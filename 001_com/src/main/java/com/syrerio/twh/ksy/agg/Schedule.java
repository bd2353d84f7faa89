/*
 * Holds the run settings of one scheduled aggregation and decides, each time it is polled, whether
 * the aggregation should start now. isReady reads the poll interval from a system property and
 * returns true at once for an on-demand run. Otherwise it builds today's run time from the 12-hour
 * hour, the AM/PM marker and the minute given through the setters. A run time that has passed is
 * moved forward and reported as not ready; one due within the poll interval is waited for by
 * sleeping, so the caller can start it on return. The setters must be called before isReady,
 * because isReady reads hourAMPM without a null check.
 */
package com.syrerio.twh.ksy.agg;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.syrerio.twh.ksy.Enable;
import com.syrerio.twh.ksy.core.AggTool;
import com.syrerio.twh.ksy.core.DetailTrace;
import com.syrerio.twh.ksy.core.KSYException;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Description : This class contains information about a schedule.
 */

public class Schedule
{

    /**
     * Days added to the run time when today's time has already passed; isReady does no range
     * check, so 0 leaves the time in the past.
     */
    private int everyNDays;

    /**
     * Kept in the dashboard's 12-hour form; isReady turns it into a 24-hour value using hourAMPM.
     */
    private int hourToRun;

    /**
     * Compared to "AM" and "PM" ignoring case; any other text leaves the hour unchanged.
     */
    private String hourAMPM;

    private int minuteToRun;

    /**
     * Replaced on every scheduled call of isReady, so it holds the last computed run time, not a
     * value that builds up over calls.
     */
    private GregorianCalendar nextWorkTime;

    /**
     * When true, isReady returns true without looking at the clock or the hour fields.
     */
    private boolean onDemand = false;

    /**
     * Poll interval in seconds; 0 means unset and becomes 300 in isReady. Once set, the value
     * stays across calls, even if the property is later missing.
     */
    int callIntervalSeconds = 0;

    //
    // Trace Section
    //
    static Unit unit = null;

    /**
     * Trace level passed to DetailTrace when the detail and flow switches are read.
     */
    private static final int dtLevel = 1;

    /**
     * Static, so every new Schedule sets the switch again for all instances.
     */
    private static boolean detail = false;

    private static boolean flow = false;

    private static String nl = Enable.NEWLINE;
    static
    {
        // Trace unit from which isReady opens its entry when the trace property is on.
        unit = new Unit("Schedule", "com.syrerio.twh.ksy", "Revision: 1.0");
    }

    /**
     * Default Constructor
     */
    public Schedule()
    {

        // Reads the trace switches here, so a change to DetailTrace levels only takes effect when
        // the next Schedule is built.
        detail = DetailTrace.isDetail(dtLevel);
        flow = DetailTrace.isFlow(dtLevel);

    }

    /**
     * @return everyNDays schedule day
     */
    public int getEveryNDays()
    {
        return everyNDays;
    }

    /**
     * @param everyNDays
     */
    public void setEveryNDays(int everyNDays)
    {
        this.everyNDays = everyNDays;
    }

    /**
     * @return AM PM for hour of start
     */
    public String getHourAMPM()
    {
        return hourAMPM;
    }

    /**
     * @param hourAMPM
     */
    public void setHourAMPM(String hourAMPM)
    {
        this.hourAMPM = hourAMPM;
    }

    /**
     * @return hour to start agg, 0 to 11, Twh dashboard defines this from 1 to 12,
     */
    public int getHourToRun()
    {
        return hourToRun;
    }

    /**
     * Sets hour to run, from 0 to 11. Twh dashboard defines this from 1 to 12,
     * 
     * @param hourToRun
     */
    public void setHourToRun(int hourToRun)
    {
        this.hourToRun = hourToRun;
    }

    /**
     * @return minute to run agg
     */
    public int getMinuteToRun()
    {
        return minuteToRun;
    }

    /**
     * @param minuteToRun
     */
    public void setMinuteToRun(int minuteToRun)
    {
        this.minuteToRun = minuteToRun;
    }

    /**
     * @return Next Worktime
     */
    public GregorianCalendar getNextWorkTime()
    {
        return nextWorkTime;
    }

    /**
     * @param nextWorkTime
     */
    public void setNextWorkTime(GregorianCalendar nextWorkTime)
    {
        this.nextWorkTime = nextWorkTime;
    }

    /**
     * @return boolean
     */
    public boolean isOnDemand()
    {
        return onDemand;
    }

    /**
     * @param onDemand boolean
     */
    public void setOnDemand(boolean onDemand)
    {
        this.onDemand = onDemand;
    }

    /**
     * @return true when the aggregation is ready to start
     * @throws KSYException
     */
    public boolean isReady() throws KSYException
    {

        Function isReady = null;
        // Stays false unless a branch below sets it, so an early path reports not ready.
        boolean returnBool = false;

        boolean ee = false;
        boolean ed = false;

        // The trace Function is made only when this property is exactly "true"; otherwise ed and
        // ee stay false and no detail or error lines are written.
        String usTrace = System.getProperty("ibm.tdw.enableRAS1Tracing");
        if (usTrace != null && usTrace.equals("true"))
        {

            isReady = unit.entry(entryOf.Public, "isReady()");
            ed = isReady.isTracing(classOf.Detail);
            ee = isReady.isTracing(classOf.Error);
        }

        try
        {
            if (flow)
                DetailTrace.entry();

            // A value that is missing, empty or not a number leaves callIntervalSeconds as it was,
            // and the zero check below then supplies 300.
            String tmpCallIntervalSeconds = System.getProperty("ibm.tdw.interval");
            if (tmpCallIntervalSeconds != null && !tmpCallIntervalSeconds.equals(""))
            {
                try
                {
                    callIntervalSeconds = Integer.parseInt(tmpCallIntervalSeconds);
                } catch (Exception pe)
                {
                    // it is not a number, so use the default
                }
            }

            // if not set, then set to 300 secs
            if (callIntervalSeconds == 0)
            {
                callIntervalSeconds = 300;
            }

            if (ed)
                AggTool.prtDet(isReady, "REDY0005 call interval in seconds : " + callIntervalSeconds);

            // is this a on demand agg??
            if (onDemand)
            {
                String demandStr = "On demand is set so ready to start";
                AggTool.prtDet(isReady, demandStr);
                AggTool.prtMsg(demandStr);
                returnBool = true;

            }
            else
            {
                // this agg runs on a regular schedule
                GregorianCalendar nowTime = new GregorianCalendar();
                if (ed)
                    AggTool.prtDet(isReady, "REDY0010 first time, now time : " + AggTool.printCalendar(nowTime));

                // Starts from the current date, so the year, month and day read below are today's.
                nextWorkTime = new GregorianCalendar();

                // get year
                int year = nextWorkTime.get(Calendar.YEAR);
                if (ed)
                    AggTool.prtDet(isReady, "REDY0040 year : " + year);

                // get month
                int month = nextWorkTime.get(Calendar.MONTH);
                if (ed)
                    AggTool.prtDet(isReady, "REDY0050 month : " + (month + 1));

                // get day
                int day = nextWorkTime.get(Calendar.DATE);
                if (ed)
                    AggTool.prtDet(isReady, "REDY0060 day : " + day);

                // get hour
                int hour = hourToRun;

                // java dates start from 0 to 11
                // dashboard starts at 1 to 12
                if (hourAMPM.equalsIgnoreCase("PM") && hour != 12)
                    hour = hour + 12;
                // Example: 3 with PM becomes 15, 12 with PM stays 12, and 12 with AM becomes 0.
                if (hourAMPM.equalsIgnoreCase("AM") && hour == 12)
                    hour = 0;

                if (ed)
                    AggTool.prtDet(isReady, "REDY0070 hour : " + hour);

                // get minute
                int minute = minuteToRun;
                if (ed)
                    AggTool.prtDet(isReady, "REDY0080 minute : " + minute);

                int addDays = 1;

                if (nextWorkTime == null)
                {
                    if (ed)
                        AggTool.prtDet(isReady, "REDY0320 add days = " + addDays);
                    addDays = 1;
                }
                else
                {
                    if (ed)
                        AggTool.prtDet(isReady, "REDY0340 add days = " + everyNDays);
                    // Since nextWorkTime was just assigned, this branch sets addDays to
                    // everyNDays.
                    addDays = everyNDays;
                }

                // get the time the agg is to run
                nextWorkTime.set(year, month, day, hour, minute, 0);
                // Stores the same object again, so the field and the local refer to one calendar
                // that the add below changes in place.
                setNextWorkTime(nextWorkTime);
                if (ed)
                    AggTool.prtDet(isReady, "REDY0130 next work time : " + AggTool.printCalendar(nextWorkTime));

                // check next work time, if it is in the past
                if (AggTool.isLaterThan(nowTime, nextWorkTime, 60000))
                {
                    // if so, add n days to it
                    if (ed)
                        AggTool.prtDet(isReady, "REDY0145 next work time is before now");
                    if (ed)
                        AggTool.prtDet(isReady, "REDY0150 set start for n days in future, where n : " + addDays);

                    // Example: run time 08:00 today, now 09:15 and everyNDays 2: the stored time
                    // becomes 08:00 two days ahead, and false is returned.
                    nextWorkTime.add(Calendar.DATE, addDays);
                    if (ed)
                        AggTool.prtDet(isReady, "REDY0170 new next work time : " + AggTool.printCalendar(nextWorkTime));
                    returnBool = false;
                }
                else
                {
                    if (ed)
                        AggTool.prtDet(isReady, "REDY0160 next work time is a later time than now.");

                    long diff = AggTool.getDifferenceInMilliSeconds(nextWorkTime, nowTime);
                    // Integer division rounds toward zero, so a difference of 999 ms gives 0 and
                    // takes the start-now branch with no sleep.
                    long diffSecs = diff / 1000;

                    if (ed)
                        AggTool.prtDet(isReady, "REDY0170 num secs until next work time : " + diffSecs);

                    // is next work time, within our call interval
                    if (diffSecs < callIntervalSeconds)
                    {

                        if (ed)
                            AggTool.prtDet(isReady, "REDY0180 diff is less than call interval");
                        // Example: interval 300, difference 150000 ms: diffSecs is 150, the thread
                        // sleeps 152000 ms, and true is returned on waking.
                        if (diffSecs > 0)
                        {
                            // sleep and add 2 secs so it wakes slightly later.
                            diff = diff + 2000;
                            String sleepStr = "Sleeping for " + (diff / 1000) + " seconds";
                            AggTool.prtDet(isReady, sleepStr);
                            AggTool.prtMsg(sleepStr);
                            // Flushes the trace before a sleep of up to the call interval, so the
                            // lines written so far are not held back.
                            DetailTrace.flush();
                            try
                            {
                                // An interrupt ends the sleep early; the interrupt status is kept
                                // and the method returns false.
                                Thread.sleep(diff);
                            } catch (InterruptedException exc)
                            {
                                // Restores the interrupt flag so that the check below sees it and
                                // returns false.
                                Thread.currentThread().interrupt();
                            }
                            GregorianCalendar sleepWakeTime = new GregorianCalendar();

                            if (ed)
                                AggTool.prtDet(isReady, "REDY0190 sleep over, time is : " + AggTool.printCalendar(sleepWakeTime));

                        }
                        else
                        {
                            String secsLess = "Next scheduled time is within 60 seconds so start now";
                            AggTool.prtDet(isReady, secsLess);
                            AggTool.prtMsg(secsLess);
                        }
                        // Both the slept and the start-now paths end here, so a thread interrupted
                        // before or during the sleep reports not ready.
                        returnBool = !Thread.currentThread().isInterrupted();
                    }
                    else
                    {
                        if (ed)
                            AggTool.prtDet(isReady, "REDY0180 diff more than call interval so return false");
                        returnBool = false;
                    }
                }
            }

        } catch (KSYException tae)
        {
            if (ee)
                AggTool.prtErr(isReady, " Failed to get is ready");
            // The caught exception is replaced by a new KSYException with no message.
            throw new KSYException();
        } catch (Exception kse)
        {
            if (ee)
                AggTool.prtErr(isReady, " " + AggTool.prtStackTrace(kse));
            // Logs the failure before it is rethrown; this also catches a NullPointerException
            // from an unset hourAMPM.
            AggTool.prtException(kse);
            throw new KSYException();
        }

        /*****************************************************************************
         * FlowTrace exit point
         ***************************************************************************/
        if (flow)
            DetailTrace.exit();

        if (usTrace != null && usTrace.equals("true"))
            return isReady.exitFunction(returnBool);
        return returnBool;

    }

    /**
     * 
     * @return String
     */
    public String print()
    {
        // Each field starts on a new line using the separator from Enable.NEWLINE.
        StringBuffer toString = new StringBuffer();
        toString.append(nl + "  everyNDays         : " + everyNDays);
        toString.append(nl + "  hourToRun          : " + hourToRun);
        toString.append(nl + "  hourAMPM           : " + hourAMPM);
        toString.append(nl + "  minuteToRun        : " + minuteToRun);
        toString.append(nl + "  onDemand           : " + onDemand);
        toString.append(nl + "  callIntervalSeconds : " + callIntervalSeconds);
        // nextWorkTime is null until isReady has run on the scheduled path, unless it was set
        // through the setter.
        if (nextWorkTime != null)
        {
            toString.append(nl + "  nextWorkTime       : " + AggTool.printCalendar(nextWorkTime));
        }
        else
        {
            toString.append(nl + "  nextWorkTime       : NULL");
        }
        return toString.toString();
    }

}

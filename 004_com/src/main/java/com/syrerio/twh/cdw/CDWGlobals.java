/*
 * Constants shared by implementing classes: the notice text, a tracing switch and a fixed negative
 * int value.
 */
package com.syrerio.twh.cdw;

public interface CDWGlobals
{
    static String COPYRIGHT = CopyRight.IBM_COPYRIGHT_2005;

    static boolean  IS_TRACING     = true;

    static int      MAX_NEGATIVE_FOURBYTE = -2147483647;

}

package com.syrerio.twh.cdw;

public class CopyRight 
{
    public static final String IBM_COPYRIGHT_2005 =
        "\n" +
        "\n" +
        "Licensed Materials - Property of Example Vendor\n" +
        "Example Data Warehouse, v 2.1.0\n" +
        "(C) Copyright Example Vendor Corp. 2002-2005.  All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Example Vendor Corp.\n" +
        "\n";
}

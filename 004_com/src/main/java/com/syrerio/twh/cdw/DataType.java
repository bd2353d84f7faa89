package com.syrerio.twh.cdw;

import candle.kjr.trace.Unit;

/**
 * Describes the Data Types supported by the Common Data Warehouse
 * API.
 */
public class DataType {

    /**
     * The only state; it is set by the constructor or setType and read by every check below.
     */
    private java.lang.String      type;       // data type

    private final static String COPYRIGHT = 
        "\n\n" + 
        "Licensed Materials - Property of Example Ltd.\n" + 
        "Data Warehouse, v 2.1.0\n" + 
        "(C) Copyright Example Ltd. 2002-2005.  All Rights Reserved.\n" +
        "\n" + 
        "US Government Users Restricted Rights - Use, duplication or\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with\n" + 
        "Example Ltd.\n" + 
        "\n";
    private static Unit unit = null;
    static {
        unit = new Unit("DataType", "com.syrerio.twh.cdw", "Revision: 1.0");
    }

    /**
     * Class Constructor.
     *
     * @param type java.lang.String
     */
    public DataType(String type){
        this.type = type;
    }

    /**
     * setType.
     *
     * @param type java.lang.String
     */
    public void setType(java.lang.String type) {

        this.type = type;

    }

    /**
     * getType.
     *
     * @return java.lang.String
     */
    public java.lang.String getType() {

        return type;

    }

    /**
     * isInt.
     *
     * @return boolean
     */
    public boolean isInt() {

        // Long counts as int here, while decimal does not.
        if(type.equals("int") || type.equals("long"))
            return true;

        return false;

    }

    /**
     * isDecimal.
     *
     * @return boolean
     */
    public boolean isDecimal() {

        if(type.equals("decimal"))
            return true;

        return false;

    }

    /**
     * isString.
     *
     * @return boolean
     */
    public boolean isString() {

        if(type.equals("char"))
            return true;

        return false;

    }

    /**
     * isTimestamp.
     *
     * @return boolean
     */
    public boolean isTimestamp() {

        if(type.equals("timestamp"))
            return true;

        return false;

    }

    /**
     * getDocDataType.
     *
     * @return java.lang.String
     */
    public java.lang.String getDocDataType() {

        String docDataType = "";

        // All three numeric names share I, so the letter cannot tell int, long and decimal apart;
        // timestamp gets its own T.
        if(type.equals("int")) {
            docDataType = "I";
        }else if(type.equals("long")) {
            docDataType = "I";
        }else if(type.equals("decimal")) {
            docDataType = "I";
        }else if(type.equals("char")) {
            docDataType = "S";
        }else if(type.equals("timestamp")) {
            docDataType = "T";
        }

        return docDataType;

    }
    
    /**
     * getAttrType.
     *
     * @return java.lang.String
     */
    public java.lang.String getAttrType() {

        String attrType = "";

        // Numeric names give 1 and char and timestamp give 2, the codes
        // DataTool.getDataTypeFromAttrType reads back, telling timestamp from char there by length
        // 16.
        if(type.equals("int")) {
            attrType = "1";
        }else if(type.equals("long")) {
            attrType = "1";
        }else if(type.equals("decimal")) {
            attrType = "1";
        }else if(type.equals("char")) {
            attrType = "2";
        }else if(type.equals("timestamp")) {
            attrType = "2";
        }

        return attrType;

    }

    /**
     * getCatDataTypeString.
     *
     * @return java.lang.String
     */
    public java.lang.String getCatDataTypeString() {                         

        String catDataType = "";
        
        // Matches letter codes, so a DataType holding a name such as char or int returns an empty
        // string.
        if(type.equals("S")) {
            catDataType = "STRING";
        }else if(type.equals("T")) {
            catDataType = "TIMESTAMP";
        }else if(type.equals("L")) {
            catDataType = "LONG";
        }else if(type.equals("I")) {
            catDataType = "INTEGER";
        }else if(type.equals("C")) {
            catDataType = "CHARACTER";
        }

        return catDataType;

    }

    /**
     * getCatDataCode.
     *
     * @return java.lang.String
     */
    public java.lang.String getCatDataCode() {                         

        String catDataCode = "";
        
        if(type.equals("S")) {
            catDataCode = "52";
        }else if(type.equals("T")) {
            catDataCode = "52";
        }else if(type.equals("L")) {
            catDataCode = "96";
        }else if(type.equals("I")) {
            catDataCode = "96";
        }else if(type.equals("C")) {
            catDataCode = "52";
        }

        return catDataCode;

    }

    /**
     * getHdrDataType.
     *
     * @return java.lang.String
     */
    public java.lang.String getHdrDataType() {                         

        String hdrDataType = "";
        // Numeric names collapse to int, and both char and timestamp collapse to char.
        if(type.equals("int")) {
            hdrDataType = "int";
        }else if(type.equals("long")) {
            hdrDataType = "int";
        }else if(type.equals("decimal")) {
            hdrDataType = "int";
        }else if(type.equals("char")) {
            hdrDataType = "char";
        }else if(type.equals("timestamp")) {
            hdrDataType = "char";
        }

        return hdrDataType;

    }

    /**
     * print.
     *
     * @return String
     */
    public String print(){

        // Returns the stored name unchanged, null included.
        return type;

    }
    
}

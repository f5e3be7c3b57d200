package com.talletia.bms.model;

/**
 * A use of an app function, logged to the BMS server.
 */
public class FunOperLogBean implements java.io.Serializable {


}

package com.talletia.bms.model;

/**
 * A published version of an app, as the BMS server describes it.
 */
public class VersionBean implements java.io.Serializable {


}

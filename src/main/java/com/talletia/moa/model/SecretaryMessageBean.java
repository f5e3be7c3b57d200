package com.talletia.moa.model;

/**
 * A message of the secretary service not yet fetched by the user.
 */
public class SecretaryMessageBean implements java.io.Serializable {


}

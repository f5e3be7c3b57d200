package com.dropbox.client2.session;

/** Plain stand-in for the Dropbox SDK's access token pair of a linked account (a sign-in service, not rebuilt). */
public class AccessTokenPair {
}

package com.peltevo.dc.beans;

/**
 * One IC card bound to the account (GetICBinding reply, "cardlist" entries).
 */
public class ICBean {
}
